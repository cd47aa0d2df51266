/*
 * Binds the document-submit base view's stylesheet as a GWT ClientBundle: gss() is generated from
 * the .gss file at CSS_LOCATION_DEFAULT, and ACCESS is the shared bundle instance callers use.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.resources.css.ResourceGssDocumentSubmitBaseView;

/**
 * Resource bundle for the View DocumentSubmitBaseView
 */
public interface ResourcesDocumentSubmitBaseView extends ClientBundle {

   public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsubmit/base/client/mvp/view/resources/css/DocumentSubmitBaseView.gss";
   public static final ResourcesDocumentSubmitBaseView ACCESS = GWT.create(ResourcesDocumentSubmitBaseView.class);

   @Source({ CSS_LOCATION_DEFAULT })
   public ResourceGssDocumentSubmitBaseView gss();

}
