/*
 * Checked exception for StatML reading and writing failures, carrying a message, a wrapped cause
 * such as a reflection or base64 error, or both.
 */
package edu.duke.cabig.javar.io;

public class StatMLSerializationException extends Exception {

	public StatMLSerializationException() {
		super();
	}

	public StatMLSerializationException(String msg) {
		super(msg);
	}

	public StatMLSerializationException(String msg, Throwable cause) {
		super(msg,cause);
	}

	public StatMLSerializationException(Throwable cause) {
		super(cause);
	}

}
