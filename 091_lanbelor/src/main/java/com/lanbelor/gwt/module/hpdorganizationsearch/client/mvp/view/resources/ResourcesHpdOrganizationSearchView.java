/*
 * Bundles the organization search view's stylesheet for GWT, with INSTANCE holding the generated
 * implementation and gss() returning its typed class names.
 */
package com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view.resources.css.HpdOrganizationSearchViewCssResource;

/**
 * <p>
 * This class is the style resource provider for HpdOrganizationSearchView
 * </p>
 * 
 */
public interface ResourcesHpdOrganizationSearchView extends ClientBundle {
  
  
  /**
   * GWT.create builds the bundle through deferred binding; styles apply to the page only after
   * ensureInjected() is called on the returned CssResource.
   */
  ResourcesHpdOrganizationSearchView INSTANCE = GWT.create(ResourcesHpdOrganizationSearchView.class);
  
  
  /**
   * The path is resolved relative to this interface's package.
   */
  @Source("css/HpdOrganizationSearchView.gss")
  public HpdOrganizationSearchViewCssResource gss();
  

}
