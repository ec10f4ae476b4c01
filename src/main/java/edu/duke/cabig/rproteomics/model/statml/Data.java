package edu.duke.cabig.rproteomics.model.statml;

/**
 * A StatML data document: the lists it holds.
 */
public class Data
{
    private List[] list;

    /**
     * @return the lists of the document
     */
    public List[] getList()
    {
        return list;
    }

    /**
     * @param list the lists of the document
     */
    public void setList(List[] list)
    {
        this.list = list;
    }
}
