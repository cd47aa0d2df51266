/*
 * Maps the stylesheet's hyphenated class test-layout to a Java accessor, because Java names cannot
 * contain hyphens.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CssResource Interface for GPDataMenuParent view
 * 
 * 
 */
public interface ResourceCssGPDataMenuParentView extends CssResource {
	
	@ClassName("test-layout")
	public String testLayout();

}
