package com.lanbelor.gwt.gui.client.widget.tabpanel;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabPanel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab panel whose tab 0 is always a "+" tab; selecting it creates a new tab through the factory,
 * so content tabs start at index 1.
 */
public class SpiritTabPanel<T2, T1 extends SpiritTabWidget<T2>> extends TabPanel implements SpiritTabListener<T1>, LanguageChangeListener {
	private SpiritTabWidgetFactory<T2, T1> factory = null;
	private boolean isTabRemovable = false;
	/**
	 * -1 means no limit on the number of tabs.
	 */
	private int tabMaximum = -1;
	/**
	 * -1 means no content tab has been selected yet.
	 */
	private int lastSelectedTab = -1;
	private boolean isEnabled = true;
	private List<SpiritTab<T1>> tabList = null;
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	public SpiritTabPanel(SpiritTabWidgetFactory<T2, T1> factory, List<T2> dataObjects, boolean isTabRemovable, int tabMaximum) {
		this.factory = factory;
		this.isTabRemovable = isTabRemovable;
		this.tabMaximum = tabMaximum;
	
		setWidth("100%");
		// Adds the "+" tab first; every index computation below relies on it being at 0.
		add(new HTML(), new Label("+"));
		getTabBar().addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				onAddTabPanelSelection(event.getSelectedItem());
			}
		});
		
		// If the tabs are removable then manage our own tab list
		if(isTabRemovable)
			tabList = new ArrayList<SpiritTab<T1>>();
		
		// A null list simply starts the panel with only the "+" tab.
		if(dataObjects != null) {
			for(T2 dataObject : dataObjects)
				addTab(dataObject);
		}
	}
	
	public void removeTabs() {
		List<T1> widgets = getTabWidgetList();
		if(widgets != null) {
			for(T1 widget : widgets)
				remove(widget.asWidget());					
		}
		// tabList exists only for removable panels.
		if(tabList != null)
			tabList.clear();
	}
	
	/**
	 * Behaves like a click on "+", including the disabled and maximum checks.
	 */
	public T1 addTab() {
		return onAddTabPanelSelection(0);
	}
	
	public void addTabs(List<T2> dataObjects) {
		for(T2 dataObject : dataObjects)
			addTab(dataObject);
	}
	
	public T1 addTab(T2 dataObject) {
		return _add(dataObject);
	}
	
	/**
	 * When adding is disabled, "+" still creates the first tab if it is the only one; otherwise it
	 * returns to the previous selection.
	 */
	private T1 onAddTabPanelSelection(int intSelectedItem) {
		if(isEnabled == false) {
			if(getTabBar().getTabCount() == 1 && intSelectedItem == 0)
				return _add(null);
			if(intSelectedItem == 0 && lastSelectedTab != -1) {
				selectTab(lastSelectedTab);				
				return (T1)getDeckPanel().getWidget(lastSelectedTab);
			}
			lastSelectedTab = intSelectedItem;
			return null;
		}
		
		if(intSelectedItem == 0)
			return _add(null);
		
		lastSelectedTab = intSelectedItem;		
		return (T1)getDeckPanel().getWidget(lastSelectedTab);
	}
	
	/**
	 * Creates, titles and selects one tab, or reselects the last tab when the limit is reached;
	 * returns the selected widget or null.
	 */
	private T1 _add(T2 dataObject) {
		// The '+' is the first tab, so the tab count is the index of the new tab
		int  intTabCount = getTabBar().getTabCount();
		// The count includes "+", so with tabMaximum 3 and four tabs present (count 4 > 3) no tab
		// is added.
		if(tabMaximum != -1 && intTabCount > tabMaximum)
			selectTab(lastSelectedTab);			
		else {
			try {
				SpiritTab<T1> tab = null;
				SpiritTabWidget<T2> tabWidget = factory.getTabWidget();
				tabWidget.setDataObject(dataObject);

				// Change the newly created tab and widget to the last selected language if any
				changeTabWidgetLanguage(tabWidget);
								
				// Titles are the factory title plus position, for example "Order 2", or just "2"
				// when the title is null.
				String tabTitle = intTabCount+"";
				if(tabWidget.getTabTitle() != null)
					tabTitle = tabWidget.getTabTitle() + " " + intTabCount;

				if(isTabRemovable) {
					tab = new SpiritRemovableTab(tabTitle, tabWidget);
					((SpiritRemovableTab<T1>)tab).addTabListener(this);
					tabList.add(tab);
				}
				else
					tab = new SpiritTab(tabTitle, tabWidget);
				
				add(tab.getTabWidget().asWidget(), tab);
				selectTab(intTabCount);					
				lastSelectedTab = intTabCount;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		if(lastSelectedTab != -1)
			return (T1)getDeckPanel().getWidget(lastSelectedTab);

		return null;
	}
	
	public List<T1> getTabWidgetList() {
		List<T1> tabWidgetList = new ArrayList<T1>();

		int intTabCount = getTabBar().getTabCount();
		int start=1;
		// Index 0, the "+" tab, is skipped for both removable and non-removable panels.
		
		for(int i=start; i < intTabCount; i++) {
			T1 widget = (T1)getDeckPanel().getWidget(i);
			if(widget != null)
				tabWidgetList.add(widget);
		}

		return tabWidgetList;
	}
	
	public List<T2> getDataObjectList() {
		List<T2> dataObjectList = new ArrayList<T2>();

		int intTabCount = getTabBar().getTabCount();
		// Starts at 1 to skip the "+" tab; tabs whose data object is null are left out.
		for(int i=1; i < intTabCount; i++) {
			T2 dataObject = (T2)((SpiritTabWidget)getDeckPanel().getWidget(i)).getDataObject();
			if(dataObject != null)
				dataObjectList.add(dataObject);
		}

		return dataObjectList;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		
		// For each of the widgets in the tab panel enable or disable them
		List<T1> widgetList = getTabWidgetList();
		for(T1 tabWidget : widgetList)
			tabWidget.setEnabled(isEnabled);
	}
	
	/**
	 * Blocks only adding and removing tabs, unlike setEnabled, which also disables each widget.
	 */
	public void setAddEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;		
	}
	
	/**
	 * Since the tab could be created after the a language was changed
	 * there would be no way for the newly created tab to know that the 
	 * language had been changed so you must set the language appropriately
	 * for the newly created tabs. 
	 * 
	 * @param tabWidget The newly created tab
	 */
	public void changeTabWidgetLanguage(SpiritTabWidget<T2> tabWidget) {
		// Only change the language if it has been set and you have a tab and it is Language Change Listener aware
		if(tabWidget != null && direction != null && language != null && tabWidget instanceof LanguageChangeListener)
			((LanguageChangeListener)tabWidget).onLanguageChange(null, direction, language);
	}
	
	/**
	 * Ignored while disabled; otherwise removes the closed widget, renumbers the rest and selects
	 * a neighbour.
	 */
	public void onRemove(SpiritTabWidget<T1> tabWidget) {
		if(isEnabled == false)
			return;
		
		int indexToRemove = getDeckPanel().getWidgetIndex(tabWidget.asWidget());
		getDeckPanel().remove(tabWidget.asWidget());		
		// tabList has no "+" entry, so deck index n maps to list position n-1.
		tabList.remove(indexToRemove-1);
		
		// Update the tab titles
		int counter = 1;
		for(SpiritTab<T1> tab : tabList) {
			String tabTitle = counter+"";
			// Every tab is renamed with the removed widget's title, which assumes all tabs share
			// the same title.
			if(tabWidget.getTabTitle() != null)
				tabTitle = tabWidget.getTabTitle() + " " + counter;			
			tab.setTabTitle(tabTitle);
			counter++;
		}
		
		// After removal set the selection to a neighbouring tab
		if(indexToRemove == tabList.size())
			lastSelectedTab = indexToRemove;
		else if(indexToRemove > tabList.size())
			lastSelectedTab = indexToRemove-1;
		else 
			lastSelectedTab = indexToRemove;
		
		// Index 0 is the '+' tab: add a new tab if none is left, otherwise select the first one
		if(lastSelectedTab == 0) {
			// Removing the last content tab adds a fresh one so the panel never shows only "+".
			if(tabList.size() == 0)
				addTab();
			else
				lastSelectedTab = 1;
		}
		
		selectTab(lastSelectedTab);
	}
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		changeLanguage(direction, language);
	}	
	
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
    	changeLanguage(direction, language);
    }
    
    /**
     * Saved so that tabs created later receive the same language through changeTabWidgetLanguage.
     */
    private void changeLanguage(HasDirection.Direction direction, LanguageProperties language) {
    	this.direction = direction;
    	this.language = language;
    	List<T1> tabWidgets = getTabWidgetList();
    	for(T1 tabWidget : tabWidgets) {
    		if(tabWidget instanceof LanguageChangeListener)
    			((LanguageChangeListener)tabWidget).onLanguageChange(null, direction, language);
    	}
    }
}
