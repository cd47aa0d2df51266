/*
 * Bundles the view's stylesheet through GWT deferred binding, so the view reaches its CSS classes
 * via one shared generated instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.resources.css.ResourceCssDocumentSearchMenuParentView;

/**
 * A view resources for DocumentSearchMenuParent.
 *
 */
public interface ResourcesDocumentSearchMenuParentView extends ClientBundle {
	
	/**
	 * GWT.create builds the generated bundle implementation once, when the interface is
	 * initialised.
	 */
	ResourcesDocumentSearchMenuParentView INSTANCE = GWT.create(ResourcesDocumentSearchMenuParentView.class);
	
    /**
     * The path is resolved relative to this interface's package.
     */
    @Source("css/DocumentSearchMenuParent.css")
    ResourceCssDocumentSearchMenuParentView css();
}
