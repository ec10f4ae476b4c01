/*
 * Round-trips microarray data through StatmlMicroArrayUtility and compares what comes back element
 * by element. One path builds a Data object from arrays or from a holder and extracts it into a
 * new holder. Another turns doubles into bytes and back, once directly and once through a Base64
 * encode and decode. The last test gives a byte array dimensions it is too short for.
 */
package org.bradabex.cabig.util;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import edu.duke.cabig.rproteomics.model.statml.Data;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Test JUnits for StatmlMicroArrayUtility
 */
public class StatmlMicroArrayUtilityTest
    extends TestCase
{
    private String[] rowNames = new String[] {"row0", "row1"};
    private int numRows = rowNames.length;
    private String[] rowDescriptions = new String[] {"row0 description", "row1 description"};
    private String[] columnNames = new String[] {"col0", "col1", "col2"};
    private int numColumns = columnNames.length;
    private double[][] values = new double[][] {{0.0, .1, .2}, {1.0, 1.1, 1.2}};
    private MicroArrayHolder holder = new MicroArrayHolder(rowNames, rowDescriptions, columnNames, values);
    
    /**
     * @see org.bradabex.cabig.util.StatmlMicroArrayUtility#createMicroArrayData(String[], String[], String[], double[][])
     */
    public void testCreateMicroArrayData()
    {
        // The Data produced here has four lists, which meets the minimum that
        // extractMicroArrayData requires.
        Data data = StatmlMicroArrayUtility.createMicroArrayData(rowNames, rowDescriptions, columnNames, values);
        validateData(data);
    }
    
    /**
     * Shared by both creation tests, this turns Data back into a holder and checks every name,
     * description and value against the fixture.
     */
    private void validateData(Data data)
    {
        assertNotNull(data);

        // Extract the data object back into a holder and verify all elements
        MicroArrayHolder holder = StatmlMicroArrayUtility.extractMicroArrayData(data);
        assertNotNull(holder);
        // The counts come from the lengths of the name arrays, so these checks also confirm that
        // the names survived extraction.
        assertEquals(numRows, holder.getRowCount());
        assertEquals(numColumns, holder.getColumnCount());
        String[] rNames = holder.getRowNames();
        assertNotNull(rNames);
        assertEquals(numRows, rNames.length);
        for (int i = 0; i < numRows; i++)
        {
        	assertEquals(rowNames[i], rNames[i]);
        }
        String[] rDescriptions = holder.getRowDescriptions();
        assertNotNull(rDescriptions);
        assertEquals(numRows, rDescriptions.length);
        for (int i = 0; i < numRows; i++)
        {
        	assertEquals(rowDescriptions[i], rDescriptions[i]);
        }
        String[] cNames = holder.getColumnNames();
        assertNotNull(cNames);
        assertEquals(numColumns, cNames.length);
        for (int j = 0; j < numColumns; j++)
        {
        	assertEquals(columnNames[j], cNames[j]);
        }
        double[][] doubles = holder.getValues();
        assertNotNull(doubles);
        assertEquals(numRows, doubles.length);
        assertEquals(numColumns, doubles[0].length);
        for (int i = 0; i < numRows; i++)
        {
        	for (int j = 0; j < numColumns; j++)
        	{
        		// Boxed Double equality is exact, and writeDouble and readDouble keep every bit,
        		// so no tolerance is needed.
        		assertEquals(Double.valueOf(values[i][j]), Double.valueOf(doubles[i][j]));
        	}
        }
    }
    
    /**
     * @see org.bradabex.cabig.util.StatmlMicroArrayUtility#createMicroArrayData(org.bradabex.cabig.util.MicroArrayHolder)
     */
    public void testCreateMicroArrayDataMicroArrayHolder()
    {
    	Data data = StatmlMicroArrayUtility.createMicroArrayData(holder);
        validateData(data);
   }
    
    /**
     * A holder without row descriptions turns into Data and back
     */
    public void testCreateMicroArrayDataWithoutRowDescriptions()
    {
        // With null descriptions the creator leaves the descriptions slot in the list array null,
        // and extraction skips null lists, so the field stays null.
        Data data = StatmlMicroArrayUtility.createMicroArrayData(
            new MicroArrayHolder(rowNames, null, columnNames, values));
        MicroArrayHolder extracted = StatmlMicroArrayUtility.extractMicroArrayData(data);
        assertNull(extracted.getRowDescriptions());
        assertTrue(Arrays.equals(rowNames, extracted.getRowNames()));
        assertTrue(Arrays.equals(columnNames, extracted.getColumnNames()));
        // deepEquals compares the nested double arrays element by element instead of comparing the
        // row references.
        assertTrue(Arrays.deepEquals(values, extracted.getValues()));
    }
    
    public void testDoubleArrayToBytes()
    {
        // The fixture has 2 × 3 values at 8 bytes each, so this gives 48 bytes written in
        // row-major order.
        byte[] bytes = StatmlMicroArrayUtility.doubleArrayToBytes(values);
        assertNotNull(bytes);

        // Convert back to doubles

        double[][] doubles = StatmlMicroArrayUtility.bytesToDoubleArray(bytes, numRows, numColumns);
        assertNotNull(doubles);
        assertEquals(numRows, doubles.length);
        assertEquals(numColumns, doubles[0].length);
        assertEquals(numColumns, doubles[1].length);

        for (int i = 0; i < numRows; i++)
        {
        	for (int j = 0; j < numColumns; j++)
        	{
        		assertEquals(Double.valueOf(values[i][j]), Double.valueOf(doubles[i][j]));
        	}
        }			
    }  

    public void testEncodingDecoding()
    {
        // This test uses a Base64 class separate from the one the utility uses, and checks that
        // the 48 bytes still decode to the same doubles after an encode and decode.
        byte[] bytes = StatmlMicroArrayUtility.doubleArrayToBytes(values);
        assertNotNull(bytes);
        
        // Encode, decode and convert back to doubles
        String encoded = Base64.encode(bytes);
        byte[] decodedBytes = Base64.decode(encoded);
        
        double[][] doubles = StatmlMicroArrayUtility.bytesToDoubleArray(decodedBytes, numRows, numColumns);
        assertNotNull(doubles);
        assertEquals(numRows, doubles.length);
        assertEquals(numColumns, doubles[0].length);
        assertEquals(numColumns, doubles[1].length);

        for (int i = 0; i < numRows; i++)
        {
        	for (int j = 0; j < numColumns; j++)
        	{
        		assertEquals(Double.valueOf(values[i][j]), Double.valueOf(doubles[i][j]));
        	}
        }			
    }

    public void testBadDimensions()
    {
        try
        {
            // Asking for 5 × 3 doubles needs 120 bytes, but only 48 exist, so bytesToDoubleArray
            // throws in its up-front size check before it reads anything.
            byte[] bytes = StatmlMicroArrayUtility.doubleArrayToBytes(values);
            assertNotNull(bytes);
            
                // Convert back to doubles with wrong number of rows
            StatmlMicroArrayUtility.bytesToDoubleArray(bytes, 5, 3);
            // This line is reached only if the size check lets the mismatch through.
            fail("did not catch expected exception");            
        }
        catch(IllegalArgumentException e)
        {
            assertTrue(true);
        }
    }
  
}
