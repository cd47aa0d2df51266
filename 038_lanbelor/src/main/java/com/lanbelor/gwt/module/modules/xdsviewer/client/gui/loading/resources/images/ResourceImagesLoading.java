package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Loading indicator images.
 */
public interface ResourceImagesLoading extends ClientBundle
{
    /**
     * Resource instance.
     */
    ResourceImagesLoading INSTANCE = GWT.create(ResourceImagesLoading.class);

    /**
     * Loading image.
     *
     * @return Loading image
     */
    @Source("loading.gif")
    ImageResource loading();
}
