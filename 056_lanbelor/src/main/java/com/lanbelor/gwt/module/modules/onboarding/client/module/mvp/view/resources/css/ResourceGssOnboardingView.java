/*
 * Maps the class names in Onboarding.gss to accessor methods, so the onboarding view can apply
 * them as style names. Each @ClassName keeps the stylesheet's literal name, which has to match the
 * sheet exactly.
 */
package com.lanbelor.gwt.module.modules.onboarding.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The gss referencing resources for the OnboardingView.
 */
public interface ResourceGssOnboardingView extends CssResource {

    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/onboarding/client/module/mvp/view/resources/css/Onboarding.gss";


    // general style
    @ClassName("panel")
    String panel();


    // panel subdivision
    @ClassName("panelForm")
    String panelForm();

    @ClassName("panelFormHeader")
    String panelFormHeader();

    @ClassName("panelFormInformation")
    String panelFormInformation();

    @ClassName("panelFormAction")
    String panelFormAction();

}
