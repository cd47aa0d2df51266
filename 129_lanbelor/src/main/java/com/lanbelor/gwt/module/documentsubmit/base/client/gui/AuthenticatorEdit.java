package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.button.SpiritMaterialButton;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollapsibleItem;

/**
 * This class is responsible for editing the identity of a Authenticator associated with a Document.
 */
public class AuthenticatorEdit extends Composite implements AuthorListener, LanguageListener  {

	interface AuthenticatorEditUiBinder extends UiBinder<Widget, AuthenticatorEdit> { }

	@UiField
	MaterialCollapsibleItem collabsibleItem;
	@UiField
	SpiritMaterialCollapsibleHeader authenticatorCollapsibleHeader;
	@UiField
	AuthenticatorMetadata editAuthenticator;
	@UiField
	SpiritMaterialButton buttonRemoveAuthenticator;
	
	private AuthenticatorListener listener = null;

	private static AuthenticatorEditUiBinder uiBinder = GWT.create(AuthenticatorEditUiBinder.class);

	public AuthenticatorEdit() {
		
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	public void setAuthenticatorListener(AuthenticatorListener listener) {
		this.listener = listener;
	}
	
	public void expand() {
		collabsibleItem.expand();
	}
	
	@UiHandler("buttonRemoveAuthenticator")
	void onRemoveAuthenticator(ClickEvent event) {
		// The listener must be set before the button is clicked. It is notified before this widget
		// leaves its parent.
		listener.onAuthenticatorRemove();
		removeFromParent();
	}

	/**
	 * @return the {@link AuthenticatorMetadata}
	 */
	public AuthenticatorMetadata getAuthenticatorMetadata() {
		return editAuthenticator;
	}
	
	/**
	 * Sets the given {@link String} into the {@link AuthenticatorMetadata} component and sets the UI header
	 * to the name of the Authenticator.
	 * @param authenticator {@link String}
	 */
	public void setAuthenticator(String authenticator) {
		// Updates made by the user then call onAuthorChange, which refreshes the header.
		editAuthenticator.setAuthorListener(this);
		editAuthenticator.setAuthenticator(authenticator);
		// A null authenticator leaves the header icon and text unchanged.
		if(authenticator == null) { return; }
		authenticatorCollapsibleHeader.setIconType(IconType.PERSON);
		authenticatorCollapsibleHeader.setText(getHumanReadablePerson(authenticator));
	}
	
	public String getAuthenticator()
	{
		return editAuthenticator.getAuthenticator();
	}

	/**
	 * This method receives an HL7 XCN person string and returns the human readable name.
	 * @param xcn {@link String}
	 * @return {@link String}
	 */
	private String getHumanReadablePerson(String xcn) {
		// Without a caret the whole string is returned. Otherwise parts 5, 1 and 2 are joined,
		// e.g. "id^Family^Given^^^Prefix" gives "Prefix Family Given". Trailing empty parts are
		// dropped by split, so "id^" yields "id".
		String person = "";
		String[] personParts = xcn.split("\\^");
		if(personParts.length == 1) {
			person = personParts[0];
		} else {
			for(int i = 0; i < personParts.length; i++) {
				if(i == 1) {
					person = personParts[i];
				}
				
				if(i == 2) {
					if(person.length() == 0) {
						person = personParts[i];
					} else {
						person += " " + personParts[i];
					}
				}
				
				if(i == 5) {
					if(person.length() == 0) {
						person = personParts[i];
					} else {
						person = personParts[i] + " " + person;
					}
				}
			}
		}
		return person;
	}
	
	@Override
	public void onAuthorChange() {
		// getAuthenticator returns null when the selection fails validation. Only a valid value is
		// re-applied to rebuild the header.
		if(getAuthenticator() != null) {
			setAuthenticator(getAuthenticator());
		}
	}

	/**
	 * This method listens for when the language has changed and updates attributes accordingly.
	 * @param event {@link LanguageEvent}
	 */
	@Override
	public void onLanguageChange(LanguageEvent event) {
		buttonRemoveAuthenticator.setText(event.getLanguageProperties().getString("general.delete"));
		editAuthenticator.onLanguageChange(event);
	}

	public void setReadOnly(boolean isReadOnly) {
		editAuthenticator.setReadOnly(isReadOnly);
		// The remove button is detached for good; calling setReadOnly(false) afterwards does not
		// bring it back.
		if(isReadOnly) { buttonRemoveAuthenticator.removeFromParent(); }
		
	}
}
