/*
 * Gives typed access to the CSS class names of the filter index-segment panel. Each method returns
 * the class name GWT generates for the CSS class named in its @ClassName, so callers use the
 * method result instead of a literal string. The names are bound when GWT compiles, against the
 * stylesheets listed in ResourcesFilterIndexSegmentPanel.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.indexsegpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 *{@link ResourceCssFilterIndexSegmentPanel} describes the CSS styles for the FilterIndexSegmentPanel component.
 */
public interface ResourceCssFilterIndexSegmentPanel extends CssResource{
	
   @ClassName("contentPanel-layout")
   String contentPanelLayout();
	
   @ClassName("tableContainer-layout")
   String tableContainerLayout();
   
   @ClassName("rightTableCell-layout")
   String rightTableCellLayout();
   
   @ClassName("listBoxEndpoint-layout")
   String listBoxEndpointLayout();
   
   @ClassName("textBoxIndexSplitLogic-layout")
   String textBoxIndexSplitLogicLayout();
   
   @ClassName("buttonRefreshIndexSegments-layout")
   String buttonRefreshIndexSegmentsLayout();
   
   @ClassName("buttonQueryIndexSegements-layout")
   String buttonQueryIndexSegementsLayout();
   
   @ClassName("contentContainer-layout")
   String contentContainerLayout();
   
   @ClassName("flexElement-layout")
   String flexElementLayout();
   
   @ClassName("contentContainerSection-layout")
   String contentContainerSectionLayout();
   
   @ClassName("contentContainerSectionPart-layout")
   String contentContainerSectionPartLayout();
   
   @ClassName("resultPanel-layout")
   String resultPanelLayout();
   
   @ClassName("settingsPanel-layout")
   String settingsPanelLayout();
   
   /**
    * Here the CSS name already equals the method name, so the annotation only makes the mapping
    * explicit.
    */
   @ClassName("indexSegmentsTreeItemSelected")
   String indexSegmentsTreeItemSelected();
   
   @ClassName("indexSegmentsTreeItemStatusZipped")
   String indexSegmentsTreeItemStatusZipped();
   
   @ClassName("indexSegmentsTreeItemStatusWrite")
   String indexSegmentsTreeItemStatusWrite();
   
   @ClassName("indexSegmentsTreeItemStatusReadOnly")
   String indexSegmentsTreeItemStatusReadOnly();
}
