package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.mvp.view.resources.css;

import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

/**
 * CSS resources for the document search workflow view
 */
public interface ResourceGssDocumentSearchWorkflowView 
	extends ResourceGssDocumentSearchBaseView
{

}
