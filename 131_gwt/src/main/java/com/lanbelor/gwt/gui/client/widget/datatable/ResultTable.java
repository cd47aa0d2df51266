package com.lanbelor.gwt.gui.client.widget.datatable;

import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

/**
 * A table of {@code T} rows that is filled with a list: {@link ResultTableImpl} shows the rows,
 * {@link SpiritDataTable} wraps such a table with its empty, failed and loading states.
 */
public interface ResultTable<T> extends IsWidget {

	/**
	 * Returns the live list of rows.
	 */
	List<T> getData();

	/**
	 * Replaces the rows.
	 */
	void setData(List<T> dataList);

	void addData(List<T> dataList);

	void addData(T data);

	void clearData();

	void setRowClickHandler(DataTableRowClickHandler<T> rowClickHandler);

	/**
	 * Marks the row of the given object as the selected one.
	 */
	void setRowVisualSelected(T rowObject);

	/**
	 * Called when a row was clicked, but not when the clicked cell handles click events itself.
	 */
	public interface DataTableRowClickHandler<T> {

		public void onClick(int rowIndex, int columnIndex, T rowObject);
	}
}
