/*
 * Supplies the header SVG, read from headerGN.svg in this package, whose URL the view shows.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.resources.images;

import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesStartPageView
extends ClientBundle
{
    @ClientBundle.Source("headerGN.svg")
    public SVGResource headerGN();
}
