/*
 * Image bundle that exposes the module icon as an SVG resource, with the file resolved relative to
 * this package.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.resources.images;

import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesUserProfile extends ClientBundle
{
    @Source("iconUserProfile.svg")
    SVGResource                 moduleIcon();

}
