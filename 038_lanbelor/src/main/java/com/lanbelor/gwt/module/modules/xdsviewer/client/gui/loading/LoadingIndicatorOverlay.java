package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.resources.ResourcesLoading;

/**
 * Loading indicator overlay (with loading image and glass background).
 */
public class LoadingIndicatorOverlay extends Composite
{
    /**
     * One generated bundle is shared by every overlay instance, so resources are created only
     * once.
     */
    protected static ResourcesLoading resources = GWT.create(ResourcesLoading.class);

    /**
     * The panel
     */
    protected FlowPanel panel;

    /**
     * The panel glass style
     */
    protected FlowPanel panelGlass;

    /**
     * The loading indicator image
     */
    protected Image imageIndicator;

    public LoadingIndicatorOverlay()
    {
        // Load styles
        resources.gss().ensureInjected();

        // Initialize panel
        panel = new FlowPanel();
        panel.addStyleName(resources.gss().loadingIndicatorOverlay());
        // initWidget must come before anything that uses this widget's element.
        initWidget(panel);

        // Initialize panel glass
        panelGlass = new FlowPanel();
        panelGlass.addStyleName(resources.gss().loadingIndicatorOverlayGlass());
        // The glass is added before the image, so the image comes later in document order.
        panel.add(panelGlass);

        // Image indicator
        imageIndicator = new Image(resources.images().loading());
        imageIndicator.addStyleName(resources.gss().loadingIndicatorOverlayImage());
        panel.add(imageIndicator);
    }
}
