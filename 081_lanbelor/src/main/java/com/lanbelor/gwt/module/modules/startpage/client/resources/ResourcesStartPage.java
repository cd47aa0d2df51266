/*
 * Offers one shared bundle instance, created once through GWT.create, whose images() yields the
 * start page icon.
 */
package com.lanbelor.gwt.module.modules.startpage.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.startpage.client.resources.images.ResourceImagesStartPage;

public interface ResourcesStartPage
extends ClientBundle
{
    public static final ResourcesStartPage INSTANCE = GWT.create(ResourcesStartPage.class);

    public ResourceImagesStartPage images();
}
