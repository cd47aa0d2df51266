/*
 * Maps each hyphenated class name in HpdOrganizationSearchView.gss to a Java method that returns
 * the name GWT assigns to that class.
 */
package com.lanbelor.gwt.module.hpdorganizationsearch.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * <p>Public interface for HpdOrganizationSearchView.gss</p>
 * 
 */
public interface HpdOrganizationSearchViewCssResource extends CssResource {
  
  
  /**
   * Every class named here must exist in the stylesheet, or the GWT compile fails.
   */
  @ClassName("root-margin")
  public String rootMargin();
  

  @ClassName("display-none")
  public String displayNone();
  

  @ClassName("combobox")
  public String combobox();
  

  @ClassName("clearfilter-button")
  public String clearFilterButton();
  

  @ClassName("organization-table")
  public String organizationTable();
  

}
