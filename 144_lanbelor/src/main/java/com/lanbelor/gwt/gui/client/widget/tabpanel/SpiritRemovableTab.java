/*
 * Builds a tab header with a clickable "X" cell beside the label. A click hands the tab's widget
 * to each registered listener's onRemove, in the order the listeners were added. The tab itself
 * removes nothing, so removal happens only if a listener does it.
 */
package com.lanbelor.gwt.gui.client.widget.tabpanel;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class SpiritRemovableTab<T> extends SpiritTab<T> {
	public SpiritTabWidget<T> tabWidget = null;	
	private List<SpiritTabListener<T>> listeners = null;
	
	public SpiritRemovableTab(String tabLabel, SpiritTabWidget<T> tabWidget) {
		super(tabLabel, tabWidget);
		listeners = new ArrayList<SpiritTabListener<T>>();
		Label close = new Label("X");
		close.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// With no listeners registered, a click has no effect.
				for(SpiritTabListener<T> listener : listeners)
					listener.onRemove(getTabWidget());
			}
		});
		// Close button placed in a second column next to the tab label
		Grid closeButton = new Grid(1, 1);
		closeButton.setCellPadding(0);
		closeButton.setCellSpacing(0);
		closeButton.setHeight("1px");
		closeButton.setStyleName("gwt-TabBarClose");			
		closeButton.setWidget(0, 0, close);
		// Widens the grid from one to two columns and keeps the label in column 0; setWidget on
		// column 1 needs this first.
		resize(1, 2);
		setWidget(0, 1, closeButton);
	}
	
	public void addTabListener(SpiritTabListener<T> listener) {
		listeners.add(listener);
	}
	
	public void removeTabListener(SpiritTabListener<T> listener) {
		listeners.remove(listener);
	}
}
