/*
 * Supplies the module icon as an SVG resource, bundled by GWT and reached through the shared
 * ACCESS instance.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/******************************************************************************
   DocumentSubmitMenuParentResources defines the resources interface to the 
   DocumentSubmitModule.
 ******************************************************************************/

public interface DocumentSubmitMenuParentResources extends ClientBundle
  {
    DocumentSubmitMenuParentResources ACCESS = GWT.create(DocumentSubmitMenuParentResources.class);
    
    /**
     * Loaded from the images folder relative to this package and returned as a vectomatic
     * SVGResource.
     */
    @Source("images/iconDocumentSubmit.svg")
    SVGResource moduleIcon();
  }
