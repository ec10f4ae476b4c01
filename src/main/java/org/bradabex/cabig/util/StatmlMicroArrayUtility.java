package org.bradabex.cabig.util;

import edu.duke.cabig.javar.util.Base64;
import edu.duke.cabig.rproteomics.model.statml.Array;
import edu.duke.cabig.rproteomics.model.statml.Data;
import edu.duke.cabig.rproteomics.model.statml.List;
import edu.duke.cabig.rproteomics.model.statml.Scalar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Utility class to create StatML Data objects from capaGrid cawid service micro array objects.
 */
public class StatmlMicroArrayUtility
{
    private static final String DATA_KEY = "data";
    private static final String SAMPLE_NAMES_KEY = "sampleNames";  // column names
    private static final String MARKER_NAMES_KEY = "markerNames"; // row names
    private static final String MARKER_DESCRIPTIONS_KEY = "markerDescriptions";  // row descriptions
    
    /**
     * Creates a statml Data object for for a microarray dataset
     *
     * @param rowNames names of the rows in the dataset
     * @param rowDescriptions descriptions of the rows in the dataset
     * @param columnNames names of the columns in the datset
     * @param values the dataset
     * @return the statml Data object
     */
    public static Data createMicroArrayData(
        String[] rowNames, String[] rowDescriptions, String[] columnNames, double[][] values)
    {
        Data data = new Data();

        // There are always four slots, with slot 2 left null when there are no descriptions. This
        // keeps the length at least 4, which extractMicroArrayData requires.
        List[] lists = new List[4];

        // List for the data matrix
        List dataList = new List();
        dataList.setName(DATA_KEY);

        Array[] arrays = new Array[1];
            
        Array array = new Array();
        array.setName(DATA_KEY);

        // Set the dimensions
        int numRows = rowNames.length;
        int numColumns = columnNames.length;
        // The dimensions are written as "rows,columns", e.g. 3 rows and 2 columns give "3,2".
        // extractAndValidateDimensions parses this back.
        String dimensions = numRows + "," + numColumns;
        array.setDimensions(dimensions);
        
        // Set the type
        array.setType("double");
        
        // Set the array values
        byte[] bytes = doubleArrayToBytes(values);
        // The values are stored row by row, 8 big-endian bytes per double, so a 3x2 matrix encodes
        // 48 bytes.
        array.setBase64Value(Base64.encodeBytes(bytes));
        
        // Add the array to the list, and the list the the data object
        arrays[0] = array;
        dataList.setArray(arrays);
        lists[0] = dataList;
        data.setList(lists);
        
        // Now create lists for the names
        // Row names
        List rowNameList = createStringList(rowNames, MARKER_NAMES_KEY);
        lists[1] = rowNameList;  
        
        // Row descriptions
        List rowDescriptionList = (null == rowDescriptions) ? null : createStringList(rowDescriptions, MARKER_DESCRIPTIONS_KEY);
        // A null entry is skipped when the object is read back, so the holder gets null
        // descriptions.
        lists[2] = rowDescriptionList;         
        
        // Column names
        List columnNameList = createStringList(columnNames, SAMPLE_NAMES_KEY);
        lists[3] = columnNameList;         
        
        return data;
    }
    
    /**
     * Utiliy method to create list of string.
     * 
     * @param names the array of strings
     * @param listName the name of the list
     * @return the list
     */
    private static List createStringList(String[] names, String listName)
    {
        List list = new List();
        list.setName(listName);
        Scalar[] scalars = new Scalar[names.length];
        for (int i = 0; i < names.length; i++)
        {
            scalars[i] = new Scalar();
            // Every scalar carries the list's name rather than an index, so order within the array
            // is the only link to a row or column.
            scalars[i].setName(listName);
            scalars[i].setType("string");
            scalars[i].setValue(names[i]);          
        }
        list.setScalar(scalars);
        return list;
    }
    
