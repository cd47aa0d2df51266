/*
 * Supplies the start page icon as an SVG resource read from startPageIcon.svg in this package.
 */
package com.lanbelor.gwt.module.modules.startpage.client.resources.images;

import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesStartPage
extends ClientBundle
{
    @ClientBundle.Source("startPageIcon.svg")
    public SVGResource moduleIcon();
}
