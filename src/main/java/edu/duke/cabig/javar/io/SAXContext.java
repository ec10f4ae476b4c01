/*
 * Holds the reader's state as a chain of frames, one per open element, each linked to the frame
 * that encloses it. Each frame keeps the element's object and attributes, the last field a child
 * was mapped to, and a running count of children already closed. The parent helpers read or update
 * the enclosing frame; at the root they return null or 0, or do nothing.
 */
package edu.duke.cabig.javar.io;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;

public class SAXContext {

	private SAXContext parent;
	private Object object;
	private Attributes attributes;
	private Field field = null;
	private int index = 0;

	public SAXContext(SAXContext parent, Object currentObject, Attributes currentAttributes) {
		this.parent = parent;
		this.object = currentObject;
		this.attributes = currentAttributes;
	}

	public SAXContext getParent() {
		return parent;
	}

	public Object getObject() {
		return object;
	}

	public Object getParentObject() {
		SAXContext parent = getParent();
		if (parent == null) {
			return null;
		}
		return parent.getObject();
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getParentIndex() {
		SAXContext parent = getParent();
		if (parent == null) {
			return 0;
		}
		return parent.getIndex();
	}

	public void setParentIndex(int currentIndex) {
		SAXContext parent = getParent();
		if (parent != null) {
			parent.setIndex(currentIndex);
		}
	}
}
