/*
 * Defines a GWT client bundle. Its one shared INSTANCE is made through deferred binding and serves
 * the care-provider search stylesheet, typed by the GSS style interface.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.view.resources.css.ResourceGssCareProviderSearchView;

public interface ResourcesCareProviderSearchView extends ClientBundle
{
    public static final ResourcesCareProviderSearchView INSTANCE =  GWT.create(ResourcesCareProviderSearchView.class);

    /**
     * This path is relative to this interface's package. Callers must call ensureInjected on the
     * result before its class names style anything.
     */
    @Source("css/CareProviderSearch.gss")
    ResourceGssCareProviderSearchView gss();
}
