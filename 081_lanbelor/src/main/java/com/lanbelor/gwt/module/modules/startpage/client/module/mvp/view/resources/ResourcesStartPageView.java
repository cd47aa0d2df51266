/*
 * Declares the client bundle the start page view reads: a stylesheet whose class names it uses and
 * a nested image bundle supplying its header picture.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.css.ResourceGssStartPageView;
import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.images.ResourceImagesStartPageView;

/**
 * Resources are displayed by the view
 */
public interface ResourcesStartPageView
extends ClientBundle
{
    /**
     * Interface fields are implicitly static, so all users share this one generated bundle.
     */
    ResourcesStartPageView INSTANCE = GWT.create(ResourcesStartPageView.class);

    /**
     * Binds the style resource to the file named by the GSS interface's constant.
     */
    @ClientBundle.Source(ResourceGssStartPageView.DEFAULT_GSS_PATH)
    public ResourceGssStartPageView gss();

    public ResourceImagesStartPageView images();
}
