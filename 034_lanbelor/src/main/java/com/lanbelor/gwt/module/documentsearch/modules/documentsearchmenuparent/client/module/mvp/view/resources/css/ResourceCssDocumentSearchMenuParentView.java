/*
 * Maps CSS class names from the view's stylesheet to accessor methods.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * A CssResource for DocumentSearchMenuParent.
 *
 */
public interface ResourceCssDocumentSearchMenuParentView extends CssResource {
	
	/**
	 * Returns the name GWT generates for the "test-layout" class.
	 */
	@ClassName("test-layout")
	String testLayout();
}
