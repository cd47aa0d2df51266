/*
 * Image bundle for the module view, with a loading GIF and a filter icon. The same SVG file is
 * exposed twice: as a DataResource with an explicit SVG MIME type, and as an SVGResource from the
 * org.vectomatic library for inline SVG.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.images;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesDsubManagementView extends ClientBundle {


    public static final ResourceImagesDsubManagementView INSTANCE = GWT.create(ResourceImagesDsubManagementView.class);

    @Source("loading.gif")
    public ImageResource loading();

    @Source("iconFilter.svg")
    @DataResource.MimeType("image/svg+xml")
    public DataResource filter();

    @Source("iconFilter.svg")
    public SVGResource filterSvgResource();

}
