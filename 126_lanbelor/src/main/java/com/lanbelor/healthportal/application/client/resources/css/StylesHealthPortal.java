package com.lanbelor.healthportal.application.client.resources.css;

/**
 * This will provide the declaration of the CSS classes.
 * 
 */
public class StylesHealthPortal
{
	/**
	 * CSS classes declarations.
	 */
	public static final String NAVIGATION_ITEM_LAYOUT = "navigationItemLayout";
	/**
	 * These are plain strings that no CssResource renames, so a stylesheet must use exactly these
	 * class names.
	 */
	public static final String NAVIGATION_ITEM_CELL_LAYOUT = "navigationItemCellLayout";
	public static final String NAVIGATION_ITEM_UNSELECTED_DESIGN = "navigationItemUnselectedDesign";
	public static final String NAVIGATION_ITEM_SELECTED_DESIGN = "navigationItemSelectedDesign";
}
