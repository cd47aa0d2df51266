package com.lanbelor.gwt.module.modulefactory;

import com.google.gwt.user.client.ui.Widget;

/**
 * Listener for on a deeplink action from {@link ApplicationModuleFactory}.
 */
public interface DeeplinkListener {

    /**
     * On open an element requested by a deeplink.
     */
    void onDeeplinkOpen(Widget elementToOpen);

    /**
     * On close a deeplink action from {@link ApplicationModuleFactory}.
     *
     */
    void onDeeplinkClose();

    /**
     * On failure when opening an element requested by a deeplink.
     */
    void onDeeplinkFailure();
}
