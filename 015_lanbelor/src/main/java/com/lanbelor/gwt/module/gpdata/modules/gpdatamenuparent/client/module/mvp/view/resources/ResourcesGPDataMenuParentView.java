/*
 * Bundles the GPDataMenuParent view's resources so that GWT can generate an implementation holding
 * its stylesheet.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.resources.css.ResourceCssGPDataMenuParentView;

/**
 * Interface collecting all resources for the GPDataMenuParent view
 * 
 * 
 */
public interface ResourcesGPDataMenuParentView extends ClientBundle {
	
	/**
	 * Shared instance produced by GWT deferred binding, while the view creates its own bundle
	 * through GWT.create.
	 */
	public static final ResourcesGPDataMenuParentView INSTANCE = GWT.create(ResourcesGPDataMenuParentView.class);
	
	/**
	 * The path is resolved relative to this interface's package.
	 */
	@Source(value="css/GPDataMenuParent.css")
	public ResourceCssGPDataMenuParentView css();
}
