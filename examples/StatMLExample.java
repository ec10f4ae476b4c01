/*
 * Shows two StatML round trips. A 2x2 named Matrix and a two-item list are serialized together,
 * the XML is printed, then parsed back and each value is unwrapped and printed. A gene-by-sample
 * microarray is then turned into a StatML Data object and back, so its names and values can be
 * compared with the input.
 */
import edu.duke.cabig.javar.data.Matrix;
import edu.duke.cabig.javar.data.NamedObject;
import edu.duke.cabig.javar.io.StatMLSerializer;
import edu.duke.cabig.rproteomics.model.statml.Data;

import java.util.ArrayList;
import java.util.Arrays;

import org.bradabex.cabig.util.MicroArrayHolder;
import org.bradabex.cabig.util.StatmlMicroArrayUtility;

/**
 * Writes a named Matrix and a list as StatML, reads them back, then turns a
 * microarray into StatML Data and back.
 */
public class StatMLExample
{
    public static void main(String[] args)
        throws Exception
    {
        Matrix matrix = new Matrix();
        matrix.setData(new double[][] {{1.5, 2.5}, {3.5, 4.5}});
        matrix.setRowNames(new String[] {"r1", "r2"});
        matrix.setColNames(new String[] {"c1", "c2"});
        ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(new Object[] {"a", Integer.valueOf(2)}));

        StatMLSerializer serializer = new StatMLSerializer();
        // Names and values are parallel arrays: "m" labels the matrix at index 0 and "l" labels
        // the list at index 1.
        String xml = serializer.serialize(new String[] {"m", "l"}, new Object[] {matrix, list});
        System.out.println(xml);

        Object[] objs = serializer.deserialize(xml);
        // The casts expect deserialize to return the values in the order they were written, each
        // wrapped in a NamedObject. getData needs a cast to double[][] because Matrix stores its
        // data as Object.
        Matrix m = (Matrix) ((NamedObject) objs[0]).getValue();
        System.out.println("m = " + Arrays.deepToString((double[][]) m.getData())
            + " rows " + Arrays.toString(m.getRowNames()) + " cols " + Arrays.toString(m.getColNames()));
        System.out.println("l = " + ((NamedObject) objs[1]).getValue());

        // Each row of values lines up with a row name and each column with a column name, so here
        // there are 2 genes by 3 samples.
        MicroArrayHolder holder = new MicroArrayHolder(new String[] {"gene1", "gene2"}, null,
            new String[] {"sample1", "sample2", "sample3"}, new double[][] {{0.1, 0.2, 0.3}, {1.1, 1.2, 1.3}});
        Data data = StatmlMicroArrayUtility.createMicroArrayData(holder);
        MicroArrayHolder back = StatmlMicroArrayUtility.extractMicroArrayData(data);
        System.out.println("microarray rows " + Arrays.toString(back.getRowNames())
            + " columns " + Arrays.toString(back.getColumnNames()) + " values " + Arrays.deepToString(back.getValues()));
    }
}
