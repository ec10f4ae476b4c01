/*
 * Chooses the name written for an object and the name read for an element; null means no name.
 */
package edu.duke.cabig.javar.io;

import org.xml.sax.Attributes;

public interface NameMapping {

	public String getName(Object obj, String defaultName) throws StatMLSerializationException;
	public String getName(String elementName, Attributes attributes, SAXContext context, XmlMapping xmlMapping) throws StatMLSerializationException;
}
