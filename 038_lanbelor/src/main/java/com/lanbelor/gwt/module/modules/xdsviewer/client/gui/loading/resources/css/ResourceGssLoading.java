/*
 * GWT binds this CSS resource to the GSS file at DEFAULT_GSS_PATH, and LoadingIndicatorOverlay
 * applies its three class names to its container, glass layer and image.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Loading indicator GSS resource (main GSS).
 */
public interface ResourceGssLoading extends CssResource
{
    /**
     * The GSS path.
     */
    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/xdsviewer/client/gui/loading/resources/css/Loading.gss";

    @ClassName("loading-indicator-overlay")
    String loadingIndicatorOverlay();

    @ClassName("loading-indicator-overlay-glass")
    String loadingIndicatorOverlayGlass();

    @ClassName("loading-indicator-overlay-image")
    String loadingIndicatorOverlayImage();
}
