/*
 * Holds the module's SVG icon in a ClientBundle that GWT.create builds once and the static ACCESS
 * exposes; it uses the shared GWT class rather than the client one.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesDsubManagementModule extends ClientBundle {


    public static final ResourceImagesDsubManagementModule ACCESS = GWT.create(ResourceImagesDsubManagementModule.class);

    @Source("iconDsubManagement.svg")
    public SVGResource moduleIcon();

}
