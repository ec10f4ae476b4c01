package org.bradabex.cabig.util;

/**
 * Framework-independent class to hold capaGrid service micro array object.
 */
public class MicroArrayHolder
{
    private String[] rowNames;
    private String[] rowDescriptions;
    private String[] columnNames;
    private double[][] values;

    /**
     * Constructs a micro array holder object.
     *
     * @param rowNames names of the rows of the matrix
     * @param rowDescriptions description of the rows of the matrix
     * @param columnNames names of the columns of the matrix
     * @param values the individual values
     */
    public MicroArrayHolder(String[] rowNames, String[] rowDescriptions, String[] columnNames, double[][] values)
    {
        // The arrays are kept as given, not copied, so later changes by the caller show through
        // the getters and are never re-validated.
        this.rowNames = rowNames;
        this.rowDescriptions = rowDescriptions;
        this.columnNames = columnNames;
        this.values = values;
        validate();
    }

    /**
     * Checks validity of class.
     *
     */
    private void validate()
    {
        // The null and empty checks come first because getRowCount(), getColumnCount() and
        // values[0] below would otherwise dereference null or index an empty array.
        if ((null == rowNames) || (0 == rowNames.length))
        {
            throw new IllegalArgumentException("rowNames must not be null or empty");
        }

        if ((null == columnNames) || (0 == columnNames.length))
        {
            throw new IllegalArgumentException("columnNames must not be null or empty");
        }

        if ((null == values) || (0 == values.length))
        {
            throw new IllegalArgumentException("values must not be null or empty");
        }

        // Descriptions are optional; only their count is checked against the row names.
        if ((null != rowDescriptions) && (getRowCount() != rowDescriptions.length))
        {
            throw new IllegalArgumentException(
                "If rowDescriptions are present, they must have the same length as the rowNames");
        }

        int numValuesRows = values.length;
        int numValuesCols = values[0].length;
        if (numValuesRows != getRowCount())
        {
            throw new IllegalArgumentException("Number of rowNames must be the same as the number of rows in values");
        }
        if (numValuesCols != getColumnCount())
        {
            throw new IllegalArgumentException(
                "Number of columnNames must be the same as the number of columns in values");
        }

        // The checks above compare only the first row's length, so the remaining rows are checked
        // here.
        validateValues();
    }

    /**
     * Makes sure the values array is valid, i.e. it is a rectangular array.
     *
     */
    private void validateValues()
    {
        int numFirstColumns = values[0].length;
        for (int i = 0; i < values.length; i++)
        {
            if (numFirstColumns != values[i].length)
            {
                throw new IllegalArgumentException("Each row in values array must have the same number of columns");
            }
        }
    }

    /**
     * @return the number of rows
     */
    public int getRowCount()
    {
        return rowNames.length;
    }

    /**
     * @return the number of columns
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * @return the column names
     */
    public String[] getColumnNames()
    {
        return columnNames;
    }

    /**
     * @return the row descriptions, possibly null
     */
    public String[] getRowDescriptions()
    {
        return rowDescriptions;
    }

    /**
     * @return the row names
     */
    public String[] getRowNames()
    {
        return rowNames;
    }

    /**
     * @return the values matrix
     */
    public double[][] getValues()
    {
        return values;
    }
    
    public float[][] getValuesAsFloat()
    {
        // This returns a new array on each call, unlike getValues(). Narrowing to float loses
        // precision, and values beyond float range become infinity.
        float[][] floats = new float[getRowCount()][getColumnCount()];
        for (int i = 0; i < getRowCount(); i++)
        {
            for (int j = 0; j < getColumnCount(); j++)
            {
                floats[i][j] = (float) values[i][j];
            }
        }
        return floats;
    }
}