    /**
     * Converts a double array to a byte array
     * 
     * @param doubles the double array to convert
     * @return the byte array, or null if input was null or empty
     */
    public static byte[] doubleArrayToBytes(double[][] doubles)
    {
        byte[] bytes = null;
        if ((null != doubles) && (0 != doubles.length))
        {
            int numRows = doubles.length;
            // The column count comes from the first row. A shorter later row throws
            // ArrayIndexOutOfBoundsException, and extra values in a longer row are dropped.
            int numColumns = doubles[0].length;
            
            // Convert double array to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try
            {
                for (int i = 0; i < numRows; i++)
                {
                    for (int j = 0; j < numColumns; j++)
                    {
                        dos.writeDouble(doubles[i][j]);
                    }
                }
            }
            catch (IOException e)
            {
                // Should never happen
                e.printStackTrace(System.err);
                // ByteArrayOutputStream grows in memory, so the IOException is not expected. It is
                // rethrown unchecked to keep the signature free of it.
                throw new RuntimeException("Error converting double array to byte array: " + e);
            }
            bytes = bos.toByteArray();
        }
        return bytes;
    }
    
    /**
     * Converts a byte array to a double array
     * 
     * @param bytes the bytes to be converted
     * @param numRows the number of rows described by the byte array
     * @param numColumns the number of columns described by the byte array
     * @return the corresponding double array (or null if the input byte array is null)
     */
    public static double[][] bytesToDoubleArray(byte[] bytes, int numRows, int numColumns)
    {
        double[][] doubles = null;
        
        // A null result makes the MicroArrayHolder constructor reject the values as null or empty.
        if (null == bytes) return doubles;
        
        if ((numRows < 0) || (numColumns < 0))
        {
            throw new IllegalArgumentException("Number of rows and columns must not be negative");
        }
        // Long arithmetic avoids int overflow, e.g. 50000 x 50000 x 8 = 20,000,000,000 bytes.
        // Surplus trailing bytes are accepted and ignored.
        if ((long) numRows * (long) numColumns * 8L > bytes.length)
        {
            throw new IllegalArgumentException("Number of rows and columns inconsistent with byte array");
        }
        
        doubles = new double[numRows][numColumns];
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bis);
        
        try
        {
            for (int i = 0; i < numRows; i++)
            {
                for (int j = 0; j < numColumns; j++)
                {
                    doubles[i][j] = dis.readDouble();
                }
            }        
        }
        catch (EOFException e)
        {
            // The size check above means end of stream should not be reached here.
            e.printStackTrace(System.err);
            throw new IllegalArgumentException("Number of rows and columns inconsistent with byte array: " + e);
        }
        catch (IOException e)
        {
            e.printStackTrace(System.err);
            throw new IllegalArgumentException("Error converting byte array to doubles array: " + e);
        }
        
