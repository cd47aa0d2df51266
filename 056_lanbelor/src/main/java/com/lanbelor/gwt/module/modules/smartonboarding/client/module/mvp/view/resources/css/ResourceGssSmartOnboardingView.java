/*
 * Typed view of the SmartOnboarding.gss stylesheet, reached through
 * ResourcesSmartOnboardingView.gss(). Each accessor returns the name GWT gives the panel or
 * form-section class declared with @ClassName.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssSmartOnboardingView extends CssResource {

	String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/smartonboarding/client/module/mvp/view/resources/css/SmartOnboarding.gss"; // NOSONAR

	@ClassName("panel")
	String panel();

	@ClassName("panelForm")
	String panelForm();

	@ClassName("panelFormHeader")
	String panelFormHeader();

	@ClassName("panelFormInformation")
	String panelFormInformation();

	@ClassName("panelFormAction")
	String panelFormAction();
}
