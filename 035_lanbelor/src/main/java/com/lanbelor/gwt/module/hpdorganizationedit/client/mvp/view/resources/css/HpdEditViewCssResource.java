/*
 * Exposes the stylesheet's class selectors as methods, each returning the class name to set on
 * widgets at runtime.
 */
package com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface HpdEditViewCssResource extends CssResource
{
  @ClassName("root-margin")
  public String rootMargin ();

  @ClassName("display-none")
  public String displayNone ();

  @ClassName("combobox")
  public String combobox ();

  @ClassName("clearfilter-button")
  public String clearFilterButton ();

  @ClassName("organization-table")
  public String organizationTable ();
}
