/*
 * Maps GSS class names to Java methods, so views get the names GWT generates for the stylesheet at
 * DEFAULT_GSS_PATH.
 */
package com.lanbelor.gwt.module.modules.trs.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssTreatmentRelationshipServiceView extends CssResource
{
  static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/trs/client/module/mvp/view/resources/css/TreatmentRelationshipService.gss";
  
  @ClassName("test-layout")
  String testLayout();
  
  @ClassName("rootMargin")
  String rootMargin();
  
}
