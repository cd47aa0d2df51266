/*
 * Holds shared string constants (ID schema names, registry status and association URNs, standard
 * widths) and builds one-row GWT grids styled as a title bar, a separator or a control strip. Each
 * factory call returns a new grid with zero cell spacing and a CSS style name, and callers put
 * their widgets into its cells.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;

public class EhrConstants
{
    //ID SCHEMATA
    final public static String PRIM_ID = "PRIM_ID";
    final public static String REG_ID  = "REG_ID";
    /**
     * When list boxes filter entries, HC and SS are matched against a code item's classification
     * and HC_ID against its coding scheme, and matching entries are left out.
     */
    final public static String HC_ID   = "HC_ID";
    final public static String HC      = "HC";
    final public static String SS      = "SS";
    final public static String SIGNS   = "urn:ihe:iti:2007:AssociationType:signs";
    
    // Status
    final public static String APPROVED           = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
    final public static String DEPRECATED         = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
    final public static String ONDEMAND           = "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248";
    final public static String WORKFLOW_CLOSED    = "urn:ihe:iti:xdw:2011:eventCode:closed";
    // Allgemein
    final public static String HEADER_HEIGHT                  = "30px";
    /** Standard Breite von Labels der Nutzerschnittstelle. */
    final public static String LABEL_WIDTH                    = "200px";
    /** Standard Breite von Eingabefeldern fuer Register-Masken */
    final public static String REGISTER_INPUT_COMPONENT_WIDTH = "300px";
    /** Standard Breite von Eingabefeldern fuer Such-Masken */
    final public static String SEARCH_INPUT_COMPONENT_WIDTH   = "400px";
    
    public static Grid createTitleGrid()
    {
        // The default title bar is 774px wide and 20px high.
        return createTitleGrid("774px", "20px");
    }
    
    public static Grid createTitleGrid(String pixelWidth, String pixelHeight)
    {
        Grid titleGrid = new Grid(1, 1);
        titleGrid.setSize(pixelWidth, pixelHeight);
        titleGrid.setCellPadding(0);
        titleGrid.setCellSpacing(0);
        titleGrid.setStyleName("title_bg_4 bg_title");
        // The grid has a single cell, so left alignment places the title at its left edge.
        titleGrid.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
        return titleGrid;
    }
    
    public static Grid createSpaceGrid()
    {
        Grid spaceGrid = new Grid(1, 1);
        // Takes the full parent width at a fixed 23px height and has no content of its own.
        spaceGrid.setSize("100%", "23px");
        spaceGrid.setCellPadding(0);
        spaceGrid.setCellSpacing(0);
        spaceGrid.setStyleName("line_seperator");
        return spaceGrid;
    }
    
    public static Grid createControlGrid(int columns)
    {
        int i;
        int x;
        
        Grid controlGrid = new Grid(1, columns);
        controlGrid.setWidth("300px");
        controlGrid.setCellPadding(1);
        controlGrid.setCellSpacing(0);
        controlGrid.setStyleName("title_bg_4 bg_title");
        
        x = columns - 2;
        if (x < 0)
            x = 0;
        // Cell 0 claims all spare width, so the remaining cells shrink to their contents at the
        // right end of the 300px strip; with columns 3, cells 1 and 2 hold the controls.
        controlGrid.getCellFormatter().setWidth(0, 0, "100%");
        
        for (i = 0; i < columns; i++)
        {
            controlGrid.getCellFormatter().setVerticalAlignment(0, i, HasVerticalAlignment.ALIGN_TOP);
            controlGrid.getCellFormatter().setHorizontalAlignment(0, i, HasHorizontalAlignment.ALIGN_RIGHT);
        }
        
        return controlGrid;
    }
    
}
