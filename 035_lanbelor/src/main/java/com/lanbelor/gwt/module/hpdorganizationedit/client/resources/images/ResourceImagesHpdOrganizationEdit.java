/*
 * Bundles the module's SVG icon for client code through one shared, GWT-generated instance, using
 * the vectomatic SVG resource type.
 */
package com.lanbelor.gwt.module.hpdorganizationedit.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesHpdOrganizationEdit extends ClientBundle
{
  ResourceImagesHpdOrganizationEdit ACCESS = GWT.create(ResourceImagesHpdOrganizationEdit.class);
  @Source("iconHpdOrganizationEdit.svg")
  SVGResource moduleIcon();
}
