/*
 * Holds a data value with optional row and column labels. Nothing checks that the label counts
 * match the data's shape, and callers must cast data themselves.
 */
package edu.duke.cabig.javar.data;

public class Matrix {

	private Object data;
	private String[] rowNames;
	private String[] colNames;

	public Matrix() {
		super();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String[] getRowNames() {
		return rowNames;
	}

	public void setRowNames(String[] rowNames) {
		this.rowNames = rowNames;
	}

	public String[] getColNames() {
		return colNames;
	}

	public void setColNames(String[] colNames) {
		this.colNames = colNames;
	}
}
