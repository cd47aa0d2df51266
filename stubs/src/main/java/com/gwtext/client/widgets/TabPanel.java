/*
 * Stand-in for GWT-Ext 2.x (com.gwtext.client.widgets.TabPanel), which no reachable registry serves.
 * Written from its callers on GWT's TabBar and DeckPanel: each item is a tab, captioned with the item's
 * title; the first tab is shown first.
 */
package com.gwtext.client.widgets;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.Widget;

public class TabPanel extends Panel {
	private final TabBar tabs = new TabBar();
	private final DeckPanel deck = new DeckPanel();
	private boolean resizeTabs = false;
	private int minTabWidth = -1;
	private int tabWidth = -1;

	public TabPanel() {
		addStyleName("x-tab-panel");
		deck.setWidth("100%");
		tabs.addSelectionHandler(new SelectionHandler<Integer>() {
			public void onSelection(SelectionEvent<Integer> event) {
				deck.showWidget(event.getSelectedItem().intValue());
			}
		});
		super.add(tabs, null);
		super.add(deck, null);
	}

	/**
	 * Adds the item as a tab; a panel's title becomes the tab's caption instead of its header.
	 */
	@Override
	public void add(Widget item) {
		String caption = "";
		if (item instanceof Panel) {
			caption = ((Panel) item).getTitle();
			((Panel) item).setHeaderVisible(false);
		}
		Label tab = new Label(caption);
		if (tabWidth > 0) {
			tab.getElement().getStyle().setProperty(resizeTabs ? "maxWidth" : "width", tabWidth + "px");
		}
		if (minTabWidth > 0) {
			tab.getElement().getStyle().setProperty("minWidth", minTabWidth + "px");
		}
		deck.add(item);
		tabs.addTab(tab);
		if (tabs.getTabCount() == 1) {
			tabs.selectTab(0);
		}
	}

	/**
	 * Tabs narrower than the tab width when their captions are shorter (at least the minimum width).
	 */
	public void setResizeTabs(boolean resizeTabs) {
		this.resizeTabs = resizeTabs;
	}

	public void setMinTabWidth(int minTabWidth) {
		this.minTabWidth = minTabWidth;
	}

	public void setTabWidth(int tabWidth) {
		this.tabWidth = tabWidth;
	}
}
