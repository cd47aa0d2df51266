/*
 * Typed access to the CSS classes of the distinct-value filter stylesheet. Each @ClassName maps a
 * hyphenated class name in the CSS file to a Java accessor. The accessor returns the class name
 * GWT generates, so widgets must use these methods rather than literal class strings.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.filterdistinctpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The style rules only reach the page after ensureInjected has been called on the instance that
 * the bundle returns.
 */
public interface ResourceCssFilterDistinctPanel extends CssResource
{
  @ClassName( "tableContainer-layout" )
  String tableContainerLayout();
  
  @ClassName( "rightTableCell-layout" )
  String rightTableCellLayout();
  
  @ClassName( "listBoxDistinctValues-layout" )
  String listBoxDistinctValuesLayout();
  
  @ClassName( "contentContainer-layout" )
  String contentContainerLayout();
  
  @ClassName( "flexElement-layout" )
  String flexElementLayout();

  @ClassName( "contentContainerSection-layout" )
  String contentContainerSectionLayout();

  @ClassName( "contentContainerSectionPart-layout" )
  String contentContainerSectionPartLayout();
  
  @ClassName( "contentContainerSectionPartButton-layout" )
  String contentContainerSectionPartButtonLayout();
  
  @ClassName( "contentContainerSectionButton-layout" )
  String contentContainerSectionButtonLayout();
}
