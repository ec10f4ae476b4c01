package edu.duke.cabig.javar.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Utility methods for getting information and performing operations on
 * java arrays.
 */
public class ArrayUtils
{
  private ArrayUtils()
  {
    
  }
  
  /**
   * Take a contiguous subset of values from an array.  
   * @param start the first value to include
   * @param end one after the last value to include
   */
  public static Object tileArray(Object array, int start, int end)
  {
    // Copies end - start items; for example, start 2 and end 5 on a 10-item array copy items 2, 3
    // and 4. If end is less than start, NegativeArraySizeException is thrown.
    Object myArray = Array.newInstance(
      array.getClass().getComponentType(), end - start);
    for(int i = start; i < end; i++)
    {
      Array.set(myArray, i - start, Array.get(array, i));
    }
    return myArray;
  }
  
  /**
   * Get the dimensions of a java array.
   */
  public static int[] getArrayDimensions(Object array)
  {
    ArrayList dimList = new ArrayList();
    Class cl = array.getClass();
    // Only the first element of each level is followed, so new int[3][4] gives {3, 4}, and a
    // ragged array reports the lengths of its first row. Once a level is empty, deeper levels
    // reread that same empty array, so an int[0][] gives {0, 0}.
    while(cl.isArray())
    {
      int length = Array.getLength(array);
      dimList.add(new Integer(length));
      cl = cl.getComponentType();
      if(cl.isArray() && length > 0)
      {
        array = Array.get(array, 0);
      }
    }
    int[] dims = new int[dimList.size()];
    for(int i = 0; i < dims.length; i++)
    {
      dims[i] = ((Integer)dimList.get(i)).intValue();
    }
    return dims;
  }
  
