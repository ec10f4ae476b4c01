/*
 * Translates between StatML type names and Java classes, and turns StatML text into Java values.
 * getDataType and getJavaClass are near inverses, but getJavaClass always yields the primitive
 * class, so Integer.class maps to "integer" and back to int.class. getListType relies on
 * getDataType to name the single class shared by a list's values, and parseScalar builds the boxed
 * value for one of the same type names.
 */
package edu.duke.cabig.javar.util;

import edu.duke.cabig.javar.data.ListAttributes;
import edu.duke.cabig.javar.data.NamedObject;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Utility methods for interpreting and building data based on StatML elements.
 * StatML types are converted to java classes and vice versa.   Values
 * of particular types are parsed from strings into java objects.
 */
public class StatMLUtils
{
  private StatMLUtils()
  {
    
  }
  
  /**
   * Accepts a primitive class or its wrapper under the same name, plus String; any other class,
   * including arrays, throws IllegalArgumentException.
   */
  public static String getDataType(Class cl)
    throws IllegalArgumentException
  {
    if(cl.equals(double.class) || cl.equals(Double.class))
    {
      return "double";
    }
    else if(cl.equals(float.class) || cl.equals(Float.class))
    {
      return "float";
    }
    else if(cl.equals(int.class) || cl.equals(Integer.class))
    {
      return "integer";
    }
    else if(cl.equals(long.class) || cl.equals(Long.class))
    {
      return "long";
    }
    else if(cl.equals(short.class) || cl.equals(Short.class))
    {
      return "short";
    }
    else if(cl.equals(char.class) || cl.equals(Character.class))
    {
      return "character";
    }
    else if(cl.equals(boolean.class) || cl.equals(Boolean.class))
    {
      return "boolean";
    }
    else if(cl.equals(byte.class) || cl.equals(Byte.class))
    {
      return "byte";
    }
    else if(cl.equals(String.class))
    {
      return "string";
    }
    throw new IllegalArgumentException(
      "unrecognized StatML data type " + cl.getName());
  }
  
  /**
   * Parse the array dimensions into an int array.
   */
  public static int[] parseArrayDimensions(String string)
  {
    // Commas, spaces, tabs and line breaks all separate dimensions, so "3, 4" yields {3, 4} and an
    // empty string yields an empty array; a non-numeric token throws NumberFormatException.
    StringTokenizer st = new StringTokenizer(string, ", \t\n\r");
    int[] dims = new int[st.countTokens()];
    for(int i = 0; i < dims.length; i++)
    {
      dims[i] = Integer.parseInt(st.nextToken());
    }
    return dims;
  }
  
  /**
   * Get the java class representing the StatML data type specified in the
   * <code>type</code> StatML attribute string.
   */
  public static Class getJavaClass(String type)
    throws IllegalArgumentException
  {
    if(type.equals("double"))
    {
      return double.class;
    }
    else if(type.equals("float"))
    {
      return float.class;
    }
    else if(type.equals("integer"))
    {
      return int.class;
    }
    else if(type.equals("long"))
    {
      return long.class;
    }
    else if(type.equals("short"))
    {
      return short.class;
    }
    else if(type.equals("character"))
    {
      return char.class;
    }
    else if(type.equals("boolean"))
    {
      return boolean.class;
    }
    else if(type.equals("string"))
    {
      return String.class;
    }
    else if(type.equals("byte"))
    {
      return byte.class;
    }
    throw new IllegalArgumentException(
      "unrecognized StatML data type " + type);
  }
  
  /**
   * Get the StatML type for a list of objects, or null if any object is
   * null, the objects are of mixed types, or there are none.
   */
  public static String getListType(ArrayList list)
  {
    Class cl = null;
    int count = list.size();
    for(int i = 0; i < count; i++)
    {
      Object obj = list.get(i);
      // A NamedObject is judged by the value it wraps, so a null wrapped value also makes the
      // result null.
      if(obj != null && obj instanceof NamedObject)
      {
        obj = ((NamedObject)obj).getValue();
      }
      if(obj == null)
      {
        return null;
      }
      Class myCl = obj.getClass();
      // ListAttributes entries are skipped, so a list holding only them counts as having no values
      // and yields null.
      if(!myCl.equals(ListAttributes.class))
      {
        if(cl == null)
        {
          cl = myCl;
        }
        else if(!myCl.equals(cl))
        {
          return null;
        }
      }
    }
    if(cl == null)
    {
      return null;
    }
    // A shared class that getDataType does not know, such as a list of Object instances, throws
    // IllegalArgumentException here instead of returning null.
    return StatMLUtils.getDataType(cl);
  }
  
  public static Object parseScalar(String type, String value)
  {
    if(type.equals("double"))
    {
      // Values beginning with this prefix would make the Double constructor throw, so they are
      // mapped to NaN first.
      if(value.startsWith("1.#QNAN"))
      {
        return new Double(Double.NaN);
      }
      return new Double(value);
    }
    else if(type.equals("float"))
    {
      return new Float(value);
    }
    else if(type.equals("integer"))
    {
      return new Integer(value);
    }
    else if(type.equals("long"))
    {
      return new Long(value);
    }
    else if(type.equals("short"))
    {
      return new Short(value);
    }
    else if(type.equals("character"))
    {
      // Only the first character is kept, and an empty value throws
      // StringIndexOutOfBoundsException.
      return new Character(value.charAt(0));
    }
    else if(type.equals("boolean"))
    {
      // Only the exact lowercase "true" gives true; "TRUE" or "1" give false.
      return new Boolean(value.equals("true"));
    }
    else if(type.equals("string"))
    {
      return value;
    }
    else if(type.equals("byte"))
    {
      return new Byte(value);
    }
    else
    {
      throw new IllegalArgumentException(
        "unrecognized StatML data type " + type);
    }
  }
}
