package com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.css.ResourceGssDocumentSearchBaseView;

/**
 * Defines access to the module resources used by the view. This allows the use
 * of simple references instead of absolute string names.
 */
public interface ResourcesDocumentSearchBaseView extends ClientBundle {

    static public final String CSS_LOCATION_DEFAULT =
        "com/lanbelor/gwt/module/documentsearch/base/client/mvp/view/resources/css/DocumentSearchBaseView.gss";

    /**
     * Made once through GWT deferred binding and shared by every user of ACCESS.
     */
    static public final ResourcesDocumentSearchBaseView ACCESS =
        GWT.create(ResourcesDocumentSearchBaseView.class);

    /**
     * Builds the stylesheet from CSS_LOCATION_DEFAULT and binds it to the methods of
     * ResourceGssDocumentSearchBaseView.
     */
    @Source(CSS_LOCATION_DEFAULT)
    public ResourceGssDocumentSearchBaseView gss();

}
