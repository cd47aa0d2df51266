/*
 * Renders a clickable link inside a form that posts to a given URL. The response opens in a new
 * browser window. The post carries the user's Base64 identity assertion and the current language
 * code as hidden fields named SAML and language. Language callbacks keep the language field up to
 * date, and clicking the link submits the form.
 */
package com.lanbelor.gwt.ehr.gui.client.navi;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * Displays an HyperLink to open a ThirdParty-Application (POST).
 * 
 * The identity assertion of the user is posted to the ThirdParty-Application.
 */
public class ThirdpartyApplication extends FormPanel implements LanguageChangeListener {
	
	private TextBox language = null;
	
	public ThirdpartyApplication(String applicationName, String applicationURL, SpiritUserClientDto user) {
		// Target "_blank" makes each submit open the response in a new window instead of replacing
		// the portal page.
		super("_blank");
		
		setAction(applicationURL);
		setMethod("post");
		
		final Grid g = new Grid(1, 3);
		g.setWidth("100%");
		g.setCellPadding(0);
		g.setCellSpacing(0);
		
		
		// The assertion is read once here, so the posted SAML value is whatever the user object
		// returned at construction.
		final TextBox SAML = new TextBox();
		SAML.setText(user.getBase64IdentityAssertion());
		SAML.setName("SAML");
		SAML.setVisible(false);
		
		// Holds no code until a language callback sets it, so a submit before then posts an empty
		// language value.
		language = new TextBox();
		language.setName("language");
		language.setVisible(false);
		
		Label thirdpartyApplication = new SpiritLinkLabel(applicationName);
		thirdpartyApplication.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				ThirdpartyApplication.this.submit();
			}});
		
		g.setWidget(0, 0, thirdpartyApplication);
		g.setWidget(0, 1, SAML);
		g.setWidget(0, 2, language);
		
		// Each cell gets a minimal height so the hidden fields add no visible space beside the
		// link.
		g.getCellFormatter().setHeight(0, 0, "1");
		g.getCellFormatter().setHeight(0, 1, "1");
		g.getCellFormatter().setHeight(0, 2, "1");
		
		add(g);
		
		addSubmitHandler(new FormPanel.SubmitHandler(){
			@Override
			public void onSubmit(SubmitEvent event) {
			}});

		addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler(){
			@Override
			public void onSubmitComplete(SubmitCompleteEvent event) {
			}});
	}

	
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		language.setText(selectedLanguageCode);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) {
		language.setText(selectedLanguageCode);
	}
	
}
