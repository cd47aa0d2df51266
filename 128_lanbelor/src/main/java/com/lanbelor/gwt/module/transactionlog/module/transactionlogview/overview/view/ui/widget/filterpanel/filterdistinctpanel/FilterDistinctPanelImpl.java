/*
 * Builds a collapsible filter panel in which the user picks a field in one list box and then
 * chooses among that field's distinct values in a second list box, which a text box narrows down.
 * Events from either list box and from the panel's minimize and maximize buttons go to the
 * registered field or value change handler. Each handler is given this panel, so the listener can
 * read the current field and selected values back. The value list is emptied when the field
 * changes or the panel is minimized, and the caller refills it through setFilterValues.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctitemlistbox.DistinctItemObjectListBox;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctValueObjectListBox;
import com.lanbelor.gwt.resources.ResourcesFactoryGwtModuleBase;
import com.lanbelor.gwt.resources.ResourcesGwtModuleBase;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.util.List;

public class FilterDistinctPanelImpl extends Composite implements FilterDistinctValuePanel
{
	private static FilterDistinctPanelImplUiBinder uiBinder = GWT.create(FilterDistinctPanelImplUiBinder.class);
	/**
	 * Initialised at declaration, so the constructor can inject its CSS before the template is
	 * bound.
	 */
	@UiField protected ResourcesGwtModuleBase resourcesGwtModuleBase = ((ResourcesFactoryGwtModuleBase) GWT.create(ResourcesFactoryGwtModuleBase.class)).getResourcesGwtModuleBase();

	@UiField protected TogglePanel togglePanel;

	/**
	 * Marked provided, so the binder uses the instances built in initListBoxDistinctField and
	 * initListBoxDistinctValues; both must be assigned before createAndBindUi runs.
	 */
	@UiField(provided = true) protected ObjectListBox<DistinctField> listBoxDistinctField;
	@UiField(provided = true) protected DistinctItemObjectListBox listBoxDistinctValues;

	@UiField protected Button buttonResetDistinctValueFilterText;
	@UiField protected TextBox textBoxDistinctValueFilterText;

	/**
	 * Only stored here; the handler runs because setRemoveClickHandler also registers it on the
	 * close button.
	 */
	protected ClickHandler clickHandlerButtonRemove;
	/**
	 * Either handler may be null; every call site checks before notifying.
	 */
	protected DistinctValueChangeHandler distinctValueChangeHandler;
	protected DistinctFieldChangeHandler distinctFieldChangeHandler;

	public FilterDistinctPanelImpl()
	{
		ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
		resourcesGwtModuleBase.css().ensureInjected();

		// The provided list boxes must exist before binding, while the text box, reset button and
		// toggle panel are only assigned by createAndBindUi, so their setup has to follow it.
		initListBoxDistinctField();
		initListBoxDistinctValues();

		initWidget(uiBinder.createAndBindUi(this).asWidget());

		initTextBoxDistinctValuesFilterText();
		initButtonResetDistinctValuesFilterText();

		initTogglePanel();
	}

	/**
	 * On a field change the old value list is emptied first, the field handler is then notified,
	 * and finally the panel title is set to the name of the newly selected field.
	 */
	protected void initListBoxDistinctField()
	{
		listBoxDistinctField = new DistinctValueObjectListBox();

		listBoxDistinctField.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				// Values of the previous field no longer apply, so they are removed before the
				// listener runs.
				listBoxDistinctValues.clear();

				if (distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(FilterDistinctPanelImpl.this);
				}

				togglePanel.setName(listBoxDistinctField.getSelectedValue().getName());
			}
		});
	}

	/**
	 * Forwards each selection change in the value list to the value handler, if one is set.
	 */
	protected void initListBoxDistinctValues()
	{
		listBoxDistinctValues = new DistinctItemObjectListBox();

		listBoxDistinctValues.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				if (distinctValueChangeHandler != null)
				{
					distinctValueChangeHandler.onChange(FilterDistinctPanelImpl.this);
				}
			}
		});
	}

	protected void initTextBoxDistinctValuesFilterText()
	{
		// One timer is shared by all key-ups; when it fires, it filters the value list with
		// whatever the text box holds at that moment.
		final Timer timerTextBoxKeyUpDelay = new Timer()
		{
			@Override
			public void run()
			{
				listBoxDistinctValues.filterItems(textBoxDistinctValueFilterText.getText());
			}
		};

		// Filter only after typing has paused for a moment
		textBoxDistinctValueFilterText.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				// Cancelling before rescheduling restarts the 500 ms wait on every key, so keys at
				// 0, 200 and 400 ms produce a single filter run at about 900 ms.
				timerTextBoxKeyUpDelay.cancel();
				timerTextBoxKeyUpDelay.schedule(500);
			}
		});
	}

	protected void initButtonResetDistinctValuesFilterText()
	{
		buttonResetDistinctValueFilterText.setTitle("Reset the Filter");
		buttonResetDistinctValueFilterText.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Resets only when there is text, so a click on an empty box does not rebuild the
				// value list.
				if ((textBoxDistinctValueFilterText.getText() != null) && (textBoxDistinctValueFilterText.getText().isEmpty() == false))
				{
					resetListBoxDistinctValuesFilter();
				}
			}
		});
	}

	/**
	 * Clears the text box, then lets the list box drop its own filter text and show its full
	 * stored item list again.
	 */
	protected void resetListBoxDistinctValuesFilter()
	{
		textBoxDistinctValueFilterText.setText("");
		listBoxDistinctValues.resetFilter();
	}

	@Override
	public void setRemoveClickHandler(ClickHandler clickHandler)
	{
		clickHandlerButtonRemove = clickHandler;
		togglePanel.addClickHandlerButtonClose(clickHandler);
	}

	@Override
	public List<STLDistinctItem> getSelectedFilterValues()
	{
		return (listBoxDistinctValues.getSelectedValues());
	}

	@Override
	public void setSelectableDistinctValues(List<DistinctField> distinctValues)
	{
		// Passes true for both keep-selection flags, then syncs the title with whichever field is
		// selected afterwards.
		listBoxDistinctField.setItems(distinctValues, true, true);
		togglePanel.setName(listBoxDistinctField.getSelectedValue().getName());
	}

	@Override
	public DistinctField getSelectedDistinctField()
	{
		return (listBoxDistinctField.getSelectedValue());
	}

	@Override
	public void setSelectedDistinctField(DistinctField distinctField)
	{
		listBoxDistinctField.setSelectedValue(distinctField);
	}

	@Override
	public void setFilterValues(List<STLDistinctItem> distinctItems, boolean keepOldSelectedValuesSelected)
	{
		// The list box sorts the items, applies its current filter text and adds its ALL entry;
		// only the last flag comes from the caller.
		listBoxDistinctValues.setItems(distinctItems, false, keepOldSelectedValuesSelected);
	}

	@Override
	public void setDistinctValueChangeHandler(DistinctValueChangeHandler distinctValueChangeHandler)
	{
		this.distinctValueChangeHandler = distinctValueChangeHandler;
	}

	@Override
	public void setDistinctFieldChangeHandler(DistinctFieldChangeHandler distinctFieldChangeHandler)
	{
		this.distinctFieldChangeHandler = distinctFieldChangeHandler;
	}

	@Override
	public boolean isOpen()
	{
		return (togglePanel.isOpen());
	}

	@Override
	public void setOpen(boolean isOpen)
	{
		togglePanel.setOpen(isOpen);
	}

	@Override
	public void addClickHandlerButtonMinimize(ClickHandler clickHandler)
	{
		togglePanel.addClickHandlerButtonMinimize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonMaximize(ClickHandler clickHandler)
	{
		togglePanel.addClickHandlerButtonMaximize(clickHandler);
	}

	@Override
	public void addClickHandlerButtonClose(ClickHandler clickHandler)
	{
		togglePanel.addClickHandlerButtonClose(clickHandler);
	}

	@Override
	public void setName(String name)
	{
		togglePanel.setName(name);
	}

	protected void initTogglePanel()
	{
		// Minimizing empties the value list and notifies the field handler; maximizing notifies it
		// without clearing anything.
		addClickHandlerButtonMinimize(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				listBoxDistinctValues.clear();

				if (distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(FilterDistinctPanelImpl.this);
				}
			}
		});

		addClickHandlerButtonMaximize(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if (distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(FilterDistinctPanelImpl.this);
				}
			}
		});
	}

	@Override
	public void clearSelectedFilterValues()
	{
		listBoxDistinctValues.clearSelection();
	}

	@Override
	public void disableListBoxDistinctValues(boolean disable)
	{
		listBoxDistinctValues.disableListBox(disable);
	}

	@Override
	public void clearDistinctFilterValues()
	{
		listBoxDistinctValues.clear();
	}

	/**
	 * The root type is IsWidget, so the bound result goes through asWidget() before initWidget.
	 */
	interface FilterDistinctPanelImplUiBinder extends UiBinder<IsWidget, FilterDistinctPanelImpl>
	{
	}
}
