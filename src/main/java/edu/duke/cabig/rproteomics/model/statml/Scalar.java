package edu.duke.cabig.rproteomics.model.statml;

/**
 * A named StatML scalar: its type and its value as text.
 */
public class Scalar
{
    private String name;
    private String type;
    private String value;

    /**
     * @return the name of the scalar
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name of the scalar
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the StatML type of the value
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the StatML type of the value
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the value as text
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @param value the value as text
     */
    public void setValue(String value)
    {
        this.value = value;
    }
}
