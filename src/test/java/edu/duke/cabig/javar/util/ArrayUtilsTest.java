/*
 * Checks that a two-dimensional string array, empty string included, survives toBase64 and
 * parseArray using dimensions from getArrayDimensions, and that parsing throws EOFException when
 * the data is shorter than the dimensions require.
 */
package edu.duke.cabig.javar.util;

import java.io.EOFException;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Testcases for the ArrayUtils class
 */
public class ArrayUtilsTest
    extends TestCase
{
    public void testStringArrayRoundTripAndShortDataRefused()
        throws Exception
    {
        String[][] strings = new String[][] {{"a", ""}, {"bc", "d"}, {"e", "f"}};
        String base64 = ArrayUtils.toBase64(strings);
        int[] dims = ArrayUtils.getArrayDimensions(strings);
        assertTrue(Arrays.equals(new int[] {3, 2}, dims));
        assertTrue(Arrays.deepEquals(strings, (String[][]) ArrayUtils.parseArray(String.class, dims, base64)));

        try
        {
            // Three ints are requested but only two are encoded.
            ArrayUtils.parseArray(int.class, new int[] {3}, ArrayUtils.toBase64(new int[] {1, 2}));
            fail("did not catch expected exception");
        }
        catch (EOFException e)
        {
            assertTrue(true);
        }
    }
}
