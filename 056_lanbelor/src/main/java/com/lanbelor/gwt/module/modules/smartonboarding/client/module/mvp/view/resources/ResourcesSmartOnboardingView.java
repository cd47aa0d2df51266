/*
 * Bundles the module's GSS stylesheet for GWT. INSTANCE is made by GWT.create, and gss() exposes
 * SmartOnboarding.gss through the class-name accessors of ResourceGssSmartOnboardingView.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.resources.css.ResourceGssSmartOnboardingView;

public interface ResourcesSmartOnboardingView extends ClientBundle {

	ResourcesSmartOnboardingView INSTANCE = GWT.create(ResourcesSmartOnboardingView.class);

	@Source("com/lanbelor/gwt/module/modules/smartonboarding/client/module/mvp/view/resources/css/SmartOnboarding.gss")
	ResourceGssSmartOnboardingView gss();
}
