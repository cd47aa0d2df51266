/*
 * Bundles the view's GSS stylesheet into the GWT client build, and views reach its style class
 * names through the shared INSTANCE.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.resources.css.ResourceGssTreatmentRelationshipServiceView;

public interface ResourcesTreatmentRelationshipServiceView extends ClientBundle
{
  /**
   * GWT.create generates the bundle implementation at compile time, and the CssResource returned
   * by gss() is normally injected with ensureInjected before its classes apply.
   */
  public final static ResourcesTreatmentRelationshipServiceView INSTANCE = GWT.create(ResourcesTreatmentRelationshipServiceView.class);

  /*
   * Stylesheet "TreatmentRelationshipService.gss" einlesen
   */
  @Source(ResourceGssTreatmentRelationshipServiceView.DEFAULT_GSS_PATH)
  public ResourceGssTreatmentRelationshipServiceView gss();
  
}
