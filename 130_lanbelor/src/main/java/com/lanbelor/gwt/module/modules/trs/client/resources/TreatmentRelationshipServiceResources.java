/*
 * Packages the module's SVG icon into a GWT client bundle, reached through the shared ACCESS
 * instance.
 */
package com.lanbelor.gwt.module.modules.trs.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface TreatmentRelationshipServiceResources extends ClientBundle
{
  /*
   * Objekt, welches auf alles hier Eingetragene zugreift
   */
  public final static TreatmentRelationshipServiceResources ACCESS = GWT.create(TreatmentRelationshipServiceResources.class);

  /**
   * The relative path resolves against this interface's package, so the SVG must sit in an images
   * folder beside it.
   */
  @Source("images/iconTreatmentRelationshipService.svg")
  public SVGResource moduleIcon();

}
