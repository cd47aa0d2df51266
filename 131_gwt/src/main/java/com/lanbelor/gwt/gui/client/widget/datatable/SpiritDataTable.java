package com.lanbelor.gwt.gui.client.widget.datatable;

import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;

import java.util.List;

/**
 * Shows a {@link ResultTable} in a scroll panel: the text or loading indicator in place of an
 * empty table, and the next rows asked for when the user scrolls to the bottom.
 */
public class SpiritDataTable<T> extends Composite implements ResultTable<T> {

	protected static final String TEXT_EMPTY = "Empty";
	protected static final String TEXT_NO_RESULTS_FOUND = "No results found";
	protected static final String TEXT_FAILED = "Query failed";

	protected ResultTable<T> dataTable;
	protected ScrollPanel scrollPanel;
	protected ScrollBottomLoadDataHandler scrollBottomLoadDataHandler;
	protected boolean enableScrollBottomLoad = false;

	public SpiritDataTable(ResultTable<T> dataTable) {
		this.dataTable = dataTable;
		scrollPanel = new ScrollPanel(dataTable.asWidget());
		scrollPanel.setSize("100%", "100%");
		scrollPanel.addScrollHandler(new ScrollHandler() {
			@Override
			public void onScroll(ScrollEvent event) {
				if (enableScrollBottomLoad && scrollBottomLoadDataHandler != null
						&& scrollPanel.getVerticalScrollPosition() > 0
						&& scrollPanel.getVerticalScrollPosition() >= scrollPanel.getMaximumVerticalScrollPosition()) {
					scrollBottomLoadDataHandler.onScrollBottomReached();
				}
			}
		});
		initWidget(scrollPanel);
	}

	/**
	 * The wrapped table, e.g. for a pager.
	 */
	@SuppressWarnings("unchecked")
	public AbstractCellTable<T> getTable() {
		return (AbstractCellTable<T>) dataTable;
	}

	public void setEmptyTableTextEmpty() {
		getTable().setEmptyTableWidget(new Label(TEXT_EMPTY));
	}

	public void setEmptyTableTextNoResults() {
		getTable().setEmptyTableWidget(new Label(TEXT_NO_RESULTS_FOUND));
	}

	public void setEmptyTableTextFailed() {
		getTable().setEmptyTableWidget(new Label(TEXT_FAILED));
	}

	/**
	 * Empties the table and shows the loading indicator in its place until rows are set.
	 */
	public void showLoadingIndicator() {
		getTable().setEmptyTableWidget(new LoadingIndicator());
		dataTable.clearData();
	}

	public void setScrollBottomLoadDataHandler(ScrollBottomLoadDataHandler scrollBottomLoadDataHandler) {
		this.scrollBottomLoadDataHandler = scrollBottomLoadDataHandler;
	}

	public void setEnableScrollBottomLoad(boolean enableScrollBottomLoad) {
		this.enableScrollBottomLoad = enableScrollBottomLoad;
	}

	@Override
	public List<T> getData() {
		return dataTable.getData();
	}

	@Override
	public void setData(List<T> dataList) {
		dataTable.setData(dataList);
	}

	@Override
	public void addData(List<T> dataList) {
		dataTable.addData(dataList);
	}

	@Override
	public void addData(T data) {
		dataTable.addData(data);
	}

	@Override
	public void clearData() {
		dataTable.clearData();
	}

	@Override
	public void setRowClickHandler(DataTableRowClickHandler<T> rowClickHandler) {
		dataTable.setRowClickHandler(rowClickHandler);
	}

	@Override
	public void setRowVisualSelected(T rowObject) {
		dataTable.setRowVisualSelected(rowObject);
	}

	/**
	 * Called when the user has scrolled to the bottom of the table.
	 */
	public interface ScrollBottomLoadDataHandler {

		void onScrollBottomReached();
	}
}
