package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources.css.ResourceGssLoading;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources.images.ResourceImagesLoading;

/**
 * Loading indicator resources.
 */
public interface ResourcesLoading extends ClientBundle
{
    /**
     * Resource instance.
     */
    ResourcesLoading INSTANCE = GWT.create(ResourcesLoading.class);

    /**
     * Retrieves GSS resources.
     *
     * @return GSS resources
     */
    @Source(ResourceGssLoading.DEFAULT_GSS_PATH)
    ResourceGssLoading gss();

    /**
     * Retrieves image resources.
     *
     * @return Image resources
     */
    ResourceImagesLoading images();
}
