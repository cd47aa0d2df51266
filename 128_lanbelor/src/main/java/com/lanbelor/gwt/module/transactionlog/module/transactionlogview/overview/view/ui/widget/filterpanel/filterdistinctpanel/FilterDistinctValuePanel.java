/*
 * Declares a collapsible filter panel that holds a chosen field and the values selected for it;
 * through TogglePanel it also carries open state, title and button handlers.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.util.List;

public interface FilterDistinctValuePanel extends IsWidget, TogglePanel
{
	public void setRemoveClickHandler(ClickHandler clickHandler);

	public void setDistinctValueChangeHandler(DistinctValueChangeHandler distinctValueChangeHandler);

	public void setDistinctFieldChangeHandler(DistinctFieldChangeHandler distinctFieldChangeHandler);

	public DistinctField getSelectedDistinctField();

	public void setSelectedDistinctField(DistinctField distinctField);

	public List<STLDistinctItem> getSelectedFilterValues();

	public void clearSelectedFilterValues();

	public void clearDistinctFilterValues();

	/**
	 * FilterDistinctPanelImpl hands the flag on as the value list box's keep-selected setting, so
	 * current selections can survive a refill.
	 */
	public void setFilterValues(List<STLDistinctItem> distinctItems, boolean keepOldSelectedValuesSelected);

	public void setSelectableDistinctValues(List<DistinctField> distinctValues);

	public void disableListBoxDistinctValues(boolean disable);

	/**
	 * Both callbacks receive the panel itself, so one listener can serve several panels and read
	 * back the field or values that changed.
	 */
	public static interface DistinctValueChangeHandler
	{
		public void onChange(FilterDistinctValuePanel filterDistinctValuePanel);
	}

	public static interface DistinctFieldChangeHandler
	{
		public void onChange(FilterDistinctValuePanel filterDistinctValuePanel);
	}
}
