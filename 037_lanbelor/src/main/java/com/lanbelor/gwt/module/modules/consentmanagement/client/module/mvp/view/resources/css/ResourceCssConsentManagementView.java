/*
 * CSS resource that maps the test-layout class of ConsentManagement.css onto the testLayout()
 * accessor; DEFAULT_CSS_PATH holds that stylesheet's classpath location.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssConsentManagementView extends CssResource {

	public final static String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/consentmanagement/client/module/mvp/view/resources/css/ConsentManagement.css";

	@ClassName("test-layout")
	String testLayout();

}