  /**
   * Encode all of the data in a java array into a Base64 string.
   * @throws ArrayIndexOutOfBoundsException if the array has unequal
   * dimension sizes.
   * @throws IllegalArgumentException if the item class is other than
   * primitive float, double, int, short, long, byte, char, String, or boolean.
   * @throws IOException if there was an error in the output stream.
   */
  public static String toBase64(Object array)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException, 
    IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bos);
    // Items are written in big-endian DataOutput form with the last index varying fastest.
    // Dimensions are not written, so the reader must be given them separately.
    printArray(array, os);
    os.flush();
    return Base64.encodeBytes(bos.toByteArray(), Base64.DONT_BREAK_LINES);
  }
  
  /**
   * Write the binary representation of the array's items to the output
   * stream.
   * @throws ArrayIndexOutOfBoundsException if the array has unequal
   * dimension sizes.
   * @throws IllegalArgumentException if the item class is other than
   * primitive float, double, int, short, long, byte, char, String, or boolean.
   * @throws IOException if there was an error in the output stream.
   */
  public static void printArray(Object array, DataOutputStream os)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
    IOException
  {
    Class type = array.getClass().getComponentType();
    int length = Array.getLength(array);
    if(type.isArray())
    {
      for(int i = 0; i < length; i++)
      {
        printArray(Array.get(array, i), os);
      }
    }
    else
    {
      for(int i = 0; i < length; i++)
      {
        if(type == double.class)
        {
          os.writeDouble(Array.getDouble(array, i));
        }
        else if(type == float.class)
        {
          os.writeFloat(Array.getFloat(array, i));
        }
        else if(type == int.class)
        {
          os.writeInt(Array.getInt(array, i));
        }
        else if(type == long.class)
        {
          os.writeLong(Array.getLong(array, i));
        }
        else if(type == short.class)
        {
          os.writeShort(Array.getShort(array, i));
        }
        else if(type == char.class)
        {
          os.writeChar(Array.getChar(array, i));
        }
        else if(type == boolean.class)
        {
          os.writeBoolean(Array.getBoolean(array, i));
        }
        else if(type == byte.class)
        {
          os.writeByte(Array.getByte(array, i));
        }
        else if(type == String.class)
        {
          // Each string is written as 16-bit chars followed by a zero char. A string containing a
          // zero char is therefore read back as two items, and a null item throws
          // NullPointerException.
          os.writeChars((String)Array.get(array, i));
          os.writeChar(0); //indicates end of String
        }
        else
        {
          throw new IllegalArgumentException(
            "invalid type for array base64 encoding " + type.getName());
        }
      }
    }
  }
  
  /**
   * Build a java array from a Base64 encoded string of the item data
   * @throws ArrayIndexOutOfBoundsException if the array has unequal
   * dimension sizes.
   * @throws IllegalArgumentException if the item class is other than
   * primitive float, double, int, short, long, byte, char, String, or boolean.
   * @throws IOException if a stream error occurred while parsing.
   */
  public static Object parseArray(
    Class componentType,
    int[] arrayDims, 
    String base64)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
    IOException
  {
    byte[] data = Base64.decode(base64);
    // This check runs before allocation, so dimensions larger than the data could fill fail before
    // any large array is created.
    checkDataLength(componentType, arrayDims, data.length);
    // With several dimensions this builds a rectangular array, which is the shape parseArray
    // expects.
    Object array = Array.newInstance(componentType, arrayDims);
    DataInputStream is = new DataInputStream(
      new ByteArrayInputStream(data));
    parseArray(array, arrayDims, is);
    return array;
  }
  
  /**
   * Ensure the item data holds at least as many bytes as the given
   * dimensions require before the array is allocated.
   */
  private static void checkDataLength(
    Class componentType,
    int[] arrayDims,
    int dataLength)
    throws IOException
  {
    // Any zero dimension means an empty array that needs no data. A negative dimension is left for
    // Array.newInstance, which rejects it.
    for(int i = 0; i < arrayDims.length; i++)
    {
      if(arrayDims[i] <= 0)
      {
        return;
      }
    }
    // The product is compared with the byte count after each step, so before each multiply it is
    // at most dataLength, and the result cannot overflow a long.
    long count = 1;
    for(int i = 0; i < arrayDims.length; i++)
    {
      count *= arrayDims[i];
      if(count > dataLength)
      {
        throw new EOFException("array data shorter than its dimensions");
      }
    }
    // These are the minimum bytes per item: a string needs at least its two-byte terminator, and
    // boolean and byte take one byte each. For example, dims {3, 4} of double need 3*4*8 = 96
    // bytes.
    long itemSize = 1;
    if(componentType == double.class || componentType == long.class)
    {
      itemSize = 8;
    }
    else if(componentType == float.class || componentType == int.class)
    {
      itemSize = 4;
    }
    else if(componentType == short.class || componentType == char.class
      || componentType == String.class)
    {
      itemSize = 2;
    }
    if(count * itemSize > dataLength)
    {
      throw new EOFException("array data shorter than its dimensions");
    }
  }
  
  /**
   * Populate an existing array from a Base64 encoded string of the item data
   * @throws ArrayIndexOutOfBoundsException if the array has unequal
   * dimension sizes.
   * @throws IllegalArgumentException if the item class is other than
   * primitive float, double, int, short, long, byte, char, String, or boolean.
   * @throws IOException if a stream error occurred while parsing.
   */
  public static void parseArray(Object array, int[] arrayDims, String base64)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
    IOException
  {
    // There is no length check here; the size of the given array limits how much is read, and data
    // that runs out throws EOFException.
    byte[] data = Base64.decode(base64);
    DataInputStream is = new DataInputStream(
      new ByteArrayInputStream(data));
    parseArray(array, arrayDims, is);
  }
  
  /**
   * arrayDims[0] sets each loop count, so at every level the array must be at least that long, or
   * ArrayIndexOutOfBoundsException is thrown. Bytes left after the last item are ignored.
   */
  public static void parseArray(
    Object array, 
    int[] arrayDims, 
    DataInputStream is)
    throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
    IOException
  {
    Class type = array.getClass().getComponentType();
    if(type.isArray())
    {
      // Drops the first dimension for the sub-arrays; for example, {2, 3, 4} becomes {3, 4}.
      int[] newArrayDims = new int[arrayDims.length - 1];
      for(int i = 0; i < newArrayDims.length; i++)
      {
        newArrayDims[i] = arrayDims[i+ 1];
      }
      for(int i = 0; i < arrayDims[0]; i++)
      { 
        parseArray(Array.get(array, i), newArrayDims, is);
      }
    }
    else
    {
      for(int i = 0; i < arrayDims[0]; i++)
      {
        if(type == double.class)
        {
          Array.setDouble(array, i, is.readDouble());
        }
        else if(type == float.class)
        {
          Array.setFloat(array, i, is.readFloat());
        }
        else if(type == int.class)
        {
          Array.setInt(array, i, is.readInt());
        }
        else if(type == long.class)
        {
          Array.setLong(array, i, is.readLong());
        }
        else if(type == short.class)
        {
          Array.setShort(array, i, is.readShort());
        }
        else if(type == char.class)
        {
          Array.setChar(array, i, is.readChar());
        }
        else if(type == boolean.class)
        {
          Array.setBoolean(array, i, is.readBoolean());
        }
        else if(type == byte.class)
        {
          Array.setByte(array, i, is.readByte());
        }
        else if(type == String.class)
        {
          // Reads chars up to the zero terminator, moving each full 1024-char block into str
          // before reading on.
          String str = "";
          char[] ch = new char[1024];
          char c = 0;
          int index = 0;
          while(true)
          {
            if(index == ch.length)
            {
              str += new String(ch, 0, index);
              index = 0;
            }
            c = is.readChar();
            ch[index++] = c;
            if(c == 0)
            {
              break;
            }
          }
          // index - 1 drops the terminator, which is always the last char stored.
          str += new String(ch, 0, index - 1);
          Array.set(array, i, str);
        }
        else
        {
          throw new IllegalArgumentException(
            "invalid type for array base64 encoding " + type.getName());
        }
      }
    }
  }
}
