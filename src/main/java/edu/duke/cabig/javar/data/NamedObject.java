/*
 * Pairs a fixed name with a value. The value can be replaced through setValue, but the name has no
 * setter.
 */
package edu.duke.cabig.javar.data;

public class NamedObject {

	private String name;
	private Object value;

	public NamedObject(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
