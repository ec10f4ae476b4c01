/*
 * Tests StatMLSerializer in both directions against exact XML text. A fixed set of names and
 * values must serialize to DOCUMENT character for character, and deserializing DOCUMENT must
 * rebuild the same values. Further cases cover a nested named list, a malformed document that must
 * fail, mapping a list onto a caller's class through a custom XmlMapping, refusing that class once
 * arbitrary classes are disallowed, and the text that main prints.
 */
package edu.duke.cabig.javar.io;

import edu.duke.cabig.javar.data.ListAttributes;
import edu.duke.cabig.javar.data.Matrix;
import edu.duke.cabig.javar.data.NamedObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

import org.xml.sax.Attributes;

/**
 * Testcases for writing and reading StatML documents with StatMLSerializer
 */
public class StatMLSerializerTest
    extends TestCase
{
    /**
     * DOCUMENT is the expected output of serialize(names, createValues()) and the input to
     * deserialize. Row names "a,b" and "c~d" become "a~,b,c~~d": a tilde escapes each comma and
     * each tilde inside a name, so a bare comma only separates names. "<e" is written XML-escaped.
     * The unnamed list has no name attribute, and its ListAttributes becomes an attributes
     * element.
     */
    private static final String DOCUMENT = "<statml>"
        + "<scalar name=\"x\" type=\"integer\">5</scalar>"
        + "<scalar name=\"b\" type=\"byte\">7</scalar>"
        + "<array name=\"m\" type=\"integer\" dimensions=\"2,2\" rowNames=\"a~,b,c~~d\" colNames=\"&lt;e,f\">"
        + "AAAAAQAAAAIAAAADAAAABA==</array>"
        + "<list length=\"2\"><attributes length=\"1\">"
        + "<array name=\"names\" type=\"string\" dimensions=\"2\">AHAAAABxAAA=</array></attributes>"
        + "<scalar type=\"string\">u</scalar><scalar type=\"string\">v</scalar></list>"
        + "</statml>";

    /**
     * A class with a field of its own superclass, to be mapped from a list.
     */
    public static class Base
    {
        /**
         * Declared on the superclass so the test can check that inherited fields also come back.
         */
        int count;
    }

    /**
     * A class of the caller's own, to be mapped from a list.
     */
    public static class Sample
        extends Base
    {
        double ratio;
        String label;
        int[] values;
        ArrayList items;
    }

    /**
     * Paired with createValues() by position; the null entry makes the list unnamed, so it is
     * written without a name and read back as a bare ArrayList rather than a NamedObject.
     */
    private String[] names = new String[] {"x", "b", "m", null};

    private Object[] createValues()
    {
        Matrix matrix = new Matrix();
        matrix.setData(new int[][] {{1, 2}, {3, 4}});
        matrix.setRowNames(new String[] {"a,b", "c~d"});
        matrix.setColNames(new String[] {"<e", "f"});
        ListAttributes attributes = new ListAttributes();
        attributes.setNames(new String[] {"p", "q"});
        // The ListAttributes comes first and is written as an attributes element, so the list's
        // length is 2, counting only "u" and "v".
        ArrayList list = new ArrayList(Arrays.asList(new Object[] {attributes, "u", "v"}));
        return new Object[] {Integer.valueOf(5), Byte.valueOf((byte) 7), matrix, list};
    }

    public void testWritesScalarsMatrixWithDimNamesAndListWithAttributes()
        throws Exception
    {
        // The comparison is on the exact string, so attribute order and escaping both matter.
        assertEquals(DOCUMENT, new StatMLSerializer().serialize(names, createValues()));
    }

    public void testReadsWrittenDocumentBackAndRefusesMalformedOne()
        throws Exception
    {
        Object[] objs = new StatMLSerializer().deserialize(DOCUMENT);
        assertEquals(4, objs.length);
        assertEquals("x", ((NamedObject) objs[0]).getName());
        assertEquals(Integer.valueOf(5), ((NamedObject) objs[0]).getValue());
        assertEquals(Byte.valueOf((byte) 7), ((NamedObject) objs[1]).getValue());
        Matrix matrix = (Matrix) ((NamedObject) objs[2]).getValue();
        assertTrue(Arrays.deepEquals(new int[][] {{1, 2}, {3, 4}}, (int[][]) matrix.getData()));
        assertTrue(Arrays.equals(new String[] {"a,b", "c~d"}, matrix.getRowNames()));
        assertTrue(Arrays.equals(new String[] {"<e", "f"}, matrix.getColNames()));
        ArrayList list = (ArrayList) objs[3];
        // subList(1, 3) skips index 0, where deserialize puts the ListAttributes back.
        assertEquals(Arrays.asList(new Object[] {"u", "v"}), list.subList(1, 3));
        NamedObject names = (NamedObject) ((ListAttributes) list.get(0)).get(0);
        assertEquals(ListAttributes.NAMES_SYMBOL, names.getName());
        assertTrue(Arrays.equals(new String[] {"p", "q"}, (String[]) names.getValue()));

        // The inner list is named "value"; it must still come back as a NamedObject with that
        // name, holding an ArrayList.
        objs = new StatMLSerializer().deserialize("<statml><list name=\"a\" length=\"1\">"
            + "<list name=\"value\" length=\"1\"><scalar type=\"integer\">1</scalar></list></list></statml>");
        NamedObject outer = (NamedObject) objs[0];
        NamedObject inner = (NamedObject) ((ArrayList) outer.getValue()).get(0);
        assertEquals("value", inner.getName());
        assertEquals(Arrays.asList(new Object[] {Integer.valueOf(1)}), inner.getValue());

        try
        {
            // The scalar element is never closed, so parsing must fail.
            new StatMLSerializer().deserialize("<statml><scalar type=\"integer\">1</statml>");
            fail("did not catch expected exception");
        }
        catch (StatMLSerializationException e)
        {
            assertTrue(true);
        }
    }

    public void testMapsListOntoCallerClassAndRefusesArbitraryClasses()
        throws Exception
    {
        Sample sample = new Sample();
        sample.count = 3;
        sample.ratio = 0.5;
        sample.label = "s";
        sample.values = new int[] {1, 2};
        sample.items = new ArrayList(Arrays.asList(new Object[] {"i", "j"}));
        StatMLSerializer serializer = new StatMLSerializer();
        String xml = serializer.serialize(new String[] {null}, new Object[] {sample});

        // Returns Sample only when context is null and hands every other call to the default
        // mapping, so the items field still comes back as an ArrayList.
        serializer.setXmlMapping(new DefaultXmlMapping()
        {
            public Class getClassForList(String elementName, Attributes attributes, SAXContext context)
                throws StatMLSerializationException
            {
                return context == null ? Sample.class : super.getClassForList(elementName, attributes, context);
            }
        });
        Sample read = (Sample) serializer.deserialize(xml)[0];
        assertEquals(3, read.count);
        assertEquals(0.5, read.ratio, 0.0);
        assertEquals("s", read.label);
        assertTrue(Arrays.equals(sample.values, read.values));
        assertEquals(sample.items, read.items);

        // The same serialize call succeeded above; with arbitrary classes disallowed it must now
        // throw.
        serializer.setArbitraryClassesAllowed(false);
        try
        {
            serializer.serialize(new String[] {null}, new Object[] {sample});
            fail("did not catch expected exception");
        }
        catch (StatMLSerializationException e)
        {
            assertTrue(true);
        }
    }

    public void testMainPrintsIntegerArrayDocument()
        throws Throwable
    {
        // Redirects System.out to capture what main prints; the finally block restores it even if
        // main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos, true));
        try
        {
            StatMLSerializer.main(new String[0]);
        }
        finally
        {
            System.setOut(stdout);
        }
        // Expects one unnamed integer array of ten elements; trim drops the trailing line
        // separator.
        assertEquals("<statml><array type=\"integer\" dimensions=\"10\">"
            + "AAAAAQAAAAIAAAADAAAABAAAAAUAAAAGAAAABwAAAAgAAAAJAAAACg==</array></statml>", bos.toString().trim());
    }
}
