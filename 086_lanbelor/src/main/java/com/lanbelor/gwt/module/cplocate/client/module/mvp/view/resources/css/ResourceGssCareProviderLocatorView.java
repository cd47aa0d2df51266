/*
 * Each method returns the generated CSS class name for one style in the view's stylesheet.
 */
package com.lanbelor.gwt.module.cplocate.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssCareProviderLocatorView extends CssResource {
  @ClassName( "root-margin" )
  String rootMargin();

  @ClassName( "clearfilter-button" )
  String clearFilterButton();

  String title();

  String rowStyleDefault();

  String organizationTable();

  String mapWidget();
}
