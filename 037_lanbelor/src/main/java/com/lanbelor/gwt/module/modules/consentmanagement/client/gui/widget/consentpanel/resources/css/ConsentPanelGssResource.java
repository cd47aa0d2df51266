/*
 * Maps the consent panel's GSS class selectors to Java accessors, each returning the class name
 * GWT assigns to the matching selector.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ConsentPanelGssResource extends CssResource
{
	/**
	 * Each accessor needs a selector of the same name in ConsentPanel.gss, otherwise the GWT
	 * compile fails.
	 */
	public String headerPanel();
	
	public String consentDescriptionHeaderPanel();
	
	public String panelLogoConsentUseCase();
	
	public String logoConsentUseCase();
	
	public String iconOpenConsentUseCaseDescription();
	
	public String headerText();
	
	public String panelTitle();
	
	public String statusPanel();
	
	public String panelShortDescription();
	
	public String labelShortDescription();
	
	public String panelActions();
	
	public String labelNoHcpsAuthorized();
	
	public String buttonShowDescription();
	
	public String labelName();
}
