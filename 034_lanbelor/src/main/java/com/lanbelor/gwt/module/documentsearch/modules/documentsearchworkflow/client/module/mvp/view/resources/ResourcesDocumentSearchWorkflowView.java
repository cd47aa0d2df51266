/*
 * Declares the resource bundle for the workflow view. GWT.create builds the shared INSTANCE, and
 * gss() is overridden so its stylesheet combines the base view's GSS with the workflow GSS, typed
 * as the workflow CSS interface.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view.resources.css.ResourceGssDocumentSearchWorkflowView;

/**
 * Resources for the document search workflow view
 */
public interface ResourcesDocumentSearchWorkflowView 
	extends ResourcesDocumentSearchBaseView
{

	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearchworkflow/client/module/mvp/view/resources/css/DocumentSearchWorkflow.gss";
	
	/**
	 * Access to resources
	 */
	ResourcesDocumentSearchWorkflowView INSTANCE = GWT.create( ResourcesDocumentSearchWorkflowView.class );

	/**
	 * Access to CSS resources (base view styles plus workflow styles)
	 */
	@Override
	@Source({ "com/lanbelor/gwt/module/documentsearch/base/client/mvp/view/resources/css/DocumentSearchBaseView.gss", CSS_LOCATION_DEFAULT })
	ResourceGssDocumentSearchWorkflowView gss();

}
