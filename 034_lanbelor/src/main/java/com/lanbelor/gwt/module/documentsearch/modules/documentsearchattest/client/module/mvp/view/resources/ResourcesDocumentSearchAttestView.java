/*
 * Declares the GWT resource bundle for the attest document search view, created once through
 * deferred binding and shared as INSTANCE. It overrides the base bundle's gss() so that the attest
 * style interface is built from the shared base stylesheet plus the attest-specific one.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view.resources.css.ResourceGssDocumentSearchAttestView;

public interface ResourcesDocumentSearchAttestView extends ResourcesDocumentSearchBaseView {
	public static final ResourcesDocumentSearchAttestView INSTANCE = GWT.create(ResourcesDocumentSearchAttestView.class);

	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearchattest/client/module/mvp/view/resources/css/DocumentSearchAttest.gss";
	 
	/**
	 * The base stylesheet is listed before the attest stylesheet, so the attest rules are read
	 * after the shared ones.
	 */
	@Source({"com/lanbelor/gwt/module/documentsearch/base/client/mvp/view/resources/css/DocumentSearchBaseView.gss",ResourcesDocumentSearchAttestView.CSS_LOCATION_DEFAULT})
	@Override
	public ResourceGssDocumentSearchAttestView gss();
}
