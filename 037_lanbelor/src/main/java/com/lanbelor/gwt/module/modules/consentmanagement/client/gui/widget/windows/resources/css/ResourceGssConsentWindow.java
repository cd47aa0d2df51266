/*
 * Gives the consent windows typed access to the CSS class names in ConsentWindow.gss, served
 * through ResourcesConsentWindow.gss(). Each method returns the name GWT assigns to the stylesheet
 * class given in its @ClassName, so widgets style themselves with these strings rather than
 * literal class names. As with any CssResource, the styles take effect in the page only after
 * ensureInjected() has been called on the instance.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssConsentWindow extends CssResource 
{
	public static final String DEFAULT_PATH_CSS = "com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/windows/resources/css/ConsentWindow.gss"; 
	
	
	@ClassName("windowBody")
	public String windowBody();
	
	@ClassName("windowFooter")
	public String windowFooter();

	
	@ClassName("windowPatientAgreement")
	public String windowPatientAgreement();
	
	@ClassName("windowPatientAgreementContentBody")
	public String windowPatientAgreementContentBody();
	
	@ClassName("windowPatientAgreementContentFooter")
	public String windowPatientAgreementContentFooter();
	
	
	@ClassName("windowConsentUseCase")
	public String windowConsentUseCase();

	@ClassName("windowConsentUseCaseBody")
	public String windowConsentUseCaseBody();
	
	@ClassName("windowConsentUseCaseFooter")
	public String windowConsentUseCaseFooter();

	@ClassName("windowConsentUseCaseTab")
	public String windowConsentUseCaseTab();
	
	@ClassName("windowConsentUseCaseTabContent")
	public String windowConsentUseCaseTabContent();
	
	@ClassName("windowConsentUseCaseDescription")
	public String windowConsentUseCaseDescription();
	
	@ClassName("windowConsentUseCaseDescriptionContentBody")
	public String windowConsentUseCaseDescriptionContentBody();
	
	@ClassName("windowConsentUseCaseDescriptionContentFooter")
	public String windowConsentUseCaseDescriptionContentFooter();
	
	@ClassName("windowConsentUseCaseDescriptionPanelLogo")
	public String windowConsentUseCaseDescriptionPanelLogo();
	
	@ClassName("windowConsentUseCaseDescriptionLogo")
	public String windowConsentUseCaseDescriptionLogo();
	

	@ClassName("windowConsentHcp")
	public String windowConsentHcp();
	
	@ClassName("windowConsentHcpBody")
	public String windowConsentHcpBody();
	
	@ClassName("windowConsentHcpFooter")
	public String windowConsentHcpFooter();
	
	
	@ClassName("windowConsentUseCaseNameInfo")
	public String windowConsentUseCaseNameInfo();
	
	@ClassName("windowConsentUseCaseNameInfoPanelHtml")
	public String windowConsentUseCaseNameInfoPanelHtml();
	
	
	@ClassName("windowPatientAgreementPanelCheckbox")
	public String windowPatientAgreementPanelCheckbox();
}
