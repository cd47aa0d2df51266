/*
 * Exposes the data row's GSS class names to Java, one accessor per selector, and keeps the
 * stylesheet path as a constant.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentusecasedatarow.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssConsentUseCaseDataRow extends CssResource
{
	public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/consentusecasedatarow/resources/css/ConsentUseCaseDataRow.gss";
	
	public String consentUseCaseLogo();
	
	public String consentUseCasePanelLogo();
	
	public String wrapperRow();
	
	public String consentUseCaseName();
	
	public String buttonShowDescription();
	
	public String panelName();
}