        return doubles;
    }
    
    /**
     * Creates a Statml data object from a MicroArrayHolder object
     * @param holder the micro array holder
     * @return the statml Data object
     */
    public static Data createMicroArrayData(MicroArrayHolder holder)
    {
        return createMicroArrayData(holder.getRowNames(), holder.getRowDescriptions(), 
            holder.getColumnNames(), holder.getValues());
    }
    
    /**
     * Converts a Statml data object into a MicroArrayHolder object.
     * 
     * @param data the data
     * @return the micro array holder
     */
    public static MicroArrayHolder extractMicroArrayData(Data data)
    {
        List[] lists = data.getList();
        // Lists are matched by name, not position. Unknown names are ignored, and a repeated name
        // keeps the last one.
        if (lists.length < 4)
        {
        	throw new IllegalArgumentException("Malformed data object.  Should have at least four entries in List");
        }
        double[][] values = null;
        String[] rowNames = null;
        String[] rowDescriptions = null;
        String[] columnNames = null;

        for (List list : lists)
        {
        	if (null != list)
        	{
        		if (DATA_KEY.equals(list.getName()))
        		{
        			values = extractValues(list);
        		}
        		else if (MARKER_NAMES_KEY.equals(list.getName()))
        		{
        			rowNames = extractStringList(list, MARKER_NAMES_KEY);
        		}
        		else if (MARKER_DESCRIPTIONS_KEY.equals(list.getName()))
        		{
        			rowDescriptions = extractStringList(list, MARKER_DESCRIPTIONS_KEY);
        		}
        		else if (SAMPLE_NAMES_KEY.equals(list.getName()))
        		{
        			columnNames = extractStringList(list, SAMPLE_NAMES_KEY);
        		}
        	}
        }
        
        // A missing data, markerNames or sampleNames list leaves null here, which the constructor
        // rejects. Missing descriptions are allowed.
        MicroArrayHolder holder = new MicroArrayHolder(rowNames, rowDescriptions, columnNames, values);
        return holder;
    }

	private static String[] extractStringList(List list, String listName) 
	{
		if (null == list)
		{
            throw new IllegalArgumentException("Malformed data object. " + listName + " must not be null");					
		}
		Scalar[] scalars = list.getScalar();
		if ((null == scalars) || (0 == scalars.length))
		{
            throw new IllegalArgumentException("Malformed data object. " + listName + " must not be null or empty");					
		}
		String[] names = new String[scalars.length];
		for (int i = 0; i < names.length; i++)
		{
			// Every scalar must be typed "string"; a single mismatch rejects the whole list.
			if (!"string".equals(scalars[i].getType()))
			{
	            throw new IllegalArgumentException("Malformed data object.  must be of type string");
			}
			names[i] = scalars[i].getValue();
		}
		
		return names;
	}

	private static double[][] extractValues(List list) 
	{
		Array dataArray = extractAndValidateDataArray(list);
		int[] dimensionArray = extractAndValidateDimensions(dataArray);
		int numRows = dimensionArray[0];
		int numColumns = dimensionArray[1];
		
		if (!"double".equals(dataArray.getType()))
		{
            throw new IllegalArgumentException("Malformed data object.  Data array type is invalid, must be java.lang.Double");
		}
		
		// The values are stored as a Base64 encoded byte array
		String encodedString = dataArray.getBase64Value();
		// The bytes are decoded using the dimensions parsed above, not the stored byte count.
		byte[] bytes = Base64.decode(encodedString);
		double[][] doubles = bytesToDoubleArray(bytes, numRows, numColumns);
		return doubles;
	}

	private static int[] extractAndValidateDimensions(Array dataArray)
	{
		String dimensions = dataArray.getDimensions();
			if ((null == dimensions) || (0 == dimensions.length()))
			{
				throw new IllegalArgumentException("Malformed data object.  Data array dimensions are missing");					
			}
			// StringTokenizer skips empty tokens, so "3,,2" yields two dimensions. Tokens are not
			// trimmed, so "3, 2" makes parseInt throw NumberFormatException.
			StringTokenizer strTok = new StringTokenizer(dimensions, ",");
			int[] dimensionArray = new int[strTok.countTokens()];
			int index = 0;
			while (strTok.hasMoreTokens())
			{
				String token = strTok.nextToken();
				dimensionArray[index] = Integer.parseInt(token);
				index++;
			}
			// Only the first two dimensions are used; any further ones are accepted and ignored.
			if (dimensionArray.length < 2)
			{
				throw new IllegalArgumentException("Malformed data object.  Data array dimensions are invalid.  Must have at least two dimensions");					
			}
		return dimensionArray;
	}

	private static Array extractAndValidateDataArray(List list)
	{
		if (null == list)
		{
			throw new IllegalArgumentException("Malformed data object.  Data list must not be null.");		
		}
		Array[] arrays = list.getArray();
		if ((null == arrays) || (0 == arrays.length))
			{
				throw new IllegalArgumentException("Malformed data object.  Data array entry must not be null.");					
			}
	    Array dataArray = null;
	    // If several arrays are named "data", the last one wins.
	    for (Array array : arrays)
	    {
	    	if (DATA_KEY.equals(array.getName()))
	    	{
	    		dataArray = array;
	    	}
	    }
	    if (null == dataArray)
        {
            throw new IllegalArgumentException("Malformed data object.  Data array was missing.");
        }
		return dataArray;
	}
}
