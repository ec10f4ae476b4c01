/*
 * Builds one valid two-row, three-column holder as a fixture, checks that its getters and counts
 * report that fixture, and then passes bad argument sets to the constructor to see each one
 * rejected with IllegalArgumentException. JUnit 3 makes a new instance for each test method, so
 * every test gets freshly built arrays and a fresh holder.
 */
package org.bradabex.cabig.util;

import junit.framework.TestCase;

/**
 * Testcases for the MicroArrayHolder class
 */
public class MicroArrayHolderTest
    extends TestCase
{
    private String[] rowNames = new String[] {"row0", "row1"};
    /**
     * Field initializers run in declaration order, so rowNames must be declared above this line;
     * the value is 2.
     */
    private int numRows = rowNames.length;
    private String[] rowDescriptions = new String[] {"row0 description", "row1 description"};
    private String[] columnNames = new String[] {"col0", "col1", "col2"};
    private int numColumns = columnNames.length;
    private double[][] values = new double[][] {{0.0, .1, .2}, {1.0, 1.1, 1.2}};
    /**
     * If the fixture arrays above stop agreeing in size, this constructor throws while the test
     * instance is built, and every test in the class errors instead of running.
     */
    private MicroArrayHolder holder = new MicroArrayHolder(rowNames, rowDescriptions, columnNames, values);

    /**
     * @see org.bradabex.cabig.util.MicroArrayHolder#MicroArrayHolder(String[], String[], String[], double[][])
     */
    public void testMicroArrayHolder()
    {
        assertNotNull(holder);
        assertNotNull(holder.getRowNames());
        assertNotNull(holder.getRowDescriptions());
        assertNotNull(holder.getColumnNames());
    }

    /**
     * @see org.bradabex.cabig.util.MicroArrayHolder#getRowCount()
     */
    public void testGetRowCount()
    {
        assertEquals(numRows, holder.getRowCount());
    }

    /**
     * @see org.bradabex.cabig.util.MicroArrayHolder#getColumnCount()
     */
    public void testGetColumnCount()
    {
        assertEquals(numColumns, holder.getColumnCount());
    }

    /**
     * @see org.bradabex.cabig.util.MicroArrayHolder#getValues()
     */
    public void testGetValues()
    {
        double[][] holderValues = holder.getValues();
        assertNotNull(holderValues);
        assertEquals(numRows, holderValues.length);
        assertEquals(numColumns, holderValues[0].length);
        assertEquals(numColumns, holderValues[1].length);
        // A delta of 0.0 demands exact equality, which holds because getValues returns the same
        // array the fixture passed in.
        assertEquals(values[1][2], holderValues[1][2], 0.0);
    }
    
    /**
     * @see org.bradabex.cabig.util.MicroArrayHolder#getValuesAsFloat()
     */
    public void testGetValuesAsFloat()
    {
        float[][] floats = holder.getValuesAsFloat();
        assertNotNull(floats);
        assertEquals(numRows, floats.length);
        
        for (int i = 0; i < numRows; i++)
        {
            assertEquals(numColumns, floats[i].length);
            for (int j = 0; j < numColumns; j++)
            {
                // Casting the expected double the same way getValuesAsFloat does makes an exact
                // comparison possible; for example, 0.1 loses precision as a float, and both sides
                // lose it identically.
                float temp = (float) this.values[i][j];
                assertEquals(Float.valueOf(temp), Float.valueOf(floats[i][j]));
            }
        }
    }    

    /**
     * Convenience method to catch expected exception
     *
     * @param _rowNames
     * @param _rowDescriptions
     * @param _columnNames
     * @param _values
     */
    private void catchExpectedConstructorException(String[] _rowNames, String[] _rowDescriptions, String[] _columnNames,
        double[][] _values)
    {
        try
        {
            new MicroArrayHolder(_rowNames, _rowDescriptions, _columnNames, _values);
            // fail throws AssertionFailedError, which is not an IllegalArgumentException, so it
            // escapes the catch below and fails the test.
            fail("did not catch expected exception");
        }
        catch (IllegalArgumentException e)
        {
            assertTrue(true);
        }
    }

    /**
     * Tests constructor handles null rowNames
     *
     */
    public void testNullRowNames()
    {
        catchExpectedConstructorException(null, rowDescriptions, columnNames, values);
    }

    /**
     * Tests constructor handles empty rowNames
     *
     */
    public void testEmptyRowNames()
    {
        String[] badRowNames = new String[]{};
        // An empty array trips the first check in validate, the same as null does.
        catchExpectedConstructorException(badRowNames, rowDescriptions, columnNames, values);
    }

    /**
     * Tests constructor handles bad number of column names
     *
     */
    public void testBadNumColumnNames()
    {
        // Two names against three columns in values passes the row checks and fails the
        // column-count comparison.
        String[] badColumnNames = new String[] {"col0", "col1"};
        catchExpectedConstructorException(rowNames, rowDescriptions, badColumnNames, values);
    }

    /**
     * Tests constructor handles bad number of row descriptions
     *
     */
    public void testBadNumRowDescriptions()
    {
        // One description against two row names breaks the rule that descriptions, when present,
        // match the row count.
        String[] badRowDescriptions = new String[] {"desc0"};
        catchExpectedConstructorException(rowNames, badRowDescriptions, columnNames, values);
    }

    /**
     * Tests constructor handles null values
     *
     */
    public void testNullValues()
    {
        catchExpectedConstructorException(rowNames, rowDescriptions, columnNames, (double[][]) null);
    }

    /**
     * Tests constructor handles bad number columns in values
     *
     */
    public void testBadValues()
    {
        // The first row still has 3 entries, which matches columnNames, so the size checks pass
        // and only validateValues catches the shorter second row.
        double[][] badValues = new double[][] {{0.0, .1, .2}, {1.0, 1.1}};
        catchExpectedConstructorException(rowNames, rowDescriptions, columnNames, badValues);
    }
}
