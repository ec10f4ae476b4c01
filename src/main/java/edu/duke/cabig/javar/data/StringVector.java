/*
 * An ArrayList that marks a list of strings: only this class is written with type="string", and
 * reading that type recreates it.
 */
package edu.duke.cabig.javar.data;

import java.util.ArrayList;
import java.util.Collection;

public class StringVector extends ArrayList {

	public StringVector() {
		super();
	}

	public StringVector(Collection c) {
		super(c);
	}

	public StringVector(int initialCapacity) {
		super(initialCapacity);
	}
}
