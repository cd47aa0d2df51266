/*
 * Plain string constants for the navigation item class names, used as literal names rather than
 * through a CssResource accessor.
 */
package com.lanbelor.patientportal.application.client.resources.css;

public class StylesPatientPortal 
{
    public static final String NAVIGATION_ITEM_LAYOUT = "navigationItemLayout";
    
    public static final String NAVIGATION_ITEM_CELL_LAYOUT = "navigationItemCellLayout";
    
    /**
     * A selected and an unselected design class.
     */
    public static final String NAVIGATION_ITEM_UNSELECTED_DESIGN = "navigationItemUnselectedDesign";
    public static final String NAVIGATION_ITEM_SELECTED_DESIGN = "navigationItemSelectedDesign";
}
