package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.Column;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * The Class STLColumn.
 */
public abstract class STLColumn<C> extends Column<STLDto, C> {

    /** The name of the column. */
    protected String name;

    /** The width of the column in px. */
    protected double width = 100D;

    /**
     * Instantiates a new stl column with custom column width.
     *
     * @param name
     *            the column name
     * @param width
     *            the column width in px
     * @param cell
     *            the cell for this column
     */
    public STLColumn(String name, double width, Cell<C> cell) {
	super(cell);
	this.name = name;
	// The field's initial 100 is always replaced here, so each column keeps exactly the width
	// passed in.
	this.width = width;
    }

    /**
     * Instantiates a new stl column with default column width of 50px.
     *
     * @param name
     *            the column name
     * @param cell
     *            the cell for this column
     */
    public STLColumn(String name, Cell<C> cell) {
	// Defaults to 50px, not the 100 in the field declaration, because that initial value never
	// survives construction.
	this(name, 50D, cell);
    }

    /**
     * Gets the name of the column.
     *
     * @return the column name
     */
    public String getName() {
	return name;
    }

    /**
     * Gets the column width in px.
     *
     * @return the column width
     */
    public double getWidth() {
	return width;
    }

}
