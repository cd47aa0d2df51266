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
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;

/**
 * This class is responsible for adding an additional Authenticator to a document.
 */
public class AuthenticatorAdd extends Composite implements AuthenticatorListener, LanguageListener {

	interface AuthenticatorAddUiBinder extends UiBinder<Widget, AuthenticatorAdd> { }
	
	@UiField
	protected MaterialCollapsibleItem authenticatorItem;
	@UiField
	protected SpiritMaterialCollapsibleHeader authenticatorCollapsibleHeader;
	@UiField
	protected AuthenticatorMetadata newAuthenticator;
	@UiField
	protected MaterialCollapsibleBody authenticatorBody;
	@UiField
	protected SpiritMaterialButton buttonAddAuthenticator;
	
	protected LanguageEvent event;
	private static AuthenticatorAddUiBinder uiBinder = GWT.create(AuthenticatorAddUiBinder.class);

	public AuthenticatorAdd() {
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	/**
	 * A new Authenticator has been added to the list. Create a new instance of AuthenticatorEdit
	 * and reinitialize the add authenticator widget.
	 * @param event {@link ClickEvent}
	 */
	@UiHandler("buttonAddAuthenticator")
	void onAddAuthenticator(ClickEvent event) {
		
		// AuthenticatorMetadata returns null while the selection fails validation, so a click with
		// no valid person adds nothing and leaves this widget enabled.
		if(newAuthenticator.getAuthenticator() == null) { return; }
		
		AuthenticatorEdit authenticatorEdit = new AuthenticatorEdit();
		// The last language event seen here is passed on, so the new entry shows text in the
		// current language.
		authenticatorEdit.onLanguageChange(this.event);
		// Registering this widget lets removal of the new entry re-enable adding through
		// onAuthenticatorRemove.
		authenticatorEdit.setAuthenticatorListener(this);
		authenticatorEdit.setAuthenticator(newAuthenticator.getAuthenticator());
		((MaterialCollapsible) this.getParent()).add(authenticatorEdit);
		authenticatorItem.collapse();
		// Only one authenticator can be added at a time: the form body is detached until the added
		// entry is removed.
		setEnabled(false);
	}
	
	public void setEnabled(boolean isEnabled) {
		if(isEnabled) {
			authenticatorCollapsibleHeader.setIconType(IconType.PERSON_ADD);
			// The body was detached when disabled, so it is attached again here to show the form.
			authenticatorItem.add(authenticatorBody);
		} else {
			authenticatorCollapsibleHeader.setIconType(IconType.PERSON);
			authenticatorBody.removeFromParent();
		}
		authenticatorCollapsibleHeader.setEnabled(isEnabled);
	}

	/**
	 * A listener for when a authenticator is removed by a user.
	 */
	@Override
	public void onAuthenticatorRemove() {
		setEnabled(true);
	}

	/**
	 * This method listens for when the language has changed and updates attributes accordingly.
	 * @param event {@link LanguageEvent}
	 */
	@Override
	public void onLanguageChange(LanguageEvent event) {
		// The event is kept so entries created later can be given the same language.
		this.event = event;
		authenticatorCollapsibleHeader.setText(event.getLanguageProperties().getString("document.source.authenticator"));
		buttonAddAuthenticator.setText(event.getLanguageProperties().getString("general.add"));
		newAuthenticator.onLanguageChange(event);
	}
}
