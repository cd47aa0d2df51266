package com.lanbelor.gwt.module.gpdata.modules.gpdatasummary.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Client bundle providing all global resources used by the GPData module.
 */
public interface GPDataResources extends ClientBundle {
	
   
   public static final GPDataResources ACCESS = GWT.create(GPDataResources.class);

   
   
   /**
    * Relative to this package. If the file is missing under images/, the GWT compile fails.
    */
   @Source("images/iconGPData.svg")
   SVGResource moduleIcon();
   
   
}
