/*
 * Resource bundle for the EBMP document search view, generated once by GWT and exposed as
 * INSTANCE. It narrows gss() to the EBMP style interface.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchebmp.client.module.mvp.view.resources.css.DocumentSearchEBMPViewCssResource;

public interface DocumentSearchEBMPViewResource extends ResourcesDocumentSearchBaseView{
	public static final DocumentSearchEBMPViewResource INSTANCE = GWT.create(DocumentSearchEBMPViewResource.class);
	
	
	public static final String CSS_LOCATION_DEFAULT ="com/lanbelor/gwt/module/documentsearch/modules/documentsearchebmp/client/module/mvp/view/resources/css/DocumentSearchEBMP.gss";
	
	/**
	 * Only the EBMP stylesheet is named as the source, so the base document search stylesheet is
	 * not combined into it here.
	 */
	@Source(DocumentSearchEBMPViewResource.CSS_LOCATION_DEFAULT)
	@Override
	DocumentSearchEBMPViewCssResource gss();
}
