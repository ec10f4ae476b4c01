/*
 * Converts object graphs to StatML XML and back. writeObject walks a value recursively and prints
 * null, scalar, base64 array, list or attributes elements; for any other class it reflects over
 * the fields. Reading works element by element. startElement builds the empty list or array, wraps
 * it in a NamedObject when it has a name, and attaches it to the parent list or field. endElement
 * fills in scalar values and array contents once the text is known, then advances the parent's
 * child index. The XmlMapping picks the parent field an element targets, and the NameMapping
 * leaves such elements unnamed.
 */
package edu.duke.cabig.javar.io;

import edu.duke.cabig.javar.data.ListAttributes;
import edu.duke.cabig.javar.data.Matrix;
import edu.duke.cabig.javar.data.NamedObject;
import edu.duke.cabig.javar.data.StringVector;
import edu.duke.cabig.javar.util.ArrayUtils;
import edu.duke.cabig.javar.util.ReflectionUtils;
import edu.duke.cabig.javar.util.StatMLUtils;
import edu.duke.cabig.javar.util.XmlUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class DefaultStatMLSerializerHandler implements StatMLSerializerHandler {

	private XmlMapping xmlMapping = null;
	private NameMapping nameMapping = null;

	/**
	 * When false, writing a class outside the built-in cases throws. Reading a list then never
	 * asks the XmlMapping for a concrete class, so it always produces an ArrayList or a
	 * StringVector.
	 */
	private boolean arbitraryClassesAllowed = true;

	/**
	 * Defaults to looking up fields by reflection and taking names from NamedObjects.
	 */
	public DefaultStatMLSerializerHandler() {
		this(new DefaultXmlMapping(), new DefaultNameMapping());
	}

	public DefaultStatMLSerializerHandler(XmlMapping xmlMapping) {
		this(xmlMapping, new DefaultNameMapping());
	}

	public DefaultStatMLSerializerHandler(NameMapping nameMapping) {
		this(new DefaultXmlMapping(), nameMapping);
	}

	public DefaultStatMLSerializerHandler(XmlMapping xmlMapping, NameMapping nameMapping) {
		setXmlMapping(xmlMapping);
		setNameMapping(nameMapping);
	}

	public XmlMapping getXmlMapping() {
		return xmlMapping;
	}

	public void setXmlMapping(XmlMapping xmlMapping) {
		this.xmlMapping = xmlMapping;
	}

	public NameMapping getNameMapping() {
		return nameMapping;
	}

	public void setNameMapping(NameMapping nameMapping) {
		this.nameMapping = nameMapping;
	}

	public boolean isArbitraryClassesAllowed() {
		return arbitraryClassesAllowed;
	}

	public void setArbitraryClassesAllowed(boolean arbitraryClassesAllowed) {
		this.arbitraryClassesAllowed = arbitraryClassesAllowed;
	}

	/**
	 * Escapes one dimension name for a comma-separated attribute: tildes are doubled first, then
	 * each comma gets a tilde prefix, so "a,b~" becomes "a~,b~~". The order matters, because
	 * escaping commas first would double their new tildes; parseDimNames reverses this.
	 */
	private void writeDimName(PrintWriter out, String dimName) {
		dimName = dimName.replaceAll("~", "~~");
		dimName = dimName.replaceAll("\\,", "~\\,");
		out.print(XmlUtils.escapeXML(dimName));
	}

	/**
	 * Writes obj as one StatML element. The name argument is only a default, since the NameMapping
	 * lets a NamedObject's own name override it. Children of lists and arrays are written with no
	 * default name, so with the default mapping only NamedObject children carry names.
	 */
	public void writeObject(PrintWriter out, String name, Object obj) throws StatMLSerializationException {
		Object value = obj;

		if (obj != null && obj instanceof NamedObject) {
			value = ((NamedObject)obj).getValue();
		}

		name = nameMapping.getName(obj, name);

		// A Matrix is written as its data array, with its row and column names added as
		// attributes.
		Matrix matrix = null;
		if (value != null && value instanceof Matrix) {
			matrix = (Matrix)value;
			value = matrix.getData();
		}

		Class valueClass = null;
		if (value != null) {
			valueClass = value.getClass();
		}
		if (value == null) {
			// A null value is written without any name attribute.
			out.println("<null/>");

		// scalar
		} else if (ReflectionUtils.isPrimitiveWrapper(valueClass) || valueClass.equals(String.class)) {
			out.print("<scalar");
			if (name != null) {
				out.print(" name=\"" + XmlUtils.escapeXML(name) + "\"");
			}

			try {
				out.print(" type=\"" + StatMLUtils.getDataType(value.getClass()) + "\"");
			} catch (IllegalArgumentException e) {
				throw new StatMLSerializationException(e);
			}

			out.print(">");
			out.print(XmlUtils.escapeXML(value.toString()));
			out.print("</scalar>");

		// primitive arrays
		} else if (valueClass.isArray() && (ReflectionUtils.isPrimitiveArray(valueClass) || 
				ReflectionUtils.isStringArray(valueClass))) {
			String[] rowNames = null; 
			String[] colNames = null;
			if (matrix != null) {
				rowNames = matrix.getRowNames();
				colNames = matrix.getColNames();
			}

			out.print("<array");

			if (name != null) {
				out.print(" name=\"" + XmlUtils.escapeXML(name) + "\"");
			}

			try {
				// The reported type is the innermost component type, so a two-dimensional array
				// reports its element type, not an array type.
				out.print(" type=\"" + StatMLUtils.getDataType(ReflectionUtils.getArrayComponentTypeRecursive(valueClass)) + "\"");
			} catch (IllegalArgumentException e) {
				throw new StatMLSerializationException(e);
			}

			out.print(" dimensions=\"");
			// The sizes from ArrayUtils are joined with commas; for example, sizes 2 and 3 give
			// dimensions="2,3".
			int[] dims = ArrayUtils.getArrayDimensions(value);
			for (int i=0; i<dims.length; i++) {
				if (i>0) {
					out.print(",");
				}
				out.print(dims[i]);
			}
			out.print("\"");

			// An empty names array is left out entirely, so on reading it comes back as null
			// rather than as an empty array.
			if (rowNames != null && rowNames.length > 0) {
				out.print(" rowNames=\"");
				for (int i=0; i<rowNames.length; i++) {
					if (i>0) {
						out.print(",");
					}
					writeDimName(out, rowNames[i]);
				}
				out.print("\"");
			}

			if (colNames != null && colNames.length > 0) {
				out.print(" colNames=\"");
				for (int i=0; i<colNames.length; i++) {
					if (i>0) {
						out.print(",");
					}
					writeDimName(out, colNames[i]);
				}
				out.print("\"");
			}

			out.print(">");

			try {
				// The whole array body is a single base64 text node, which endElement decodes with
				// ArrayUtils.parseArray.
				out.print(ArrayUtils.toBase64(value));
			} catch (Exception e) {
				throw new StatMLSerializationException("unable to convert to base64",e);
			}

			out.print("</array>");

		// arrays of objects that are not primitives
		} else if (valueClass.isArray()) {
			// An array of other objects becomes a list, and each element is written recursively
			// with no name.
			int length = Array.getLength(value);

			out.print("<list");
			if (name != null) {
				out.print(" name=\"" + XmlUtils.escapeXML(name) + "\"");
			}
			out.print(" length=\"" + length + "\"");

			try {
				String type = StatMLUtils.getDataType(ReflectionUtils.getArrayComponentTypeRecursive(valueClass));
				if (type != null) {
					out.print(" type=\"" + type + "\"");
				}
			} catch (IllegalArgumentException e) {
				// never mind, just don't write the type
			}

			out.print(">");
			for (int i=0; i<length; i++) {
				writeObject(out,null,Array.get(value,i));
			}
			out.print("</list>");

		// list object 
		} else if (value instanceof ArrayList || value instanceof ListAttributes) {
			// ListAttributes is itself an ArrayList, so this branch handles both; the attributes
			// element writes each of its NamedObject entries as a child.
			int length = ((ArrayList)value).size();

			// exclude the attributes object from list length
			boolean hasAttributes = length > 0 && ((ArrayList)value).get(0) instanceof ListAttributes;

			if (value instanceof ListAttributes) {
				out.print("<attributes");
			} else {
				out.print("<list");
			}

			if (name != null) {
				out.print(" name=\"" + XmlUtils.escapeXML(name) + "\"");
			}

			// When the first element is a ListAttributes, the reported length leaves it out, yet
			// it is still written as a child. For example, [attributes, 1, 2] gives length="2"
			// with three child elements.
			out.print(" length=\"" + (hasAttributes ? length - 1 : length) + "\"");

			try {
				String type = StatMLUtils.getListType((ArrayList)value);
				// A string type is written only for a StringVector, so on reading, a plain list of
				// strings comes back as an ArrayList.
				if (type != null && (!type.equals("string") || value instanceof StringVector)) {
					out.print(" type=\"" + type + "\"");
				}
			} catch (IllegalArgumentException e) {
				// never mind, just don't write the type
			}

			out.print(">");
			for (int i=0; i<length; i++) {
				Object child = ((ArrayList)value).get(i);
				writeObject(out,null,child);
			}

			if (value instanceof ListAttributes) {
				out.print("</attributes>");
			} else {
				out.print("</list>");
			}

		// custom object
		} else {
			if (isArbitraryClassesAllowed()) {
				// Any other object becomes a list with one child per remaining field, each named
				// after its field.
				Field[] fields = ReflectionUtils.getDeclaredFieldsRecursive(valueClass);

				// filter out static, transient and volatile fields
				ArrayList fieldList = new ArrayList(fields.length);

				for (int i = 0; i < fields.length; i++) {
					Field field = fields[i];
					int mod = field.getModifiers();
					if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !Modifier.isVolatile(mod)) {
						fieldList.add(field);
					}
				}

				int fieldCount = fieldList.size();

				out.print("<list");
				if (name != null) {
					out.print(" name=\"" + XmlUtils.escapeXML(name) + "\"");
				}
				out.print(" length=\"" + fieldCount + "\">");

				for (int i = 0; i < fieldCount; i++) {
					Field field = (Field)fieldList.get(i);
					// setAccessible lets private fields be read, and each field value is written
					// recursively, so nested objects become nested lists.
					field.setAccessible(true);
					try {
						writeObject(out, field.getName(), field.get(value));
					} catch (IllegalArgumentException e) {
						throw new StatMLSerializationException("unable to get field " + field.getName(),e);
					} catch (IllegalAccessException e) {
						throw new StatMLSerializationException("unable to get field " + field.getName(),e);
					}
				}
				out.print("</list>");
			} else {
				// The message reports obj's class, which for a NamedObject is NamedObject rather
				// than the class of the wrapped value.
				throw new StatMLSerializationException("invalid object for serialization " + obj.getClass().getName());
			}
		}
	}

	/**
	 * Splits a dimension-names attribute written by writeDimName on unescaped commas and strips
	 * the tilde escapes; null or empty input gives null. For "a~,b,c", the comma at index 2
	 * follows an unescaped tilde and is kept, while the comma at index 4 splits, giving "a,b" and
	 * "c". For "a," the result is "a" and an empty name.
	 */
	private String[] parseDimNames(String names) {
		if (names == null || names.length() == 0) {
			return null;
		}

		int index = 0;
		boolean escaped = false;
		char[] ch = names.toCharArray();
		ArrayList nameList = new ArrayList();
		for (int i=0; i<ch.length; i++) {
			// a character is escaped when the tilde before it is not escaped itself
			escaped = i > 0 && ch[i-1] == '~' && !escaped;
			// A name ends at an unescaped comma or at the final character; index marks where the
			// current name starts.
			if (ch[i] == ',' && !escaped || i==ch.length-1) {

				// include the last character in the final name, unless it is a separator
				if (i==ch.length-1 && (ch[i] != ',' || escaped)) {
					// Moving i past the end makes the copy loop below include the final character.
					i++;
				}

				StringBuffer buf = new StringBuffer(i-index);
				for(int j=index; j<i; j++) {
					// A tilde is dropped and the character after it is taken literally, so "~~"
					// becomes "~" and "~," becomes ","; a tilde that is the last character of a
					// name is kept.
					if(ch[j] == '~' && j+1 < i) {
						j++;
					}
					buf.append(ch[j]);
				}
				nameList.add(buf.toString());
				// Steps over the separator. After the last name, index equals the length only when
				// the string ended with a separator, since otherwise i was moved one further.
				index = i+1;
			}
		}

		// a separator at the end is followed by an empty name
		if (index == ch.length) {
			nameList.add("");
		}
		return (String[])nameList.toArray(new String[0]);
	}

	/**
	 * Called as an element opens, with the enclosing element's context, so context.getObject() is
	 * the parent. Returns the new object after attaching it to the parent. A scalar returns null,
	 * or a NamedObject with no value yet, and endElement fills it in.
	 */
	public Object startElement(String elementName, Attributes attributes, SAXContext context)
	throws StatMLSerializationException {

		// get the parent object
		Object parentObject = null;
		if (context != null) {
			parentObject = context.getObject();
		}

		// get the current object
		Object value = null;
		Field field = null;
		if (parentObject != null && !(parentObject instanceof NamedObject)) {
			// No field lookup is done under a NamedObject parent, so the child of a named parent
			// can only be added to a list.
			field = xmlMapping.getFieldForElement(elementName,attributes,context);
		}

		String name = nameMapping.getName(elementName, attributes, context, xmlMapping);

		if (elementName.equals("null")) {
			value = null;

		} else if (elementName.equals("attributes")) {
			value = new ListAttributes();

		} else if (elementName.equals("list")) {
			Class listClass = null;
			// A concrete list class comes from the mapping only when arbitrary classes are
			// allowed, for example the type of the parent field that the list fills.
			if (xmlMapping != null && isArbitraryClassesAllowed()) {
				listClass = xmlMapping.getClassForList(elementName,attributes,context);
			}
			if (listClass == null) {
				// use a string vector if the list is of strings
				if ("string".equals(attributes.getValue("type"))) {
					// The capacity is the declared length plus one, leaving room for a leading
					// attributes element that the length leaves out. A missing length attribute
					// makes parseInt throw NumberFormatException.
					value = new StringVector(Integer.parseInt(attributes.getValue("length"))+1);
				} else {
					value = new ArrayList(Integer.parseInt(attributes.getValue("length"))+1);
				}
			} else {
				try {
					// newInstance needs an accessible no-argument constructor; any failure is
					// rethrown as a serialization exception.
					value = listClass.newInstance();
				} catch (InstantiationException e) {
					throw new StatMLSerializationException("unable to create instance of " + listClass.getName(), e);
				} catch (IllegalAccessException e) {
					throw new StatMLSerializationException("unable to create instance of " + listClass.getName(), e);
				}
			}

		} else if (elementName.equals("array")) {
			int[] dimensions = StatMLUtils.parseArrayDimensions(attributes.getValue("dimensions"));
			try {
				// The array is allocated at full size here, and endElement decodes its contents.
				value = Array.newInstance(StatMLUtils.getJavaClass(attributes.getValue("type")),dimensions);

				String rowNames = attributes.getValue("rowNames");
				String colNames = attributes.getValue("colNames");

				// Either names attribute turns the array into a Matrix, and the absent one stays
				// null.
				if (rowNames != null || colNames != null) {
					Matrix matrix = new Matrix();
					matrix.setData(value);
					matrix.setRowNames(parseDimNames(rowNames));
					matrix.setColNames(parseDimNames(colNames));
					value = matrix;
				}
			} catch (IllegalArgumentException e) {
				throw new StatMLSerializationException(e);
			}

		} else if (elementName.equals("scalar")) {
			// nothing to do here, wait to parse the value in endElement

		} else {
			// throw a serialization exception indicating that this element is unsupported
			StatMLSerializationException e = new StatMLSerializationException("invalid StatML element " + elementName);
			e.printStackTrace();
			throw e;
		}

		// attach the current name to the value
		if (name != null) {
			// Named values reach the parent as a NamedObject, which is also the current object
			// that endElement later receives.
			value = new NamedObject(name,value);
		}

		// set the value in the parent object
		if (parentObject != null) {

			// A named parent is unwrapped, so its children go into the underlying list.
			if (parentObject instanceof NamedObject) {
				parentObject = ((NamedObject)parentObject).getValue();
			}

			if (parentObject != null && parentObject instanceof ArrayList) {
				((ArrayList)parentObject).add(value);

			} else if (parentObject != null && field != null) {
				// The field is recorded on the enclosing context even for a null value, so that
				// endElement can later assign a scalar to it, whose value is known only when the
				// element closes.
				context.setField(field);
				// a null value leaves the field as it is
				if (value != null) {
					field.setAccessible(true);
					try {
						field.set(parentObject, value);
					} catch (IllegalArgumentException e) {
						throw new StatMLSerializationException("unable to set field " + field.getName(),e);
					} catch (IllegalAccessException e) {
						throw new StatMLSerializationException("unable to set field " + field.getName(),e);
					}
				}
			}
		}

		return value;
	}

	/**
	 * Called as an element closes, with the element's own context, so getObject() is what
	 * startElement returned and getParentObject() is the enclosing object. Decodes array contents
	 * or scalar text, stores scalars in their field, list slot or NamedObject, and returns the
	 * finished object.
	 */
	public Object endElement(String elementName, String value, SAXContext context)
	throws StatMLSerializationException {
		Object currentObject = context.getObject();
		Object valueObject = currentObject;

		if (currentObject != null && currentObject instanceof NamedObject) {
			valueObject = ((NamedObject)currentObject).getValue();
		}
		Attributes attributes = context.getAttributes();
		Object parentObject = context.getParentObject();
		Object parentValue = parentObject;
		if (parentObject != null && parentObject instanceof NamedObject) {
			parentValue = ((NamedObject)parentValue).getValue();
		}

		// array element type and dimensions
		if (elementName.equals("array")) {

			// parse the dimensions attribute to get the dimensions of the array
			int[] dimensions = StatMLUtils.parseArrayDimensions(attributes.getValue("dimensions"));

			// parse the array
			try {
				Object array = valueObject;
				// A Matrix built in startElement is filled through its data array.
				if (array instanceof Matrix) {
					array = ((Matrix)valueObject).getData();
				}
				ArrayUtils.parseArray(array, dimensions, value);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new StatMLSerializationException("unable to parse base64", e);
			} catch (IllegalArgumentException e) {
				throw new StatMLSerializationException("unable to parse base64", e);
			} catch (IOException e) {
				throw new StatMLSerializationException("unable to parse base64", e);
			}

		} else if (elementName.equals("scalar")) {
			try {
				valueObject = StatMLUtils.parseScalar(attributes.getValue("type"),value);
			} catch (IllegalArgumentException e) {
				throw new StatMLSerializationException(e);
			}

			// if there is no most recent object and no attribute, we are 
			// setting as a field of the parent.  this is a special case for 
			// a list object, where the fields are serialized like a stright list
	    	// TODO(?): do we have to check the name of the parent attribute for NamedObjects?
			Field field = context.getParent() == null ? null : context.getParent().getField();
			if (currentObject == null && field != null) {
				field.setAccessible(true);
				try {
					field.set(parentValue, valueObject);
				} catch (IllegalArgumentException e) {
					throw new StatMLSerializationException("unable to set field " + field.getName(),e);
				} catch (IllegalAccessException e) {
					throw new StatMLSerializationException("unable to set field " + field.getName(),e);
				}

			// if there is no prior most recent object and the value is not a field 
			// to a parent object, then we place the value directly into the current
			// object reference
			} else if (currentObject == null) {
				currentObject = valueObject;
				// The null placeholder that startElement added for this unnamed scalar sits at the
				// parent's current index. For example, if the scalar is a list's third child, two
				// earlier closes have moved that index to 2.
				if (parentValue != null && parentValue instanceof ArrayList) {
					((ArrayList)parentValue).set(context.getParentIndex(), currentObject);
				}

			// value of a named object
			} else if (currentObject instanceof NamedObject) {
				((NamedObject)currentObject).setValue(valueObject);
			}
		}

		// increment the index of the parent
		if (parentValue != null) {
			// Each closed child of a non-null parent moves the parent's index on by one, whatever
			// the element type, so the index equals the number of children already closed.
			context.setParentIndex(context.getParentIndex() + 1);
		}

		return currentObject;
	}
}
