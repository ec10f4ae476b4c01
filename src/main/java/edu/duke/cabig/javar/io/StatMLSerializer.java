package edu.duke.cabig.javar.io;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serializes and deserializes StatML documents into java objects, and provides
 * the hooks necessary to customize the mapping of XML to java classes and
 * the of XML elements to fields.  Note that the serialization capabilities of
 * this class are somewhat limited at the present time. When writing to a StatML
 * stream, it does not automatically reference objects and does not create
 * definitions other than for primitive wrapper types (e.g., Integer, Character,
 * etc.).  Furthermore, it cannot serialize multidimensional arrays and other
 * classes with nested objects of any depth.  Like the deserialization methods,
 * extensibility of this class is specified using a {@link XmlMapping}
 * implementation.
 */
public class StatMLSerializer 
{
  //=========================================================================
  // Instance Fields
  //=========================================================================
  private XmlMapping xmlMapping;
  /**
   * When false, objects are written back to back with no enclosing statml element, so the output
   * has several top-level elements unless exactly one object is written.
   */
  private boolean printRootElement = true;
  /**
   * This value is copied into each handler when it is built, so changing it affects only later
   * serialize and deserialize calls.
   */
  private boolean arbitraryClassesAllowed = true;
  
  //=========================================================================
  // Constructors
  //=========================================================================
  /**
   * Initialize a new StatMLSerializer with default settings
   */
  public StatMLSerializer()
  {
    this.xmlMapping = null;
  }
  
  //=========================================================================
  // Instance methods
  //=========================================================================
  /**
   * Get the {@link XmlMapping} for customizing XML deserialization.
   */
  public XmlMapping getXmlMapping()
  {
    return this.xmlMapping;
  }
  
  /**
   * Set the XmlMapping for customizing XML deserialization
   */
  public void setXmlMapping(XmlMapping mapping)
  {
    this.xmlMapping = mapping;
  }
  
  /**
   * Get whether this StatMLSerializer allows java objects of arbitrary
   * class to be serialized.  Defaults to true.
   */
  public boolean isArbitraryClassesAllowed()
  {
    return this.arbitraryClassesAllowed;
  }
  
  /**
   * Set whether this StatMLSerializer allows arbitrary classes to be 
   * serialized.  This is true by default.
   */
  public void setArbitraryClassesAllowed(boolean arbitraryClassesAllowed)
  {
    this.arbitraryClassesAllowed = arbitraryClassesAllowed;
  }
  
  /**
   * Build the handler for this serializer's settings; while no XmlMapping
   * is set, the default one is used.
   */
  private DefaultStatMLSerializerHandler createHandler()
  {
    // A new handler is built for every call, so no handler state carries over from one document to
    // the next.
    DefaultStatMLSerializerHandler handler =
      new DefaultStatMLSerializerHandler();
    // Only a mapping that has been set replaces the handler's own default; setting null again goes
    // back to that default.
    if(this.xmlMapping != null)
    {
      handler.setXmlMapping(this.xmlMapping);
    }
    handler.setArbitraryClassesAllowed(this.arbitraryClassesAllowed);
    return handler;
  }
  
