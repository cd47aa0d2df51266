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
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.listbox.objectlistbox.ObjectListBox;
import com.lanbelor.gwt.gui.client.widget.spiritwidgetcomposite.SpiritWidgetCompositeView;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.resources.css.ResourceCssTransactionlogOverviewModule;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctitemlistbox.DistinctItemObjectListBox;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctField;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.distinctvaluelistbox.DistinctValueObjectListBox;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.resources.ResourcesFilterDistinctPanel;
import com.lanbelor.translog.query.obj.STLDistinctItem;

import java.util.List;

public class FilterDistinctPanelCompositeViewImpl
	extends SpiritWidgetCompositeView<FilterDistinctPanelComposite>
	implements FilterDistinctPanelComposite.FilterDistinctPanelCompositeView
{
	/**
	 * Initialize the layout binder
	 */
	interface FilterDistinctPanelCompositeViewImplUiBinder 
		extends UiBinder<IsWidget, FilterDistinctPanelCompositeViewImpl> {}
	private static FilterDistinctPanelCompositeViewImplUiBinder uiBinder = GWT.create(FilterDistinctPanelCompositeViewImplUiBinder.class);
	
	/**
	 * Initialize the resources and css
	 */
	@UiField protected ResourcesFilterDistinctPanel resources = GWT.create(ResourcesFilterDistinctPanel.class);
	
	/**
	 * The View fields
	 */
	@UiField protected TogglePanel togglePanel;
	@UiField(provided=true) protected ObjectListBox<DistinctField> listBoxDistinctField;
	@UiField(provided=true) protected DistinctItemObjectListBox listBoxDistinctValues;
	@UiField protected Button buttonResetDistinctValueFilterText;
	@UiField protected TextBox textBoxDistinctValueFilterText;
	
	/**
	 * The click handler that is added to this panel to remove it from the parent container
	 */
	protected ClickHandler clickHandlerButtonRemove;
	
	/**
	 * The distinct value change handler
	 */
	protected DistinctValueChangeHandler distinctValueChangeHandler;

	/**
	 * The distinct field change handler
	 */
	protected DistinctFieldChangeHandler distinctFieldChangeHandler;
	
	/**
	 * Order matters here. The two provided list boxes must exist before createAndBindUi. The text
	 * box, reset button and toggle panel are only assigned by that call, so their init methods
	 * must run after it.
	 */
	public FilterDistinctPanelCompositeViewImpl()
	{
		super();

		/**
		 * Make sure the resources are loaded
		 */
		ResourceCssTransactionlogOverviewModule.ACCESS.cssTransactionlogOverviewModule().ensureInjected();
		
		/**
		 * Init the css and style resources
		 */
		resources.css().ensureInjected();
		
		/**
		 * Init the list boxes. They are provided to the UiBinder, so they
		 * have to be created before the widget is bound.
		 */
		initListBoxDistinctField();
		initListBoxDistinctValues();

		/**
		 * UiBinder stuff
		 */
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		/**
		 * Add the filter text box key up logic
		 */
		initTextBoxDistinctValuesFilterText();
		
		/**
		 * reset distinct value filter button
		 */
		initButtonResetDistinctValuesFilterText();
		
		/**
		 * Init the TogglePanel
		 */
		initTogglePanel();
	}
	
	/**
	 * Initialize the DistinctValueObjectListBox
	 */
	protected void initListBoxDistinctField()
	{
		/**
		 * Create a new DistinctValueObjectListBox
		 */
		listBoxDistinctField = new DistinctValueObjectListBox();
		
		// Runs when the user picks another field. The old values belong to the previous field, so
		// they are dropped before anything else happens.
		listBoxDistinctField.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				/**
				 * Clear the DistinctItemObjectListBox (clear the DistinctValue elements)
				 */
				listBoxDistinctValues.clear();
				
				// The value list is already empty when the presenter is notified, so the presenter
				// fills it for the newly selected field. A null handler just skips the
				// notification.
				if(distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(getPresenter());
				} // end if
				
				// The title follows the chosen field. A null selection here would throw on
				// getName().
				togglePanel.setName(listBoxDistinctField.getSelectedValue().getName());
			}
		});
	}
	
	/**
	 * Initialize the DistinctItemObjectListBox
	 */
	protected void initListBoxDistinctValues()
	{
		/**
		 * Create a new DistinctItemObjectListBox
		 */
		listBoxDistinctValues = new DistinctItemObjectListBox();
		
		listBoxDistinctValues.addChangeHandler(new ChangeHandler()
		{
			@Override
			public void onChange(ChangeEvent event)
			{
				// The presenter passed on is the composite, not this view, so handlers work only
				// through the panel interface.
				if(distinctValueChangeHandler != null)
				{
					distinctValueChangeHandler.onChange(getPresenter());
				} // end if
			}
		});
	}

	/**
	 * Filter the DistinctItemObjectListBox by the text of the filter text box
	 */
	protected void initTextBoxDistinctValuesFilterText()
	{
		/**
		 * Only if the user stops typing for 500MS the list box is filtered
		 */
		Timer timerTextBoxKeyUpDelay = new Timer()
		{
			@Override
			public void run()
			{
				// Reads the text when the timer fires, not when the key went up, so the latest
				// input is the one used.
				listBoxDistinctValues.filterItems(textBoxDistinctValueFilterText.getText());
			}
		};
		
		textBoxDistinctValueFilterText.addKeyUpHandler(new KeyUpHandler()
		{
			@Override
			public void onKeyUp(KeyUpEvent event)
			{
				// Cancelling first restarts the delay on every key-up, so a burst of typing
				// filters only once.
				timerTextBoxKeyUpDelay.cancel();
				timerTextBoxKeyUpDelay.schedule(500);
			}
		});
	}
	
	/**
	 * Add the reset logic to the filter text of the listBoxDistinctValues
	 */
	protected void initButtonResetDistinctValuesFilterText()
	{
		buttonResetDistinctValueFilterText.setTitle("Reset the Filter");
		buttonResetDistinctValueFilterText.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				/**
				 * Only reset if there is a filter text
				 */
				if(	textBoxDistinctValueFilterText.getText() != null && 
					!textBoxDistinctValueFilterText.getText().isEmpty())
				{
					resetListBoxDistinctValuesFilter();
				} // end if
			}
		});
	}
	
	/**
	 * Clears the text box and the list's filter together, so the visible items never disagree with
	 * the shown filter text.
	 */
	protected void resetListBoxDistinctValuesFilter()
	{
		/**
		 * Reset the textbox text
		 */
		textBoxDistinctValueFilterText.setText("");
		
		listBoxDistinctValues.resetFilter();
	}

	@Override
	public void setRemoveClickHandler(ClickHandler clickHandler)
	{
		// Besides being stored, the handler goes on the toggle panel's close button, exactly like
		// addClickHandlerButtonClose.
		this.clickHandlerButtonRemove = clickHandler;
		
		togglePanel.addClickHandlerButtonClose(clickHandler);
	}


	@Override
	public List<STLDistinctItem> getSelectedFilterValues()
	{
		return listBoxDistinctValues.getSelectedValues();
	}

	@Override
	public void setSelectableDistinctValues(List<DistinctField> distinctValues)
	{
		/**
		 * Set the distinct values
		 */
		listBoxDistinctField.setItems(distinctValues, true, true);
		
		/**
		 * Set the selected value of the DistinctField into the TogglePanel
		 */
		togglePanel.setName(listBoxDistinctField.getSelectedValue().getName());
	}
	
	@Override
	public DistinctField getSelectedDistinctField()
	{
		return listBoxDistinctField.getSelectedValue();
	}

	@Override
	public void setSelectedDistinctField(DistinctField distinctField)
	{
		listBoxDistinctField.setSelectedValue(distinctField);
	}

	@Override
	public void setFilterValues(List<STLDistinctItem> distinctItems, boolean keepOldSelectedValuesSelected)
	{
		/**
		 * Set the items
		 */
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
	
	/**
	 * TogglePanel methods
	 */
	@Override
	public boolean isOpen()
	{
		return togglePanel.isOpen();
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
		// Minimize and maximize both reuse the field change handler, the same one fired when
		// another field is chosen. Only minimize empties the value list first.
		addClickHandlerButtonMinimize(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				/**
				 * Clear the ListBoxDistinctValues
				 */
				listBoxDistinctValues.clear();
				
				if(distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(getPresenter());
				} // end if
			}
		});

		addClickHandlerButtonMaximize(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if(distinctFieldChangeHandler != null)
				{
					distinctFieldChangeHandler.onChange(getPresenter());
				} // end if
			}
		});
	}

	@Override
	public void clearSelectedFilterValues()
	{
		/**
		 * reset the selected DistinctValues
		 */
		listBoxDistinctValues.clearSelection();
	}
	
	@Override
	public void disableListBoxDistinctValues(boolean disable)
	{
		/**
		 * Disable or enable the ListBox with the DistinctValues
		 */
		listBoxDistinctValues.disableListBox(disable);
	}

	/**
	 * This removes all value items, whereas clearSelectedFilterValues keeps the items and only
	 * deselects them.
	 */
	@Override
	public void clearDistinctFilterValues()
	{
		/**
		 * Clear all DistinctValues
		 */
		listBoxDistinctValues.clear();
	}
}
