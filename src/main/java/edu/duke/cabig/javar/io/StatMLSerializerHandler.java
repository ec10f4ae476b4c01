package edu.duke.cabig.javar.io;

import java.io.PrintWriter;

import org.xml.sax.Attributes;

/**
 * Interface to be implemented by custom handlers for the {@link StatMLSerializer}.
 * Allows a library to preprocess/transform objects before they are serialized
 * to StatML or to preprocess/transform java objects after deserialization.
 */
public interface StatMLSerializerHandler
{
  /**
   * Implement this method to serialize a java object.  
   */
  public void writeObject(
    PrintWriter out,
    String name,
    Object obj)
    throws StatMLSerializationException;
  
  /**
   * Implement this method to process StatML elements encountered while parsing.  
   */
  public Object startElement(
    String qName,
    Attributes atts,
    SAXContext context)
    throws StatMLSerializationException;
  
  /**
   * Called at each end tag with the text gathered since the last start tag. context is the
   * element's own context, and its parent is the enclosing element. For a top-level element whose
   * startElement returned null, the result becomes a root object.
   */
  public Object endElement(
    String qName,
    String data,
    SAXContext context)
    throws StatMLSerializationException;
}
