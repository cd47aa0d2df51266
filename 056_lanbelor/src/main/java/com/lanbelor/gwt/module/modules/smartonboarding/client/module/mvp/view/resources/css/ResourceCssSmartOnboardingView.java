/*
 * Maps the CSS class test-layout to the testLayout accessor, and DEFAULT_CSS_PATH names the
 * matching SmartOnboarding.css path.
 */
package com.lanbelor.gwt.module.modules.smartonboarding.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssSmartOnboardingView extends CssResource {

	String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/smartonboarding/client/module/mvp/view/resources/css/SmartOnboarding.css"; // NOSONAR

	@ClassName("test-layout")
	String testLayout();
}
