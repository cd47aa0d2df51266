/*
 * Builds the common page frame for the registration screens from a UiBinder template: a header
 * image, a header row with main and sub title text, a content row and an action row. The
 * constructor binds the template, which fills the @UiField members, before init sets the logo URL
 * under the module base and its alt text from the current language's logo.gen entry. The @UiChild
 * methods let templates that use this panel drop child widgets into the content, header and action
 * rows.
 */
package com.lanbelor.patientportal.registration.client.base.panel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.LanguageManager;

import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialRow;

public class InsureeRegistrationBasePanel extends Composite {


	private static InsureeRegistrationBasePanelUiBinder uiBinder = GWT.create(InsureeRegistrationBasePanelUiBinder.class);
	interface InsureeRegistrationBasePanelUiBinder extends UiBinder<IsWidget, InsureeRegistrationBasePanel> {
	}


	
	@UiField protected MaterialImage imageHeader = null;

	@UiField protected MaterialRow panelContent = null;
	@UiField protected MaterialRow panelAction  = null;
	@UiField protected MaterialRow panelHeader  = null;

	@UiField
	protected Element     panelHeaderText                = null; 
	@UiField
	protected Element     panelHeaderTextSub             = null; 


	
	public InsureeRegistrationBasePanel() {

		initWidget(uiBinder.createAndBindUi(this).asWidget());
		init();
	}


	/**
	 * Must run after the binding, since imageHeader is null until createAndBindUi fills it.
	 */
	protected void init() {

		LanguageEvent languageEvent = LanguageManager.getInstance().getLanguageAsEvent();


		imageHeader.setUrl(GWT.getModuleBaseURL() + "webresource/images/logo/headerIconAok1.svg");
		imageHeader.getElement().setAttribute("alt", languageEvent.getLanguageProperties().getString("logo.gen"));
	}


	
	@UiChild
	public void addContent(IsWidget child) {

		panelContent.add(child);
	}

	

	@UiChild
	public void addHeader(IsWidget child) {

		panelHeader.add(child);
	}

	@UiChild
	public void addAction(IsWidget child) {

		panelAction.add(child);
	}

	/**
	 * Sets plain text, not HTML, so any markup in the text is shown literally.
	 */
	public void setTextHeader(String text) {
		
		panelHeaderText.setInnerText(text);
	}

	public void setTextHeaderSub(String text) {
		
		panelHeaderTextSub.setInnerText(text);
	}

	
	public MaterialImage getImageHeader() {
		return imageHeader;
	}


	
}
