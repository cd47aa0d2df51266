/*
 * Composite widget for a filter panel where the user picks a distinct field and selects values of
 * that field. Every interface method forwards unchanged to the view it was built with, so all
 * state lives in the view: the open flag, the handlers, the selected field and the values. The
 * no-argument constructor supplies FilterDistinctPanelCompositeViewImpl, and the second
 * constructor accepts any other view implementation.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel;

import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritCompositeView;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetComposite;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.util.List;

public class FilterDistinctPanelComposite 
	extends SpiritWidgetComposite<FilterDistinctPanelComposite.FilterDistinctPanelCompositeView>
	implements FilterDistinctValuePanel
{
	/**
	 * The view must offer the same filter-panel operations as the composite, which is what lets
	 * each method here delegate one-to-one.
	 */
	public interface FilterDistinctPanelCompositeView 
		extends SpiritCompositeView<FilterDistinctPanelComposite>, 
				FilterDistinctValuePanel
	{
		
	}
	
	public FilterDistinctPanelComposite()
	{
		this(new FilterDistinctPanelCompositeViewImpl());
	}
	
	public FilterDistinctPanelComposite(FilterDistinctPanelCompositeView view)
	{
		// The base class keeps this view; the view field read by every method below comes from it.
		super(view);
	}

	@Override
	public boolean isOpen()
	{
		return view.isOpen();
	}

	@Override
	public void setOpen(boolean isOpen)
	{
		view.setOpen(isOpen);
	}

	@Override
	public void addClickHandlerButtonMinimize(ClickHandler clickHandler)
	{
		view.addClickHandlerButtonMinimize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonMaximize(ClickHandler clickHandler)
	{
		view.addClickHandlerButtonMaximize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonClose(ClickHandler clickHandler)
	{
		view.addClickHandlerButtonClose(clickHandler);
	}

	@Override
	public void setName(String name)
	{
		view.setName(name);
	}

	@Override
	public void setRemoveClickHandler(ClickHandler clickHandler)
	{
		// In the default view this handler becomes the toggle panel's close-button handler.
		view.setRemoveClickHandler(clickHandler);
	}

	@Override
	public void setDistinctValueChangeHandler(DistinctValueChangeHandler distinctValueChangeHandler)
	{
		view.setDistinctValueChangeHandler(distinctValueChangeHandler);
	}

	@Override
	public void setDistinctFieldChangeHandler(DistinctFieldChangeHandler distinctFieldChangeHandler)
	{
		view.setDistinctFieldChangeHandler(distinctFieldChangeHandler);
	}

	@Override
	public DistinctField getSelectedDistinctField()
	{
		return view.getSelectedDistinctField();
	}

	@Override
	public void setSelectedDistinctField(DistinctField distinctField)
	{
		view.setSelectedDistinctField(distinctField);
	}

	@Override
	public List<STLDistinctItem> getSelectedFilterValues()
	{
		return view.getSelectedFilterValues();
	}

	@Override
	public void clearSelectedFilterValues()
	{
		// Only deselects values; clearDistinctFilterValues removes the values entirely.
		view.clearSelectedFilterValues();
	}

	@Override
	public void clearDistinctFilterValues()
	{
		view.clearDistinctFilterValues();
	}

	@Override
	public void setFilterValues(List<STLDistinctItem> distinctItems, boolean keepOldSelectedValuesSelected)
	{
		// The flag passes through untouched; the view decides whether earlier selections survive
		// replacing the list.
		view.setFilterValues(distinctItems, keepOldSelectedValuesSelected);
	}

	@Override
	public void setSelectableDistinctValues(List<DistinctField> distinctValues)
	{
		// In the default view this also renames the panel after the field then selected.
		view.setSelectableDistinctValues(distinctValues);
	}

	@Override
	public void disableListBoxDistinctValues(boolean disable)
	{
		view.disableListBoxDistinctValues(disable);
	}
}
