/*
 * Bundles the view's GSS stylesheet; GWT generates the implementation, and one shared instance
 * serves all callers.
 */
package com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.hpdorganizationedit.client.mvp.view.resources.css.HpdEditViewCssResource;

public interface ResourcesHpdEditView extends ClientBundle
{
  public static final ResourcesHpdEditView INSTANCE = GWT.create(ResourcesHpdEditView.class);
  /**
   * The path is relative to this package.
   */
  @Source("css/HpdEditView.gss")
  public HpdEditViewCssResource gss();
}
