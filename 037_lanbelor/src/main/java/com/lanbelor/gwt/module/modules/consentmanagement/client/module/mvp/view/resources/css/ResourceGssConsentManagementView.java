/*
 * Declares the four style class names of the GSS stylesheet that
 * ResourcesConsentManagementView.gss() loads from DEFAULT_GSS_PATH.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssConsentManagementView extends CssResource {

	public final static String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/consentmanagement/client/module/mvp/view/resources/css/ConsentManagement.gss";

	@ClassName("consentManagementCollapsible")
	String consentManagementCollapsible();

	@ClassName("consentManagementCollapsibleHeaderPanelHeader")
	String consentManagementCollapsibleHeaderPanelHeader();

	@ClassName("panelPatientStatus")
	String panelPatientStatus();

	@ClassName("panelActions")
	String panelActions();

}
