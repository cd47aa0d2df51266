/*
 * Builds the advanced document-search panel: a title row, a filter row with a drop-down list of
 * filters above a wrapping grid of link-style favourites headed by a quick-search link, and a row
 * of remove, edit and add buttons. Filters come from the portal configuration and, asynchronously,
 * from the user's saved configuration under "reportAdvancedSearch". A filter whose favourite flag
 * is set becomes a link, and any other becomes a drop-down item; addFilter moves a name from one
 * place to the other when its flag changes. Selection, quick search, edit, add and remove are
 * reported to the registered AdvancedSearchLinkListeners. Saving or removing a filter changes the
 * UI at once, and a failed server call undoes a new save or a removal.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfiguration;
import com.lanbelor.gwt.ehr.gui.client.rpc.UserConfigurationService;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritPopupListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritQuestionPopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancedSearchSelector extends Grid implements LanguageChangeListener
{
	private Label labelReportSearch = null;
	private Label labelSearchFilter = null;
	/**
	 * Holds the non-favourite filters. Each item's value and label are the filter name and its
	 * object is the AdvancedSearchLink, so lookups by name go through removeValue,
	 * setSelectedValue and getObject.
	 */
	private SpiritSortableListBox filterBox = null;
	/**
	 * Holds the favourite links, with the quick-search link added first; every widget placed in it
	 * is an AdvancedSearchLink, which the casts throughout this class depend on.
	 */
	private FlowGrid filterPanel = null;
	private AdvancedSearchLink quickSearchLink = null;
	private Button buttonRemoveFilter = null;
	/**
	 * Toggle buttons whose pressed state is passed to listeners; up() releases them from outside.
	 */
	private ToogleButton buttonEditFilter = null;
	private ToogleButton buttonAddFilter = null;
	
	/**
	 * Listeners are notified in the order they were added.
	 */
	private List<AdvancedSearchLinkListener> listeners = new ArrayList<AdvancedSearchLinkListener>();
	
	/**
	 * Set by changeLanguage and read by every popup this class shows, so both stay null until a
	 * language callback arrives.
	 */
	private LanguageProperties language = null;
	private HasDirection.Direction direction = null;
	
	public AdvancedSearchSelector(Configuration portalConfiguration) throws Exception
	{
		// Rows 0, 1 and 3 are filled below with the title, the filter row and the buttons.
		super(4, 1);
		
		setCellPadding(0);
		setCellSpacing(0);
		setSize("1024px", "1");
		
		// Every entry that has a "Favorit" key; the two loops below split them on that flag's
		// value.
		ConfigEntry[] entries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[] { "Document Search", "Advanced Search" }, "Favorit");
		
		labelReportSearch = new Label("Document search");
		
		labelReportSearch.setStyleName("label_title");
		
		Grid headerGrid = EhrConstants.createTitleGrid();
		
		headerGrid.setWidget(0, 0, labelReportSearch);
		
		setWidget(0, 0, headerGrid);
		
		labelSearchFilter = new Label("Searchfilter:");
		
		labelSearchFilter.setStyleName("label_normal_bold");
		
		Map<String, String> quickSearchProperties = new HashMap<String, String>();
		
		quickSearchProperties.put("filterName", "Quicksearch");
		
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		
		// Blank first item whose object is null, so choosing it makes the change handler do
		// nothing.
		items.add(new SpiritListBoxItem("", "", null));
		
		for (ConfigEntry entry : entries)
		{
			// Configured non-favourites go into the list as non-custom filters, which the remove
			// and edit buttons refuse.
			if (!entry.getBooleanValue("Favorit"))
				items.add(new SpiritListBoxItem(entry.getStringValue("Filtername"), entry.getStringValue("Filtername"), new AdvancedSearchLink(new SearchFilter(entry), false, false)));
		}
		
		filterBox = new SpiritSortableListBox("id", false, items);
		
		filterBox.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				// Null for the blank item. Otherwise the links are cleared so that only the list
				// selection remains before listeners are told.
				AdvancedSearchLink sl = (AdvancedSearchLink) filterBox.getSelectedObject();
				
				if (sl != null)
				{
					deSelectLinks();
					
					for (AdvancedSearchLinkListener listener : listeners)
						listener.onSearchSelection(sl.getSearchFilter());	
				}
			}
		});
		
		filterBox.setWidth("400px");
		
		filterPanel = new FlowGrid();
		
		// Its displayed text is replaced in changeLanguage, but its filter keeps the name
		// "Quicksearch".
		quickSearchLink = new AdvancedSearchLink(new SearchFilter(quickSearchProperties), true, false);
		
		filterPanel.add(quickSearchLink);
		
		for (ConfigEntry entry : entries)
			if (entry.getBooleanValue("Favorit"))
				filterPanel.add(new AdvancedSearchLink(new SearchFilter(entry), false, false));
		
		// Loads the filters the user has saved, keyed by the user's first uid. Each is added as a
		// custom filter outside edit mode, so a name that is already present is skipped. The list
		// is sorted once, after all of them are in.
		UserConfigurationService.Util.getInstance().requestUserConfiguration(PortalMainPanel.getInstance().getUser().getUid()[0], "reportAdvancedSearch", new AsyncCallback<UserConfiguration>()
		{
			public void onSuccess(UserConfiguration result)
			{
				for (Map<String, String> properties : result)
				{
					SearchFilter sf = new SearchFilter(properties);
					
					addFilter(new AdvancedSearchLink(sf, false, true), false);
				}
				
				filterBox.sort();
			}
			
			public void onFailure(Throwable caught){}
		});
		
		Grid filterGrid = new Grid(2, 2);
		
		filterGrid.setCellPadding(0);
		filterGrid.setCellSpacing(0);
		filterGrid.setWidth("100%");
		
		filterGrid.setWidget(0, 0, labelSearchFilter);
		filterGrid.setWidget(0, 1, filterBox);
		filterGrid.setWidget(1, 1, filterPanel);
		
		filterGrid.getCellFormatter().setWidth(0, 0, "250px");
		
		filterGrid.getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
		filterGrid.getCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
		filterGrid.getCellFormatter().setAlignment(1, 1, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
		
		buttonRemoveFilter = new Button("remove");
		
		buttonRemoveFilter.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// A drop-down selection takes priority over a selected link; null when neither is
				// selected.
				final AdvancedSearchLink sl = getSelectedFilter();
				
				if (sl == null)
					new SpiritMessagePopup(true).showInfo("message.report.select.filter", language, direction);
				else if (!sl.isCustomFilter())
					new SpiritMessagePopup(true).showInfo("message.report.no.custom.filter", new String[] { sl.getText() }, null, language, direction);
				else
				{
					SpiritQuestionPopup sqp = new SpiritQuestionPopup(true);
					
					sqp.addPopupListener(new SpiritPopupListener()
					{
						public boolean onAction(int action)
						{
							// Only action 1 removes the filter; confirmation goes through
							// onRemoveFilter.
							if (action == 1)
								onRemoveFilter(sl.getSearchFilter());
							
							return true;
						}
					});
					
					sqp.show("message.report.question.remove.filter", new String[] { sl.getText() }, language, direction);
				}
			}
		});
		
		buttonEditFilter = new ToogleButton("edit");
		
		buttonEditFilter.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				final AdvancedSearchLink sl = getSelectedFilter();
				
				if (sl == null)
				{
					// The button's own toggle handler has just pressed it, so it is released when
					// there is nothing to edit.
					buttonEditFilter.up();
					
					new SpiritMessagePopup(true).showInfo("message.report.select.filter", language, direction);
				}
				else if (!sl.isCustomFilter())
				{
					buttonEditFilter.up();
					
					new SpiritMessagePopup(true).showInfo("message.report.no.custom.filter", new String[] { sl.getText() }, null, language, direction);
				}
				else 
				{
					// isPressed() already holds the new state, because ToogleButton registers its
					// own toggle handler in its constructor, before this one; true means edit mode
					// is being entered.
					for (AdvancedSearchLinkListener listener : listeners)
						listener.onSearchFilterEditSelection(buttonEditFilter.isPressed(), sl.getSearchFilter());
				}
			}
		});
		
		buttonAddFilter = new ToogleButton("add");
		
		buttonAddFilter.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// As with edit, the state read here is the one just toggled by the button's own
				// handler.
				for (AdvancedSearchLinkListener listener : listeners)
					listener.onSearchFilterAddSelection(buttonAddFilter.isPressed());
			}
		});
		
		Grid controlGrid = EhrConstants.createControlGrid(3);
		
		controlGrid.setWidget(0, 0, buttonRemoveFilter);
		controlGrid.setWidget(0, 1, buttonEditFilter);
		controlGrid.setWidget(0, 2, buttonAddFilter);
		
		setWidget(0, 0, headerGrid);
		setWidget(1, 0, filterGrid);
		setWidget(3, 0, controlGrid);
		
		getCellFormatter().setHeight(0, 0, "30px");
		
		getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
		getCellFormatter().setAlignment(3, 0, HasHorizontalAlignment.ALIGN_LEFT, HasVerticalAlignment.ALIGN_TOP);
	}
	
	/**
	 * Places a link according to its filter's favourite flag. It returns false only for a name
	 * clash outside edit mode; in edit mode a clash puts the new filter into the existing link and
	 * leaves that link's text as it is. Example: saving favourite "A" while the list holds
	 * non-favourite "A" finds no link, adds one and removes "A" from the list, so the filter
	 * moves.
	 */
	private boolean addFilter(AdvancedSearchLink searchLink, boolean isEditMode)
	{
		if (searchLink.getSearchFilter().isFavorit())
		{
			for (Widget widget : filterPanel.getWidgets())
			{
				// Names are compared with equals, so the match is exact and case-sensitive.
				if (((AdvancedSearchLink) widget).getFilterName().equals(searchLink.getSearchFilter().getFilterName()))
				{
					if (isEditMode)
					{
						((AdvancedSearchLink) widget).setSearchFilter(searchLink.getSearchFilter());
						
						return true;
					}

					return false;
				}
			}

			filterPanel.add(searchLink);
			
			filterBox.removeValue(searchLink.getSearchFilter().getFilterName());
		}
		else
		{
			// addItem returning false is taken to mean that an item with this name already exists.
			if (!filterBox.addItem(new SpiritListBoxItem(searchLink.getSearchFilter().getFilterName(), searchLink.getSearchFilter().getFilterName(), searchLink)))
			{
				if (isEditMode)
				{
					// The existing item's link is looked up by name and keeps its position in the
					// list.
					AdvancedSearchLink sl = (AdvancedSearchLink) filterBox.getObject(searchLink.getSearchFilter().getFilterName());
					
					sl.setSearchFilter(searchLink.getSearchFilter());
					
					return true;
				}
				
				return false;
			}
			
			// A favourite link with the same name is dropped, so the name now lives only in the
			// list. getWidgets returns a new list, so removing widgets does not disturb this loop.
			for (Widget widget : filterPanel.getWidgets())
				if (((AdvancedSearchLink) widget).getFilterName().equals(searchLink.getSearchFilter().getFilterName()))
					filterPanel.removeWidget(widget);
		}
		
		return true;
	}
	
	private AdvancedSearchLink getSelectedFilter()
	{
		AdvancedSearchLink searchLink = (AdvancedSearchLink) filterBox.getSelectedObject();
		
		if (searchLink != null)
			return searchLink;
		
		for (Widget widget : filterPanel.getWidgets())
			if (((AdvancedSearchLink) widget).isSelected())
				return (AdvancedSearchLink) widget;
		
		return null;
	}
	
	public void deselectAll()
	{
		// Index -1 clears the list selection; the links are cleared next.
		filterBox.setSelectedIndex(-1);
		
		deSelectLinks();
	}
	
	private void deSelectLinks()
	{
		for (Widget widget : filterPanel.getWidgets())
			((AdvancedSearchLink) widget).deSelect();
	}
	
	private void selectFilter(SearchFilter searchFilter)
	{
		// setSelectedValue reports whether the name is in the list. If it is not, every panel link
		// with that name is selected instead.
		boolean isSelected = filterBox.setSelectedValue(searchFilter.getFilterName());
		
		if (!isSelected)
		{
			for (Widget widget : filterPanel.getWidgets())
				if (((AdvancedSearchLink) widget).getFilterName().equals(searchFilter.getFilterName()))
					((AdvancedSearchLink) widget).select();
		}
	}
	
	/**
	 * Grid, five columns wide, that wraps favourite links onto further rows and compacts them
	 * after a removal.
	 */
	class FlowGrid extends Grid
	{
		public FlowGrid()
		{
			super(1, 5);
		}
		
		public List<Widget> getWidgets()
		{	
			List<Widget> widgets = new ArrayList<Widget>();
			
			// Collects widgets row by row, left to right, skipping empty cells.
			int rows = getRowCount();
			int columns = getColumnCount();
			
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
					if (getWidget(r, c) != null)
						widgets.add(getWidget(r, c));
			
			return widgets;
		}
		
		public void add(Widget w)
		{
			int rows = getRowCount();
			int columns = getColumnCount();
			
			boolean isWidgetAdded = false;
			
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < columns; c++)
				{
					if (getWidget(r, c) == null)
					{
						// An empty cell receives the widget and is fixed at 150px, matching the
						// link width.
						setWidget(r, c, w);
						
						getCellFormatter().setWidth(r, c, "150px");
						
						isWidgetAdded = true;
						
						break;
					}
				}
			}
			
			// With no empty cell, one row is added and the call repeats. Example: five links fill
			// the 1x5 grid, so a sixth triggers resize(2, 5) and lands at (1, 0).
			if (!isWidgetAdded)
			{
				resize(rows + 1, columns);
				
				add(w);
			}
		}
		
		public boolean removeWidget(Widget w)
		{
			// remove returns false when w is not in this grid, and the grid is then left as it
			// was.
			boolean isRemoved = remove(w);
			
			if (!isRemoved)
				return isRemoved;
			
			// Compacts the grid: the remaining widgets are collected in order, the grid shrinks to
			// 1x5 and is cleared, and the widgets are re-added. Example: removing the link at (0,
			// 1) from seven links leaves six, laid out as five in row 0 and one in row 1.
			List<Widget> widgets = getWidgets();
			
			resize(1, 5);
			
			clear();
			
			for (Widget widget : widgets)
				add(widget);
			
			return isRemoved;
		}
	}
	
	/**
	 * Label that acts as a link for one filter. isQuickSearch marks the quick-search entry,
	 * isCustomFilter marks user-saved filters (the only ones remove and edit accept), and
	 * isSelected keeps the bold style on.
	 */
	class AdvancedSearchLink extends Label implements MouseOverHandler, MouseOutHandler
	{
		private SearchFilter searchFilter = null;
		
		private boolean isQuickSearch = false;
		private boolean isCustomFilter = false;
		private boolean isSelected = false;
		
		public AdvancedSearchLink(SearchFilter searchFilter, boolean isQuickSearch, boolean isCustomFilter)
		{
			super(searchFilter.getFilterName());
			
			setWidth("150px");
			
			addStyleName("hyperlinkBigger");
			addStyleName("hyperlinkUnderline");
			
			addMouseOverHandler(this);
			addMouseOutHandler(this);
			
			this.searchFilter = searchFilter;
			
			this.isQuickSearch = isQuickSearch;
			this.isCustomFilter = isCustomFilter;
			
			addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					// For the quick-search link, if any listener answers true to
					// isReturnToQuickSearchFilter, listeners only receive its current selection
					// state and nothing changes.
					if (AdvancedSearchLink.this.isQuickSearch)
					{
						boolean isReturnToQuickSearchFilter = false;
						
						for (AdvancedSearchLinkListener listener : listeners)
							isReturnToQuickSearchFilter = isReturnToQuickSearchFilter || listener.isReturnToQuickSearchFilter();
						
						if (isReturnToQuickSearchFilter)
						{
							for (AdvancedSearchLinkListener listener : listeners)
								listener.onSearchQuickSelection(isSelected());
							
							return;
						}
					}
					else if (isSelected())
						return;
					
					// Read before deselectAll, which clears isSelected on every link, including
					// this one.
					boolean tmpSelected = !isSelected;
					
					// Also clears the drop-down selection, so the clicked link becomes the only
					// selection.
					deselectAll();
					
					if (tmpSelected)
					{
						select();
						
						search();
					}
					else
					{
						// Reached only by a selected quick-search link; listeners are then told
						// false.
						deSelect();
						
						if (AdvancedSearchLink.this.isQuickSearch)
						{
							for (AdvancedSearchLinkListener listener : listeners)
								listener.onSearchQuickSelection(isSelected());
						}
					}
				}
			});
		}
		
		public boolean isCustomFilter()
		{
			return isCustomFilter;
		}
		
		public void onMouseOver(MouseOverEvent event)
		{
			addStyleName("hyperlinkBold");
		}

		public void onMouseOut(MouseOutEvent event)
		{
			// While selected, the bold style stays after the pointer leaves.
			if (!isSelected)
				removeStyleName("hyperlinkBold");
		}
		
		public String getFilterName()
		{
			return searchFilter.getFilterName();
		}
		
		/**
		 * Only the filter is replaced; the shown text stays as set at construction.
		 */
		public void setSearchFilter(SearchFilter searchFilter)
		{
			this.searchFilter = searchFilter;
		}
		
		public SearchFilter getSearchFilter()
		{
			return searchFilter;
		}
		
		public boolean isSelected()
		{
			return isSelected;
		}
		
		/**
		 * Marks the link without notifying listeners; search() does the notifying.
		 */
		public void select()
		{
			isSelected = true;
			
			addStyleName("hyperlinkBold");
		}
		
		public void deSelect()
		{
			isSelected = false;
			
			removeStyleName("hyperlinkBold");
		}
		
		/**
		 * The quick-search link reports its selection state, and any other link sends its filter.
		 */
		public void search()
		{
			for (AdvancedSearchLinkListener listener : listeners)
			{
				if (isQuickSearch)
					listener.onSearchQuickSelection(isSelected());
				else
					listener.onSearchSelection(searchFilter);
			}
		}
	}
	
	/**
	 * Button with a pressed flag, shown by swapping the gwt-Button and gwt-Button-pressed style
	 * names.
	 */
	class ToogleButton extends Button
	{
		private boolean isPressed = false;
		
		public ToogleButton(String text)
		{
			super(text);
			
			addClickHandler(new ClickHandler()
			{
				public void onClick(ClickEvent event)
				{
					// The flag is flipped before the style changes. Handlers added later by the
					// outer class read the new value.
					isPressed = !isPressed;
					
					if (isPressed)
						down();
					else
						up();
				}
			});
		}
		
		public boolean isPressed()
		{
			return isPressed;
		}
		
		public void up()
		{
			isPressed = false;
			
			addStyleName("gwt-Button");
			removeStyleName("gwt-Button-pressed");
		}
		
		public void down()
		{
			// Changes only the styles; the click handler sets the flag before calling this.
			removeStyleName("gwt-Button");
			addStyleName("gwt-Button-pressed");
		}
	}
	
	/**
	 * Resets the panel: no selection, and both toggle buttons released.
	 */
	public void buttonUp()
	{
		deselectAll();
		
		editUp();
		addUp();
	}
	
	public void editUp()
	{
		buttonEditFilter.up();
	}
	
	public void addUp()
	{
		buttonAddFilter.up();
	}
	
	public void addAdvancedSearchLinkListener(AdvancedSearchLinkListener listener)
	{
		// No duplicate check: a listener added twice is notified twice.
		listeners.add(listener);
	}
	
	/**
	 * Saves as a custom filter. On a name clash outside edit mode it shows a message and returns
	 * false without writing anything. The UI is updated before the server answers, and a failed
	 * write of a new filter takes it out of the UI again.
	 */
	public boolean onSaveFilter(SearchFilter searchFilter, boolean isQuickSearchSave, boolean isEditMode)
	{
		// The new link is custom. In edit mode with an existing name it is not placed, because the
		// existing link takes the filter.
		if (!addFilter(new AdvancedSearchLink(searchFilter, false, true), isEditMode))
		{
			new SpiritMessagePopup(true).showInfo("message.report.filter.exist", new String[] { searchFilter.getFilterName() }, null, language, direction);
			
			return false;
		}
		
		if (isQuickSearchSave)
		{
			// After a quick-search save, the saved filter is highlighted in the list or in the
			// panel.
			deSelectLinks();
			
			selectFilter(searchFilter);
		}
		
		// The UI already shows the filter before the asynchronous write starts.
		writeFilter(searchFilter, isEditMode);
		
		return true;
	}
	
	/**
	 * Writes the filter to the server. A failed write of a new filter takes it out of the UI again.
	 */
	private void writeFilter(final SearchFilter searchFilter, final boolean isEditMode)
	{
		// The configuration carries only this filter's properties, under the user's first uid and
		// the same key used for loading.
		UserConfiguration configuration = new UserConfiguration(PortalMainPanel.getInstance().getUser().getUid()[0], "reportAdvancedSearch");
		
		configuration.add(searchFilter.getProperties());
		
		UserConfigurationService.Util.getInstance().writeUserConfiguration(configuration, new AsyncCallback<Void>()
		{
			public void onSuccess(Void result){}
			public void onFailure(Throwable caught)
			{
				// In edit mode the updated filter stays in the UI after a failure.
				if (isEditMode)
					return;
				
				// The filter is removed by name from both the list and the panel.
				filterBox.removeValue(searchFilter.getFilterName());
				
				for (Widget widget : filterPanel.getWidgets())
					if (((AdvancedSearchLink) widget).getFilterName().equals(searchFilter.getFilterName()))
						filterPanel.removeWidget(widget);
			}
		});
	}
	
	public void onSaveAndSearchFilter(SearchFilter searchFilter, boolean isEditMode)
	{
		AdvancedSearchLink searchLink = new AdvancedSearchLink(searchFilter, false, true);
		
		// In edit mode a clash updates the existing entry, so this link may never be placed;
		// search() below still sends searchFilter, because the link is not a quick search.
		if (!addFilter(searchLink, isEditMode))
		{
			new SpiritMessagePopup(true).showInfo("message.report.filter.exist", new String[] { searchFilter.getFilterName() }, null, language, direction);
			
			return;
		}
		
		deSelectLinks();
		
		selectFilter(searchFilter);
		
		// Listeners search at once, without waiting for the server write.
		searchLink.search();
		
		writeFilter(searchFilter, isEditMode);
	}
	
	public void onRemoveFilter(final SearchFilter searchFilter)
	{
		buttonEditFilter.up();
		buttonAddFilter.up();
		
		// The UI is changed first. If the delete fails, the filter is re-added as a custom filter
		// outside edit mode and the list is sorted again.
		filterBox.removeValue(searchFilter.getFilterName());
		
		for (Widget widget : filterPanel.getWidgets())
			if (((AdvancedSearchLink) widget).getFilterName().equals(searchFilter.getFilterName()))
				filterPanel.removeWidget(widget);
		
		UserConfiguration configuration = new UserConfiguration(PortalMainPanel.getInstance().getUser().getUid()[0], "reportAdvancedSearch");
		
		configuration.add(searchFilter.getProperties());
		
		UserConfigurationService.Util.getInstance().deleteUserConfiguration(configuration, new AsyncCallback<Void>()
		{
			public void onSuccess(Void result){}
			public void onFailure(Throwable caught)
			{
				addFilter(new AdvancedSearchLink(searchFilter, false, true), false);
				
				filterBox.sort();
			}
		});
		
		// Listeners learn of the removal immediately, before the server answers.
		for (AdvancedSearchLinkListener listener : listeners)
			listener.onRemoveFilter(searchFilter);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		changeLanguage(direction, language);
	}

	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		changeLanguage(direction, language);
	}
	
	/**
	 * Stores direction and language for later popups and relabels the widgets. The quick-search
	 * link's text changes, but its filter name does not.
	 */
	private void changeLanguage(HasDirection.Direction direction, LanguageProperties language)
	{
		this.direction = direction;
		this.language = language;
		
		labelReportSearch.setText(language.getString("report.search"));
		
		labelSearchFilter.setText(language.getString("report.label.searchfilter"));
		
		quickSearchLink.setText(language.getString("report.search.quick"));
		
		buttonRemoveFilter.setText(language.getString("report.button.remove.filter"));
		buttonEditFilter.setText(language.getString("report.button.edit.filter"));
		buttonAddFilter.setText(language.getString("report.button.add.filter"));
	}
}
