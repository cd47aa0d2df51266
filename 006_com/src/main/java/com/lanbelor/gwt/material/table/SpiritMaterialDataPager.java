package com.lanbelor.gwt.material.table;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.data.DataSource;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.client.ui.pager.MaterialDataPager;
import gwt.material.design.client.ui.pager.actions.RowSelection;
import gwt.material.design.client.ui.table.MaterialDataTable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pager of a MaterialDataTable with, where sort orders are given, a list box of the sort
 * orders: choosing one tells the sort listener its key.
 *
 * @param <T> The type of the table's rows.
 */
public class SpiritMaterialDataPager<T> extends MaterialDataPager<T> implements LanguageListener {

	private Map<String, String> sortItems = null;
	private MaterialListBox sortListBox = null;
	private boolean numPagePanelRemoved = false;
	private SpiritMaterialDataPagerSortListener sortListener = null;

	public SpiritMaterialDataPager(MaterialDataTable<T> table, DataSource<T> dataSource) {
		super(table, dataSource);
		// the rows-per-page list shows the rows per page (the library's shows its first choice, whatever the limit)
		setRowSelection(new RowSelection(this) {

			@Override
			protected void onLoad() {
				super.onLoad();
				listPageRows.setValue(getLimit());
			}
		});
	}

	/**
	 * @param sortItems The labels (language keys) of the sort orders by their keys.
	 * @param selectedSortKey The key of the current sort order, or null.
	 * @param sortListener Told the key of the sort order the user chooses.
	 */
	public SpiritMaterialDataPager(MaterialDataTable<T> table, DataSource<T> dataSource, Map<String, String> sortItems, String selectedSortKey,
			final SpiritMaterialDataPagerSortListener sortListener) {
		this(table, dataSource);
		this.sortItems = sortItems;
		this.sortListener = sortListener;
		if (sortItems != null && !sortItems.isEmpty()) {
			sortListBox = new MaterialListBox();
			for (Map.Entry<String, String> sortItem : sortItems.entrySet()) {
				sortListBox.addItem(sortItem.getKey(), sortItem.getValue());
			}
			if (selectedSortKey != null) {
				sortListBox.setSelectedValue(selectedSortKey);
			}
			sortListBox.addValueChangeHandler(new ValueChangeHandler<String>() {

				@Override
				public void onValueChange(ValueChangeEvent<String> event) {
					if (sortListener != null) {
						sortListener.onSort(sortListBox.getSelectedValue());
					}
				}
			});
			insert(sortListBox, 0);
		}
	}

	/**
	 * @param sortKeys The sort orders, each key also its label (a language key).
	 */
	public SpiritMaterialDataPager(MaterialDataTable<T> table, DataSource<T> dataSource, List<String> sortKeys, String selectedSortKey,
			SpiritMaterialDataPagerSortListener sortListener) {
		this(table, dataSource, toSortItems(sortKeys), selectedSortKey, sortListener);
	}

	private static Map<String, String> toSortItems(List<String> sortKeys) {
		Map<String, String> sortItems = new LinkedHashMap<String, String>();
		if (sortKeys != null) {
			for (String sortKey : sortKeys) {
				sortItems.put(sortKey, sortKey);
			}
		}
		return sortItems;
	}

	/**
	 * Takes the new number of rows of the data source and loads the current page again for it.
	 */
	public void refresh(int totalRows) {
		this.totalRows = totalRows;
		refresh();
	}

	/**
	 * Loads the current page again, e.g. after rows were removed from the data source.
	 */
	public void refresh() {
		gotoPage(currentPage);
	}

	/**
	 * The user chose the rows per page (the library's rows-per-page list): the sort listener is told the number too.
	 */
	@Override
	public void updateRowsPerPage(int limit) {
		super.updateRowsPerPage(limit);
		if (sortListener != null) {
			sortListener.onLimitChange(limit);
		}
	}

	/**
	 * Removes the selection of the page number, also before the pager is shown (its onLoad makes and adds it).
	 */
	public void removeNumPagePanel() {
		numPagePanelRemoved = true;
		if (getPageSelection() != null) {
			getPageSelection().asWidget().removeFromParent();
		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		if (numPagePanelRemoved) {
			getPageSelection().asWidget().removeFromParent();
		}
	}

	/**
	 * Removes the selection of the rows per page.
	 */
	public void removeRowsPerPagePanel() {
		getRowSelection().removeFromParent();
	}

	/**
	 * Removes the paging (page selection and the previous/next actions).
	 */
	public void removePagingPanel() {
		removeNumPagePanel();
		getActionsPanel().removeFromParent();
	}

	/**
	 * The panel of the paging actions.
	 */
	public MaterialWidget getActionPagePanel() {
		return getActionsPanel();
	}

	public void setSortingPanelGrid(String grid) {
		setSortingPanelGrid(null, grid);
	}

	public void setSortingPanelGrid(String offset, String grid) {
		if (sortListBox != null) {
			setGrid(sortListBox, offset, grid);
		}
	}

	public void setLimitOptionsPanelGrid(String offset, String grid) {
		setGrid(getRowSelection(), offset, grid);
	}

	public void setActionPanelGrid(String offset, String grid) {
		setGrid(getActionsPanel(), offset, grid);
	}

	public void setActionPanelGrid(String grid) {
		getActionsPanel().setGrid(grid);
	}

	public void setRowsPerPagePanelGrid(String grid) {
		getRowSelection().setGrid(grid);
	}

	/**
	 * The panel of the choice of the rows per page.
	 */
	public MaterialWidget getRowsPerPagePanel() {
		return getRowSelection();
	}

	private void setGrid(MaterialWidget panel, String offset, String grid) {
		panel.setOffset(offset);
		panel.setGrid(grid);
	}

	/**
	 * Shows the labels of the sort orders translated; a null event leaves them as they are.
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		if (languageEvent == null || sortListBox == null) {
			return;
		}
		String selected = sortListBox.getSelectedValue();
		sortListBox.clear();
		for (Map.Entry<String, String> sortItem : sortItems.entrySet()) {
			sortListBox.addItem(sortItem.getKey(), languageEvent.getLanguageProperties().getString(sortItem.getValue()));
		}
		sortListBox.setSelectedValue(selected);
	}
}
