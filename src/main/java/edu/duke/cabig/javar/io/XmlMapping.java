package edu.duke.cabig.javar.io;

import java.lang.reflect.Field;

import org.xml.sax.Attributes;

/**
 * To be implemented by classes wishing to customize the mapping of StatML to
 * java objects.  This amounts to specifying how StatML data types map to java
 * classes and how StatML elements map to java objects.  In both cases, the
 * {@link Attributes} specified on the StatML element can be used when making
 * the mapping.
 */
public interface XmlMapping 
{
  /**
   * Implement this method to specify the Class for the provided StatML element.
   */
  public Class getClassForList(
    String qName,
    Attributes atts, 
    SAXContext context)
    throws StatMLSerializationException;
  
  /**
   * Implement this method to specify the {@link Field} to use for parsing
   * the provided StatML element.
   */
  public Field getFieldForElement(
    String qName,
    Attributes atts, 
    SAXContext context)
    throws StatMLSerializationException;
}
