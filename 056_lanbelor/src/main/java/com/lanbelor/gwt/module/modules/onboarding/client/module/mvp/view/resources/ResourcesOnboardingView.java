/*
 * GWT ClientBundle exposing the onboarding view's GSS stylesheet, found through the path constant
 * declared on ResourceGssOnboardingView.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.resources.css.ResourceGssOnboardingView;

/**
 * The gss bundle for the OnboardingView.
 */
public interface ResourcesOnboardingView extends ClientBundle {

    /**
     * Created once by GWT.create when the interface is initialised, so every caller shares this
     * bundle.
     */
    ResourcesOnboardingView INSTANCE = GWT.create(ResourcesOnboardingView.class);

    @Source(ResourceGssOnboardingView.DEFAULT_GSS_PATH)
    ResourceGssOnboardingView gss();

}
