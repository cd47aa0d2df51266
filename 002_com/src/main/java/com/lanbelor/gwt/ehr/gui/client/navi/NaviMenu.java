/*
 * Collapsible menu: a two-row grid with a clickable title in row 0 and a sub-grid of items in row
 * 1, hidden at first. Clicking the title toggles the sub-grid and the separator style under the
 * title, and isSelected tracks whether the menu is open.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;

public class NaviMenu extends Grid {

	public Grid menuItemGrid = null;
	/**
	 * True while the sub-menu is shown; the title click handler flips it after each toggle.
	 */
	private boolean isSelected = false;
	
	/**
	 * Constructor.
	 */
	public NaviMenu() {
		super(2, 1);

		this.setCellPadding(0);
		this.setCellSpacing(0);
		this.setWidth(NaviMainPanel.NAVIGATION_CELL_WIDTH);
	}

	/**
	 * Constructor.
	 * 
	 * @param menuTitleLabel
	 */
	public NaviMenu(SpiritLinkLabel menuTitleLabel) {
		// With the no-argument constructor, init must be called before addItem, displaySubMenu,
		// hasItems or getItemSize, because menuItemGrid is created there.
		this();
		init(menuTitleLabel);
	}
	
	/**
	 * Sets the title label, which toggles the sub menu on click.
	 * 
	 * @param menuTitleLabel
	 */
	public void init(SpiritLinkLabel menuTitleLabel) {
		menuTitleLabel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// An open menu closes and loses its title separator; a closed one opens and gains
				// it.
				if (isSelected) {
					NaviMenu.this.getCellFormatter().removeStyleName(0, 0, "seperator");
					menuItemGrid.setVisible(false);
				} else {
					NaviMenu.this.getCellFormatter().setStyleName(0, 0, "seperator");
					menuItemGrid.setVisible(true);					
				}
				isSelected = !isSelected;
			}			
		});
		
		menuItemGrid = new Grid();
		menuItemGrid.setWidth(NaviMainPanel.NAVIGATION_CELL_WIDTH);
		menuItemGrid.setVisible(false);
		
		this.setWidget(0, 0, menuTitleLabel);		
		this.setWidget(1, 0, menuItemGrid);		
		this.getCellFormatter().setHeight(0, 0, "20");
	}
	
	/**
	 * Shows or hides the sub menu.
	 * 
	 * @param isDisplay
	 */
	public void displaySubMenu(boolean isDisplay) {
		menuItemGrid.setVisible(isDisplay);	
		// Keeps isSelected in step with the visibility set here, so the next title click toggles
		// from this state; the title's separator style is left as it is.
		isSelected = isDisplay;
	}
	
	public void addSpiritLinkLabel(SpiritLinkLabel linkLabel) {	
		addItem(linkLabel);
	}
	
	public void addItem(Widget widget) {
		int row = menuItemGrid.getRowCount();
		menuItemGrid.resize(row + 1, 1);
		menuItemGrid.setWidget(row, 0, widget);
		menuItemGrid.getCellFormatter().setHeight(row, 0, "20");
		menuItemGrid.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		// The separator goes on the row above the new one, so the last item never has one; adding
		// row 2 styles row 1.
		if (row != 0) {
			menuItemGrid.getCellFormatter().setStyleName(row - 1, 0, "seperator");
		}		
	}
	
	public boolean hasItems() {
		// True once at least one item has been added.
		return menuItemGrid.getRowCount() != 0;
	}
	
	public int getItemSize() {
		return menuItemGrid.getRowCount();
	}
}
