/*
 * Keeps a list's attributes as NamedObject entries that are looked up by name, with constants for
 * the common attribute names. Every setter goes through setAttribute, so setting the same name
 * twice replaces the entry instead of adding a second one.
 */
package edu.duke.cabig.javar.data;

import java.util.ArrayList;
import java.util.Collection;

public class ListAttributes extends ArrayList {

	public static final String DIM_NAMES_SYMBOL = "dimNames";
	public static final String ROW_NAMES_SYMBOL = "rowNames";
	public static final String IS_DATA_FRAME_SYMBOL = "isDataFrame";
	public static final String NAMES_SYMBOL = "names";

	public ListAttributes() {
		super();
	}

	public ListAttributes(Collection c) {
		super(c);
	}

	public ListAttributes(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Scans the list in order and returns the index of the first NamedObject with this name, or -1
	 * if there is none; elements of other types are skipped.
	 */
	public int indexOfAttribute(String name) {
		int count = size();
		for (int i=0; i<count; i++) {
			Object obj = get(i);
			if (obj instanceof NamedObject) {
				if (((NamedObject)obj).getName().equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Adds a new entry, or replaces the value of an existing entry in place, or removes the entry
	 * when value is null; a null value for an absent name does nothing.
	 */
	public void setAttribute(String name, Object value) {
		int index = indexOfAttribute(name);
		if (index == -1) {
			if (value != null) {
				add(new NamedObject(name,value));
			}
		} else {
			if (value == null) {
				remove(index);
			} else {
				NamedObject obj = (NamedObject)get(index);
				obj.setValue(value);
			}
		}
	}

	public void setNames(String[] names) {
		setAttribute(NAMES_SYMBOL,names);
	}

	public void setDimNames(String[] dimNames) {
		setAttribute(DIM_NAMES_SYMBOL, dimNames);
	}

	public void setRowNames(String[] rowNames) {
		setAttribute(ROW_NAMES_SYMBOL, rowNames);
	}

	public void setDataFrame(boolean isDataFrame) {
		setAttribute(IS_DATA_FRAME_SYMBOL, new Boolean(isDataFrame));
	}
}
