/*
 * Declares the client bundle for the document search view. It binds the gss() style accessor to a
 * .gss stylesheet and exposes one shared generated instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.view.resources.css.DocumentSearchViewCssResource;

/**
 * This interface assigns a resources to this view
 */
public interface DocumentSearchViewResource extends ResourcesDocumentSearchBaseView
{
    /**
     * Classpath location of the stylesheet behind gss(). GWT resolves it at compile time, so a
     * wrong path fails the build rather than the running page.
     */
    static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearch/client/module/mvp/view/resources/css/DocumentSearch.gss";
    /**
     * Shared bundle, created once by GWT deferred binding when the interface is initialised.
     */
    static final DocumentSearchViewResource INSTANCE = GWT.create( DocumentSearchViewResource.class );

    @Override
    @ClientBundle.Source( { CSS_LOCATION_DEFAULT, CSS_LOCATION_DEFAULT } )
    public DocumentSearchViewCssResource gss();
}
