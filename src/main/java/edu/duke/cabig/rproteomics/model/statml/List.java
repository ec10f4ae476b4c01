package edu.duke.cabig.rproteomics.model.statml;

/**
 * A named StatML list holding arrays and scalars.
 */
public class List
{
    private String name;
    private Array[] array;
    private Scalar[] scalar;

    /**
     * @return the name of the list
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the list
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the arrays of the list
     */
    public Array[] getArray()
    {
        return array;
    }

    /**
     * @param array the arrays of the list
     */
    public void setArray(Array[] array)
    {
        this.array = array;
    }

    /**
     * @return the scalars of the list
     */
    public Scalar[] getScalar()
    {
        return scalar;
    }

    /**
     * @param scalar the scalars of the list
     */
    public void setScalar(Scalar[] scalar)
    {
        this.scalar = scalar;
    }
}
