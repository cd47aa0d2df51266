/*
 * Gives one GWT-generated bundle, INSTANCE, for the module's resources; its only entry, images(),
 * returns the nested bundle that holds the module icon.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.xdsviewer.client.resources.images.ResourceImagesXdsViewer;

public interface ResourcesXdsViewer extends ClientBundle {

	/********
	 * INSTANCE
	 ********/
	
	ResourcesXdsViewer INSTANCE = GWT.create(ResourcesXdsViewer.class);
	
	/********
	 * RESOURCES IMAGES
	 ********/
	
	ResourceImagesXdsViewer images();
	
}
