package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.resources.css.ResourceGssDocumentViewerView;

/**
 * The resources of the view.
 */
public interface ResourcesDocumentViewerView extends ClientBundle {

	/**
	 * The instance.
	 */
	static final ResourcesDocumentViewerView INSTANCE = GWT.create(ResourcesDocumentViewerView.class);
	
	/**
	 * Obtain the css rules.
	 * 
	 * @return The css rules.
	 */
	@Source("css/DocumentViewer.gss")
	ResourceGssDocumentViewerView gss();
}
