package com.lanbelor.gwt.gui.client.widget;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

/**
 * A DockPanel widely based on a Grid, withless functionality.  
 * 
 *
 */
public class SpiritDockPanel extends Grid {
	
	/**
	 * Middle row holding west, center and east in one row of three cells.
	 */
	private Grid center = null;

	/**
	 * Constructor, generates a new SpiritDockPanel object 
	 */
	public SpiritDockPanel() {
		
		// Call super constructor.
		super(3, 1);
		
		// Set padding and spacing.
		this.setCellPadding(0);
		// Zero padding and spacing let the given pixel sizes fill their cells exactly.
		this.setCellSpacing(0);
		
		/* -- Initialize middle-layout -- */
		// Initialize 1 dimensional grid.
		this.center = new Grid(1, 3);
		
		// Set grid size.
		this.center.setWidth("100%");
		this.center.setHeight("100%");
		
		// Set padding and spacing.
		this.center.setCellPadding(0);
		this.center.setCellSpacing(0);
		
		// Set cell size.
		this.center.getCellFormatter().setHeight(0, 1, "100%");
		// Center cell takes all spare width and height, so west and east shrink to their pixel
		// sizes.
		this.center.getCellFormatter().setWidth(0, 1, "100%");
		
		// Add components to this grid.
		this.setWidget(1, 0, this.center);
	}
	
	/**
	 * Set component in DockPanel´s North.
	 */
	public void addNorth(Widget widget, int size) {

		// Add widget to first Grid (this).
		this.setWidget(0, 0, widget);
		
		// Set size and alignment.
		this.getCellFormatter().setHeight(0, 0, size + "px");
		// Height is a pixel value; for example size 40 gives "40px".
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
	}
	
	/**
	 * Set component in DockPanel´s South.
	 */
	public void addSouth(Widget widget, int size) {

		// Add widget to first Grid (this).
		this.setWidget(2, 0, widget);
		
		// Set size and alignment.
		this.getCellFormatter().setHeight(2, 0, size + "px");
		this.getCellFormatter().setVerticalAlignment(2, 0, HasVerticalAlignment.ALIGN_BOTTOM);
	}
	
	/**
	 * Set component in DockPanel´s West.
	 */
	public void addWest(Widget widget, int size) {
		
		// Add widget to center Grid.
		this.center.setWidget(0, 0, widget);
		
		// Set size and alignment.
		this.center.getCellFormatter().setWidth(0, 0, size + "px");
		this.center.getCellFormatter().setHeight(0, 0, "100%");
		this.center.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
	}
	
	/**
	 * Set component in DockPanel´s East.
	 */
	public void addEast(Widget widget, int size) {
		
		// Add widget to center Grid.
		this.center.setWidget(0, 2, widget);
		
		// Set size and alignment.
		this.center.getCellFormatter().setWidth(0, 2, size + "px");
		this.center.getCellFormatter().setHeight(0, 2, "100%");
		this.center.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
	}
	
	/**
	 * Add main widget to this DockPanel.
	 */
	public void add(Widget widget) {
		
		// Add widget to center Grid.
		this.center.setWidget(0, 1, widget);
		
		// Set size and alignment.
		this.center.getCellFormatter().setHeight(0, 1, "100%");
		this.center.getCellFormatter().setWidth(0, 1, "100%");
		this.center.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
	}
}
