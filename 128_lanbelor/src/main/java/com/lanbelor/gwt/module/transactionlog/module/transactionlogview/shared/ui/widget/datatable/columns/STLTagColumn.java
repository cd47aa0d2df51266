package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns;

import com.google.gwt.cell.client.Cell;

/**
 * The Class STLTagColumn.
 */
public abstract class STLTagColumn<C> extends STLColumn<C> {

    /** The STL tag of this column. */
    protected String tag;

    /**
     * Instantiates a new stl tag column with custom column width.
     *
     * @param name
     *            the column name
     * @param tag
     *            the STL tag
     * @param width
     *            the column width in px
     * @param cell
     *            the cell for this column
     */
    public STLTagColumn(String name, String tag, double width, Cell<C> cell) {
	super(name, width, cell);
	// The tag is assigned only after the STLColumn constructor returns, so it is still null while
	// that constructor runs.
	this.tag = tag;
    }

    /**
     * Instantiates a new stl tag column with default column width of 50px.
     *
     * @param name
     *            the column name
     * @param tag
     *            the STL tag
     * @param cell
     *            the cell for this column
     */
    public STLTagColumn(String name, String tag, Cell<C> cell) {
	// Uses the same 50px default as the two-argument STLColumn constructor.
	this(name, tag, 50D, cell);
    }

    /**
     * Gets the STL tag.
     *
     * @return the tag
     */
    public String getTag() {
	return tag;
    }

}