  /**
   * Serialize the specified java object into a StatML document. Note
   * that objects are currently not referenced within the document and will be
   * duplicated if they appear in it multiple times. 
   * 
   * @throws StatMLSerializationException if there was some problem with
   * the serialization of elements of the document.
   * @throws IOException if there was a problem writing the document.
   */
  public String serialize(String[] names, Object[] objs)
    throws StatMLSerializationException, IOException
  {
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);
    serialize(out, names, objs);
    out.flush();
    out.close();
    return sw.toString();
  }
  
  public void serialize(File outFile, String name, Object obj)
    throws StatMLSerializationException, IOException
  {
    // The single name and object become one-element arrays; a null name is passed on as a null
    // entry.
    serialize(outFile, new String[]{name}, new Object[]{obj});
  }
  
  /**
   * Serialize the specified java object into a StatML document, saved to the
   * specified file.  Note
   * that objects are currently not referenced within the document and will be
   * duplicated if they appear in it multiple times.
   * 
   * @throws StatMLSerializationException if there was some problem with
   * the serialization of elements of the document.
   * @throws IOException if there was a problem writing the document.
   */
  public void serialize(File outFile, String[] names, Object[] objs)
    throws StatMLSerializationException, IOException
  {
    // FileWriter creates or truncates the file before anything is written, so if a handler throws,
    // the file is left holding whatever was written up to that point.
    PrintWriter out = new PrintWriter(new BufferedWriter(
      new FileWriter(outFile)));
    try
    {
      serialize(out, names, objs);
      out.flush();
    }
    finally
    {
      // Runs even when a handler throws; in that case the flush above is skipped, but close still
      // flushes buffered output.
      out.close();
    }
  }
  
  /**
   * Serialize the specified java object into a StatML document written to the
   * specified PrintWriter. Note
   * that objects are currently not referenced within the document and will be
   * duplicated if they appear in it multiple times.
   * 
   * @throws StatMLSerializationException if there was some problem with
   * the serialization of elements of the document.
   */
  public void serialize(PrintWriter out, String[] names, Object[] objs)
    throws StatMLSerializationException
  {
    serialize(out, names, objs, createHandler());
  }
  
  /**
   * Serialize the specified java object into a StatML document written to the
   * specified OutputStream. Note
   * that objects are currently not referenced within the document and will be
   * duplicated if they appear in it multiple times.
   * 
   * @throws StatMLSerializationException if there was some problem with
   * the serialization of elements of the document.
   */
  public void serialize(OutputStream os, String[] names, Object[] objs)
    throws StatMLSerializationException
  {
    // The writer is flushed but not closed, so the caller still owns os and must close it.
    PrintWriter out = new PrintWriter(new OutputStreamWriter(os));
    serialize(out, names, objs, createHandler());
    out.flush();
  }
  
  /**
   * Serialize the specified java object into a StatML document written to the
   * specified PrintWriter. Note that objects are currently not referenced 
   * within the document and will be duplicated if they appear in it multiple 
   * times.  This method provides the option of specifying how elements of the
   * document are mapped to the java object.
   * 
   * @throws StatMLSerializationException if there was some problem with
   * the serialization of elements of the document.
   */
  public void serialize(
    PrintWriter out, 
    String[] names,
    Object[] objs,
    StatMLSerializerHandler handler)
    throws StatMLSerializationException
  {
    if(this.printRootElement)
    {
      out.print("<statml>");
    }
    // names may be null, and then every object is written without a name; otherwise names must be
    // at least as long as objs, or an ArrayIndexOutOfBoundsException is thrown. An empty objs
    // writes only the root element, or nothing when the root element is off.
    for(int i = 0; i < objs.length; i++)
    {
      String name = null;
      if(names != null)
      {
        name = names[i];
      }
      handler.writeObject(out, name, objs[i]);
    }
    if(this.printRootElement)
    {
      out.print("</statml>");
    }
  }
  
  /**
   * Deserialize the specified StatML document as java objects.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   * 
   * @throws IOException if there was a problem reading the data.
   */
  public Object[] deserialize(String xml)
    throws StatMLSerializationException, IOException
  {
    InputStream is = new ByteArrayInputStream(xml.getBytes());
    try
    {
      return deserialize(is, createHandler());
    }
    catch(StatMLSerializationException e)
    {
      throw e;
    }
    finally
    {
      is.close();
    }
  }
  
  /**
   * Deserialize the StatML document parsed from the given file.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   * 
   * @throws IOException if there was a problem reading the data.
   */
  public Object[] deserialize(File inFile)
    throws StatMLSerializationException, IOException
  {
    InputStream is = new BufferedInputStream(new FileInputStream(inFile));
    try
    {
      return deserialize(is, createHandler());
    }
    catch(StatMLSerializationException e)
    {
      throw e;
    }
    finally
    {
      is.close();
    }
  }
  
  /**
   * Deserialize the StatML document held in the given stream as java 
   * objects.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   */
  public Object[] deserialize(InputStream is)
    throws StatMLSerializationException
  {
    return deserialize(is, createHandler());
  }
  
  /**
   * Deserialize the StatML document held in the given reader as java 
   * objects.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   */
  public Object[] deserialize(Reader in)
    throws StatMLSerializationException
  {
    return deserialize(in, createHandler());
  }
  
  /**
   * Deserialize the StatML document held in the given stream as java 
   * objects.  This method provides the option to specify how elements of the
   * document are mapped to the java object.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   */
  public Object[] deserialize(
    InputStream is,
    StatMLSerializerHandler handler)
    throws StatMLSerializationException
  {
    return deserialize(new InputSource(is), handler);
  }
  
  /**
   * Deserialize the StatML document held in the given reader as java 
   * objects.  This method provides the option to specify how elements of the
   * document are mapped to the java object.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   */
  public Object[] deserialize(
    Reader in,
    StatMLSerializerHandler handler)
    throws StatMLSerializationException
  {
    return deserialize(new InputSource(in), handler);
  }
  
  /**
   * Deserialize the StatML document held in the given stream as java 
   * objects.  This method provides the option to specify how elements of the
   * document are mapped to the java objects.
   * 
   * @throws StatMLSerializationException if there was a problem parsing
   * the document or building the java objects.
   */
  public Object[] deserialize(
    InputSource is, StatMLSerializerHandler handler)
    throws StatMLSerializationException
  {
    //Parse the XML
    SAXParser parser = null;
    try
    {
      // A fresh factory and parser are made on every call, so separate deserialize calls share no
      // parser state.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      //Do not resolve external entities
      factory.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);
      parser = factory.newSAXParser();
    }
    catch(ParserConfigurationException e)
    {
      throw new StatMLSerializationException(e);
    }
    catch(SAXException e)
    {
      throw new StatMLSerializationException(e);
    }
    catch(FactoryConfigurationError e)
    {
      throw new StatMLSerializationException(e);
    }
    SAXContextHandler saxHandler = new SAXContextHandler(handler);
    try
    {
      // A handler error does not stop the parse. SAXContextHandler keeps the first
      // StatMLSerializationException and ignores every later event, so the whole document is read
      // before that error is thrown below.
      parser.parse(is, saxHandler);
    }
    catch(SAXParseException e)
    {
      e.printStackTrace();
      if(e.getException() != null)
      {
        e.getException().printStackTrace();
      }
      throw new StatMLSerializationException(e);
    }
    catch(SAXException e)
    {
      throw new StatMLSerializationException(e);
    }
    catch(IOException e)
    {
      throw new StatMLSerializationException(e);
    }
    // The recorded handler error is checked only after the parse has finished; a SAX error thrown
    // during parsing wins over it.
    StatMLSerializationException exception = saxHandler.getException();
    if(exception != null)
    {
      throw exception;
    }
    // Root objects come back in document order and may include null entries.
    return saxHandler.getRootObjects();
  }
  
  //=========================================================================
  // Inner classes
  //=========================================================================
  /**
   * Extends {@link DefaultHandler} intended to handle nested elements coming
   * from SAX.  Provides the ability to handle XML elements back to the
   * {@link SAXContext} representing the current nested state and 
   * set fields for the active container object.
   */
  private class SAXContextHandler extends DefaultHandler
  {
    private StatMLSerializerHandler handler;
    
    public SAXContextHandler(StatMLSerializerHandler handler)
    {
      this.handler = handler;
    }
    
    /**
     * Collects text across characters() calls, because SAX may split one text run into several
     * calls. It is cleared only at start tags, so at a container's end tag it still holds its last
     * child's text plus any text that follows that child.
     */
    private StringBuffer buf = new StringBuffer();
    
    private ArrayList rootObjects = new ArrayList();
    
    /**
     * The innermost open element, or null at the document top level; elements directly inside
     * statml count as top level.
     */
    private SAXContext context = null;
    
    /**
     * Holds only the first handler error; once it is set, all later SAX events are ignored.
     */
    private StatMLSerializationException exception;
    
    public StatMLSerializationException getException()
    {
      return this.exception;
    }
    
    public Object[] getRootObjects()
    {
      return this.rootObjects.toArray();
    }
    
    public void characters(char[] ch, int start, int length)
    {
      if(exception != null)
      {
        return;
      }
      buf.append(ch, start, length);
    }
    
    public void startElement(
      String namespaceURI, 
      String localName, 
      String qName, 
      Attributes atts)
    {
      if(exception != null)
      {
        return;
      }
      
      buf.delete(0, buf.length());
      
      // The statml wrapper gets no context and never reaches the handler.
      if(qName.equals("statml"))
      {
        return;
      }
      
      try
      {
        // The attributes are copied because SAX may reuse the Attributes object after startElement
        // returns, while the new context keeps a reference to them.
        Attributes myAtts = new AttributesImpl(atts);
        Object myObj = this.handler.startElement(qName, myAtts, context);
        
        //If the context is null and there's an object returned by the
        //serializer handler, we will treat this as a new root object
        //for the document.
        if(this.context == null && myObj != null)
        {
          this.rootObjects.add(myObj);
        }
        
        // A context is pushed even when the handler returns null, so every start tag is matched by
        // exactly one pop in endElement.
        this.context = new SAXContext(this.context, myObj, myAtts);
      }
      catch(StatMLSerializationException exception)
      {
        this.exception = exception;
      }
    }
    
    public void endElement(
      String namespaceURI, 
      String localName, 
      String qName)
    {
      if(exception != null)
      {
        return;
      }
      
      if(qName.equals("statml"))
      {
        return;
      }
      
      try
      {
        // A top-level element whose startElement returned null supplies its root object here. One
        // that returned an object was already added in startElement, so each top-level element
        // adds exactly one entry, which may be null.
        Object myObject = this.handler.endElement(qName, this.buf.toString(), this.context);
        if(this.context.getParent() == null 
          && this.context.getObject() == null)
        {
          this.rootObjects.add(myObject);
        }
        // Pops the context pushed by the matching startElement.
        this.context = this.context.getParent();
      }
      catch(StatMLSerializationException exception)
      {
        this.exception = exception;
      }
    }
  }
  
  /**
   * True iff the root StatML element will be output when serializing an object
   */
  public boolean getPrintRootElement()
  {
    return this.printRootElement;
  }
  
  /**
   * Set whether the root StatML element will be output when serializing 
   * an object
   */
  public void setPrintRootElement(boolean printRootElement)
  {
    this.printRootElement = printRootElement;
  }
  
  /**
   * Writes a ten-element int array with no name to standard output.
   */
  public static void main(String[] args)
    throws Throwable
  {
    StatMLSerializer serializer = new StatMLSerializer();
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);
    serializer.serialize(
      out, 
      new String[]{null}, 
      new Object[]{new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}});
    out.flush();
    String xml = sw.toString();
    System.out.println(xml);
  }
}
