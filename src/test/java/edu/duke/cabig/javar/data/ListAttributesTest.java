/*
 * Checks that ListAttributes keeps one entry per attribute name: setting a name again replaces its
 * entry, and setting it to null removes that entry.
 */
package edu.duke.cabig.javar.data;

import junit.framework.TestCase;

/**
 * Testcases for the ListAttributes class
 */
public class ListAttributesTest
    extends TestCase
{
    public void testSetReplacesAndNullRemovesOneAttributePerName()
    {
        ListAttributes attributes = new ListAttributes();
        String[] names = new String[] {"b"};
        attributes.setNames(new String[] {"a"});
        attributes.setNames(names);
        attributes.setRowNames(new String[] {"r"});
        attributes.setDataFrame(true);
        assertEquals(3, attributes.size());
        // assertSame proves the second array itself is stored, not the first one or a copy.
        assertSame(names, ((NamedObject) attributes.get(attributes.indexOfAttribute(ListAttributes.NAMES_SYMBOL))).getValue());

        attributes.setRowNames(null);
        assertEquals(2, attributes.size());
        assertEquals(-1, attributes.indexOfAttribute(ListAttributes.ROW_NAMES_SYMBOL));
        // Once row names are removed, the data frame flag is expected at index 1.
        assertEquals(1, attributes.indexOfAttribute(ListAttributes.IS_DATA_FRAME_SYMBOL));
    }
}
