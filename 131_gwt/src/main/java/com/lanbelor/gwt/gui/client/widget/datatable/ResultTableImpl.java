/*
 * Each table owns one ListDataProvider whose list holds the rows. setData, addData and clearData
 * change that list and then call refreshData. refreshData first re-fires the current column sort,
 * so the sort handlers can reorder the list, and only then refreshes the display. Row clicks reach
 * the handler set by setRowClickHandler only if the table was built with addRowClickHandler true.
 */
package com.lanbelor.gwt.gui.client.widget.datatable;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.ProvidesKey;
import com.lanbelor.gwt.gui.client.widget.datatable.resources.ResourcesDataTable;

import java.util.List;

/**
 * A {@link CellTable} showing the rows of a {@link ListDataProvider}, with the columns its
 * subclass creates, as {@link DataTable} does for the data grid.
 */
public abstract class ResultTableImpl<T> extends CellTable<T> implements ResultTable<T> {

	protected boolean tableSortable = false;
	protected ListDataProvider<T> listDataProvider;
	protected DataTableRowClickHandler<T> rowClickHandler;

	public ResultTableImpl(boolean tableSortable, boolean addRowClickHandler) {
		this(tableSortable, addRowClickHandler, null);
	}

	public ResultTableImpl(boolean tableSortable, boolean addRowClickHandler, ProvidesKey<T> keyProvider) {
		// Shows 15 rows per page and uses the shared data table resources. keyProvider is null
		// when the two-argument constructor is used.
		super(15, ResourcesDataTable.INSTANCE, keyProvider);
		this.tableSortable = tableSortable;

		listDataProvider = new ListDataProvider<T>();
		// Binds the provider to this table, so the contents of the provider's list are what the
		// table shows.
		listDataProvider.addDataDisplay(this);

		// Runs during this constructor, before subclass field initializers.
		createColumns(this.tableSortable);

		if (addRowClickHandler) {
			// The preview handler reads rowClickHandler each time it runs. A handler set after
			// construction therefore still takes effect, but only if this registration happened.
			addCellPreviewHandler(new CellPreviewEvent.Handler<T>() {
				@Override
				public void onCellPreview(CellPreviewEvent<T> event) {
					if ("click".equals(event.getNativeEvent().getType())) {
						// A cell that consumes click handles it itself.
						Cell<?> cell = getColumn(event.getColumn()).getCell();
						// A cell whose consumed-events set is null counts as not handling clicks,
						// so the row handler gets the click.
						boolean clickSupport = cell.getConsumedEvents() != null && cell.getConsumedEvents().contains("click");
						if (!clickSupport && rowClickHandler != null) {
							rowClickHandler.onClick(event.getIndex(), event.getColumn(), event.getValue());
						}
					}
				}
			});
		}
	}

	protected abstract void createColumns(boolean tableSortable);

	@Override
	public List<T> getData() {
		return listDataProvider.getList();
	}

	@Override
	public void setData(List<T> dataList) {
		// Clearing and then delegating to addData gives a single sort and refresh for the whole
		// replacement.
		listDataProvider.getList().clear();
		addData(dataList);
	}

	@Override
	public void addData(List<T> dataList) {
		listDataProvider.getList().addAll(dataList);
		refreshData();
	}

	@Override
	public void addData(T data) {
		listDataProvider.getList().add(data);
		refreshData();
	}

	@Override
	public void clearData() {
		listDataProvider.getList().clear();
		refreshData();
	}

	/**
	 * Re-fires the current sort, so the sort handlers order the rows before they are shown.
	 */
	public void refreshData() {
		// Sorting has to come before refresh; in the other order the display would show rows in
		// their old order.
		ColumnSortEvent.fire(this, getColumnSortList());
		listDataProvider.refresh();
	}

	@Override
	public void setRowClickHandler(DataTableRowClickHandler<T> rowClickHandler) {
		this.rowClickHandler = rowClickHandler;
	}

	@Override
	public void setRowVisualSelected(T rowObject) {
		// Nothing happens when no selection model has been set.
		if (getSelectionModel() != null) {
			getSelectionModel().setSelected(rowObject, true);
		}
	}
}
