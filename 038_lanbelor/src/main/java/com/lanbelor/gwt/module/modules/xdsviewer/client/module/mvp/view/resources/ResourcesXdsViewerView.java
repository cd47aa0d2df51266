/*
 * Bundles the view's stylesheet and images for GWT. GWT.create builds the implementation at
 * compile time. INSTANCE gives shared access: gss() reads the stylesheet at the path held in
 * ResourceGssXdsViewerView, and images() returns the nested image bundle.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources.css.ResourceGssXdsViewerView;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources.images.ResourceImagesXdsViewerView;

/**
 * The GSS accessor only supplies class names; GWT applies the rules in the page only after
 * ensureInjected() is called on that CssResource.
 */
public interface ResourcesXdsViewerView extends ClientBundle {

	/********
	 * INSTANCE
	 ********/
	
	ResourcesXdsViewerView INSTANCE = GWT.create(ResourcesXdsViewerView.class);
	
	/********
	 * RESOURCE STYLES
	 ********/
	
    @Source(ResourceGssXdsViewerView.DEFAULT_GSS_PATH)
    ResourceGssXdsViewerView gss();
    
    /********
     * RESOURCE IMAGES
     ********/
    
    ResourceImagesXdsViewerView images();

}
