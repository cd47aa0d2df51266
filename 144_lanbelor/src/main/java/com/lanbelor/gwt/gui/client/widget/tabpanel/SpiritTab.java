/*
 * A one-cell grid that shows a tooltip label as a tab header and holds the widget the tab stands
 * for.
 */
package com.lanbelor.gwt.gui.client.widget.tabpanel;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritAbstractTooltipLabel;

public class SpiritTab<T> extends Grid implements IsWidget {
	private SpiritTabWidget<T> tabWidget = null;
	private SpiritAbstractTooltipLabel label = null;
	
	public SpiritTab(String tabLabel, SpiritTabWidget<T> tabWidget) {
		super(1, 1);
		this.tabWidget = tabWidget;
		label = new SpiritAbstractTooltipLabel(tabLabel) {
			public String getLabelTooltipText() {
				// The tooltip is read from the widget each time this is called rather than stored,
				// so it follows the widget's current value.
				return SpiritTab.this.tabWidget.getTabTooltip();
			}
		};
		setWidget(0, 0, label);
	}
	
	public void setTabTitle(String tabTitle) {
		label.setText(tabTitle);
	}
	
	public SpiritTabWidget<T> getTabWidget() {
		return tabWidget;
	}
	
	public Widget asWidget() {
	    return this;
	}
}
