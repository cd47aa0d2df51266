/*
 * Supplies the stylesheet for the filtered document search view as a GWT client bundle. It extends
 * the base view resource interface and narrows gss() to a filtered-view CSS type. Callers share
 * one generated implementation through INSTANCE.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.resources.ResourcesDocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.view.resources.css.DocumentSearchFilteredViewCssResource;

public interface DocumentSearchFilteredViewResource extends ResourcesDocumentSearchBaseView
{
    
	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/documentsearch/modules/documentsearchfiltered/client/module/mvp/view/resources/css/DocumentSearchFiltered.gss";
	
    /**
     * GWT.create generates the bundle implementation by deferred binding; this single instance is
     * shared by all users of the interface.
     */
    public static final DocumentSearchFilteredViewResource INSTANCE = GWT.create( DocumentSearchFilteredViewResource.class );


    /**
     * Returns the style sheet for this resource
     * 
     * @return style sheet
     */
	@Override
    @ClientBundle.Source({CSS_LOCATION_DEFAULT, CSS_LOCATION_DEFAULT})
    DocumentSearchFilteredViewCssResource gss();
    
}
