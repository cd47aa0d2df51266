/*
 * Declares the client bundle that gives the full-text document search view its stylesheet,
 * building on the shared document search view resources. The overridden gss() method narrows the
 * style accessor to the full-text CSS interface, so callers get its extra class names with no
 * cast. Views reach the bundle through the single INSTANCE that GWT generates.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.module.mvp.view.resources.css.DocumentSearchFullTextViewCssResource;

/**
 * @title DocumentSearchFullTextViewResource
 * Specializes the ResourcesDocumentSearchBaseView in the context of
 * Document Search Full Text.
 */
public interface DocumentSearchFullTextViewResource extends ResourcesDocumentSearchBaseView
{
	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearchfulltext/client/module/mvp/view/resources/css/DocumentSearchFullText.gss"; //$NON-NLS-1$
	/**
	 * GWT.create makes GWT generate the bundle implementation when the module is compiled, and
	 * this shared instance is the one that views read styles from.
	 */
	public static final DocumentSearchFullTextViewResource INSTANCE = GWT.create(DocumentSearchFullTextViewResource.class);

	/**
	 * Overriding gss() with the narrower return type ties the full-text CSS interface to this
	 * bundle, and both source entries name the same file.
	 */
	@Override
	@ClientBundle.Source({ CSS_LOCATION_DEFAULT, CSS_LOCATION_DEFAULT })
	DocumentSearchFullTextViewCssResource gss();


}
