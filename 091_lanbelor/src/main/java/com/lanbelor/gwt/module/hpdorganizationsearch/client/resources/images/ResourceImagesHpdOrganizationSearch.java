/*
 * Supplies the HpdOrganizationSearch module's SVG icon through a GWT ClientBundle, with ACCESS
 * holding the generated instance.
 */
package com.lanbelor.gwt.module.hpdorganizationsearch.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * <p>This class is the image provider for the HpdOrganizationSearch module</p>
 * 
 */
public interface ResourceImagesHpdOrganizationSearch extends ClientBundle {
  
  
  ResourceImagesHpdOrganizationSearch ACCESS = GWT.create(ResourceImagesHpdOrganizationSearch.class);
  
  
  /**
   * The SVG file is looked up in this interface's package and handed back as an SVGResource.
   */
  @Source("iconHpdOrganizationSearch.svg")
  SVGResource moduleIcon();
  

}
