package edu.duke.cabig.rproteomics.model.statml;

/**
 * A named StatML array: its type, its comma separated dimensions and its
 * values encoded as Base64.
 */
public class Array
{
    private String name;
    private String dimensions;
    private String type;
    private String base64Value;

    /**
     * @return the name of the array
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the array
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the dimensions, separated by commas
     */
    public String getDimensions()
    {
        return dimensions;
    }

    /**
     * @param dimensions the dimensions, separated by commas
     */
    public void setDimensions(String dimensions)
    {
        this.dimensions = dimensions;
    }

    /**
     * @return the StatML type of the values
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the StatML type of the values
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the values encoded as Base64
     */
    public String getBase64Value()
    {
        return base64Value;
    }

    /**
     * @param base64Value the values encoded as Base64
     */
    public void setBase64Value(String base64Value)
    {
        this.base64Value = base64Value;
    }
}
