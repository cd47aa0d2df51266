package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The css referencing resources for the OnboardingView.
 */
public interface ResourceCssOnboardingView extends CssResource {

    String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/onboarding/client/module/mvp/view/resources/css/Onboarding.css";


    // general style
    @ClassName("test-layout")
    String testLayout();

}
