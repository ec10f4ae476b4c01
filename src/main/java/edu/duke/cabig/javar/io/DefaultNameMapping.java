/*
 * Supplies names for StatML elements. On writing, a NamedObject's own name replaces the default;
 * on reading, the element's name attribute is used.
 */
package edu.duke.cabig.javar.io;

import edu.duke.cabig.javar.data.NamedObject;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;

public class DefaultNameMapping implements NameMapping {

	public String getName(Object obj, String defaultName) throws StatMLSerializationException {
		if (obj != null && obj instanceof NamedObject) {
			return ((NamedObject)obj).getName();
		}
		return defaultName;
	}

	/**
	 * An element that fills a field of a plain parent object gets no name, so its value is
	 * assigned to that field directly instead of being wrapped in a NamedObject.
	 */
	public String getName(String elementName, Attributes attributes, SAXContext context, XmlMapping xmlMapping) throws StatMLSerializationException {
		String name = attributes.getValue("name");
		if (context != null) {
			// elements that map to a field of the parent object are not named
			Object parentObject = context.getObject();
			if (parentObject != null && !(parentObject instanceof NamedObject)) {
				Field field = xmlMapping.getFieldForElement(elementName,attributes,context);
				if (field != null) {
					return null;
				}
			}
		}
		return name;
	}
}
