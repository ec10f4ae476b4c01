/*
 * Resolves reading targets by reflection on the enclosing element's object. The element's name
 * attribute, or else the element name itself, is looked up as a field of that object's class. A
 * missing field gives null, and a SecurityException becomes a serialization exception.
 */
package edu.duke.cabig.javar.io;

import edu.duke.cabig.javar.data.NamedObject;
import edu.duke.cabig.javar.util.ReflectionUtils;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;

public class DefaultXmlMapping implements XmlMapping {

	/**
	 * Returns the class to instantiate for a list that fills that field. It returns null at the
	 * root, under a NamedObject parent, or when no such field exists, and the handler then falls
	 * back to ArrayList or StringVector.
	 */
	public Class getClassForList(String elementName, Attributes attributes, SAXContext context) throws StatMLSerializationException {
		if (context == null) {
			return null;
		}

		Object object = context.getObject();

		if (object == null || object instanceof NamedObject) {
			return null;
		}

		String name = attributes.getValue("name");
		if (name == null) {
			name = elementName;
		}

		try {
			Field field = ReflectionUtils.getDeclaredFieldRecursive(object.getClass(), name);
			return ReflectionUtils.findClassForField(field);
		} catch (SecurityException e) {
			throw new StatMLSerializationException("unable to find field " + name + " for class " + object.getClass().getName());
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Unlike getClassForList, this does not reject NamedObject parents itself; the handler and
	 * DefaultNameMapping check for them before calling.
	 */
	public Field getFieldForElement(String elementName, Attributes attributes, SAXContext context) throws StatMLSerializationException {
		Object object = context.getObject();

		if (object == null) {
			return null;
		}

    	// fall back to the element name when the field is not named
		String name = attributes.getValue("name");
		if (name == null) {
			name = elementName;
		}

		try {
			return ReflectionUtils.getDeclaredFieldRecursive(object.getClass(), name);
		} catch (SecurityException e) {
			throw new StatMLSerializationException("unable to find field " + name + " for class " + object.getClass().getName());
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
