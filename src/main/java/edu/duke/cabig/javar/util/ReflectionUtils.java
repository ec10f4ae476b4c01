package edu.duke.cabig.javar.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Contains utility methods for making manipulations of java object
 * reflection data.
 */
public class ReflectionUtils
{
  // =========================================================================
  // Class Fields
  // =========================================================================
  public final static Class[] PRIMITIVE_WRAPPERS = {
    Integer.class,
    Short.class,
    Long.class,
    Double.class,
    Float.class,
    Byte.class,
    Boolean.class,
    Character.class
  };
  
  /**
   * Index i here pairs with index i in PRIMITIVE_WRAPPERS.
   */
  public final static Class[] PRIMITIVES = {
    int.class,
    short.class,
    long.class,
    double.class,
    float.class,
    byte.class,
    boolean.class,
    char.class
  };
  
  // =========================================================================
  // Constructor
  // =========================================================================
  private ReflectionUtils()
  {
    
  }
  
  // =========================================================================
  // Class methods
  // =========================================================================
  public static boolean isPrimitiveWrapper(Class cl)
  {
    for(int i = 0; i < PRIMITIVE_WRAPPERS.length; i++)
    {
      // Only an exact class match counts, and Void is not listed.
      if(cl.equals(PRIMITIVE_WRAPPERS[i]))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Return true iff the given java class is a primitive.
   */
  public static boolean isPrimitive(Class cl)
  {
    for(int i = 0; i < PRIMITIVES.length; i++)
    {
      if(cl.equals(PRIMITIVES[i]))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * True iff the array's class is a primitive array field type (e.g., 
   * double[][][], or boolean[]).
   */
  public static boolean isPrimitiveArray(Class cl)
  {
    // A non-array class is checked as it is, so int.class itself also returns true; double[][][]
    // is checked as double.
    return isPrimitive(getArrayComponentTypeRecursive(cl));
  }
  
  /**
   * As with isPrimitiveArray, String.class itself also returns true.
   */
  public static boolean isStringArray(Class cl)
  {
    return getArrayComponentTypeRecursive(cl).equals(String.class);
  }
  
  /**
   * Return the non-array class at the base of an array field.  For example,
   * passing in a class like double[][][] will return double.
   */
  public static Class getArrayComponentTypeRecursive(Class cl)
  {
    if(cl.isArray())
    {
      return getArrayComponentTypeRecursive(cl.getComponentType());
    }
    return cl;
  }
  
  /**
   * Return all fields declared for a class and its superclasses.
   */
  public static Field[] getDeclaredFieldsRecursive(Class cl)
  {
    if(cl == null)
    {
      //The superclass of java.lang.Object or an interface is null.
      return new Field[0];
    }
    // This class's fields come before its superclasses' fields, all access levels are included,
    // and a shadowed field appears once for each class that declares it.
    Field[] myFields = cl.getDeclaredFields();
    Field[] superFields = getDeclaredFieldsRecursive(cl.getSuperclass());
    Field[] allFields = new Field[myFields.length + superFields.length];
    System.arraycopy(myFields, 0, allFields, 0, myFields.length);
    System.arraycopy(
      superFields, 0, allFields, myFields.length, superFields.length);
    return allFields;
  }
  
  /**
   * Return a class for a given field by searching through all of the 
   * declared classes for searchClass and that of its superclasses
   * until the class that has the given field in getDeclaredFields
   * is found.  Then return the corresponding class in that array
   * of declared classes.   If the class cannot be determined, 
   * null is returned.
   */
  private static Class findClassForField(Field field, Class searchClass)
  {
    if(searchClass == null)
    {
      return null;
    }
    
    Field[] myFields = searchClass.getDeclaredFields();
    for(int i = 0; i < myFields.length; i++)
    {
      // The search starts at the field's declaring class, which already declares it, so the result
      // equals field.getType().
      if(field.equals(myFields[i]))
      {
        return myFields[i].getType();
      }
    }
    
    return findClassForField(field, searchClass.getSuperclass());
  }
  
  public static Class findClassForField(Field field)
  {
    return findClassForField(field, field.getDeclaringClass());
  }
  
  /**
   * Returns the nearest declaration going up the superclass chain. If no class declares the name,
   * the NoSuchFieldException from the class with no superclass is rethrown; for an interface that
   * is the interface itself. A null class returns null.
   */
  public static Field getDeclaredFieldRecursive(
    Class cl, 
    String name)
    throws SecurityException, NoSuchFieldException
  {
    if(cl == null)
    {
      return null;
    }
    
    Field field = null;
    try
    {
      field = cl.getDeclaredField(name);
    }
    catch(NoSuchFieldException e)
    {
      if(cl.getSuperclass() == null)
      {
        throw e;
      }
    }
    if(field != null)
    {
      return field;
    }
    
    return getDeclaredFieldRecursive(cl.getSuperclass(), name);
  }
  
  public static Method[] findMethodsByName(Class cl, String name)
  {
    // getMethods lists only public methods, inherited ones included.
    Method[] m = cl.getMethods();
    ArrayList mList = new ArrayList(m.length);

    for(int i = 0; i < m.length; i++)
    {
      if (m[i].getName().equals(name))
      {
        mList.add(m[i]);
      }
    }

    return (Method[])mList.toArray(new Method[]{});
  }

  /**
   * Find a public method of the given java class with the given name and
   * parameter types; a null parameter type matches any type.  Returns null
   * if no such method can be found.
   */
  public static Method findMethod(
    Class cl,
    String name,
    final Class[] paramTypes)
  {
    // Returns the first match in getMethods order, which is unspecified, so with null wildcards
    // and several overloads the method chosen is not fixed.
    Method[] m = findMethodsByName(cl, name);

    for(int i = 0; i < m.length; i++)
    {
      Class[] mParamTypes = m[i].getParameterTypes();

      //if the length of the parameter types is different than the number passed
      //in, no match
      if(mParamTypes.length != paramTypes.length)
      {
        continue;
      }

      //if the parameters are a non-null and do not equal those in the current
      //method, no match
      boolean foundDifference = false;
      for(int j = 0; j < paramTypes.length; j++)
      {
        // Types must be equal; a subclass or a wrapper does not match a declared parameter type.
        if(paramTypes[j] != null && !paramTypes[j].equals(mParamTypes[j]))
        {
          foundDifference = true;
          break;
        }
      }

      if(!foundDifference)
      {
        return m[i];
      }
    }
    return null;
  }
}
