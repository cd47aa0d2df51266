/*
 * Holds the view's own images, here the loading animation read from loading.gif beside this
 * interface; the outer view bundle exposes it through images(), and INSTANCE also reaches it
 * directly.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface ResourceImagesXdsViewerView extends ClientBundle {

	/********
	 * INSTANCE
	 ********/
	
	ResourceImagesXdsViewerView INSTANCE = GWT.create(ResourceImagesXdsViewerView.class);
	
	/********
	 * CATEGORY: COMMON
	 ********/
	
	@Source("loading.gif")
	ImageResource loading();
	
}
