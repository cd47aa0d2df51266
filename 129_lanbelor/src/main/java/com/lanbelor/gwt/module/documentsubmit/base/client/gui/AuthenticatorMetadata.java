package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;

import gwt.material.design.client.base.validator.AbstractValidator;

import java.util.List;

/*
 * This class is responsible for editing and displaying the XCN metadata associated with an
 * Authenticator of a document.
 */
public class AuthenticatorMetadata extends Composite implements LanguageListener  {

	interface AuthenticatorMetadataUiBinder extends UiBinder<Widget, AuthenticatorMetadata> { }

	@UiField
	SpiritValueSetMaterialComboBox authenticator;
	
	private LanguageProperties language = null;
	private static AuthenticatorMetadataUiBinder uiBinder = GWT.create(AuthenticatorMetadataUiBinder.class);

	public AuthenticatorMetadata() {
		initWidget(uiBinder.createAndBindUi(this));
		
		// A selection counts as valid only if the list is non-null and non-empty and its first
		// code is non-null.
		authenticator.addValidator(new AbstractValidator<List<Code>>("") {

			private List<Code> value;
			
			public int getPriority() { return 0; }

			@Override
			public boolean isValid(List<Code> value) {
				// The last checked value is kept so getInvalidMessage can tell whether the
				// mandatory message applies.
				this.value = value;
				if(value == null) { return false; }
				if(value.size() == 0) { return false; }
				if(value.get(0).getCode() == null) { return false; }
				
				return true;
			}

			public String getInvalidMessage(String key) {
				if(value == null || value.size() == 0 ||
  				   value.get(0).getCode() == null) {
					// language is set only by onLanguageChange, which must run before an invalid
					// message is requested.
					return language.getString("general.field.mandatory");
				} else {
					return "";
				}
			}
		});
	}
	
	/**
	 * This is a listener that is triggered any time a user changes the value of the authenticator.
	 * @param listener {@link AuthorListener}
	 */
	public void setAuthorListener(AuthorListener listener) {
		// Each call adds one more handler and none is ever removed. A null listener adds nothing.
		if(listener != null) {
			authenticator.addValueChangeHandler(new ValueChangeHandler<List<Code>>() {
				@Override
				public void onValueChange(ValueChangeEvent<List<Code>> event) {
					listener.onAuthorChange();
				}
			});
		}
	}
	
	/**
	 * This method will return the authenticator associated with the component.
	 * @return {@link String}
	 */
	public String getAuthenticator() {
		// Validation runs on every read, and null is returned whenever the selection is invalid.
		if(authenticator.validate()) {
			return authenticator.getSingleValue().getCode();
		}
		return null;
	}
	
	/**
	 * This method will set the authenticator associated with the component.
	 * @param authenticator {@link String}
	 */
	public void setAuthenticator(String authenticator) {
		
		if(authenticator != null) {
			CodeImpl newCode = new CodeImpl();
			// The item shows the readable name, while its code keeps the full XCN string that
			// getAuthenticator returns.
			newCode.setValue(getHumanReadablePerson(authenticator));
			newCode.setCode(authenticator);
			newCode.setCodingScheme("");
			// A blank first entry is added only to an empty list. It keeps index 0 as the "no
			// person" choice, which the validator rejects because its code is unset.
			if(this.authenticator.getValues().size() == 0) { this.authenticator.addItem("", new CodeImpl()); }
			this.authenticator.addItem(newCode.getValue(), newCode);
			// The entry just added is the last one in the list.
			this.authenticator.setSelectedIndex(this.authenticator.getValues().size() - 1);
		}
	}

	public void setEnabled(boolean isEnabled) { authenticator.setEnabled(isEnabled); }

	public void setReadOnly(boolean isReadOnly) { authenticator.setReadOnly(isReadOnly); }

	/**
	 * This method receives an HL7 XCN person string and returns the human readable name.
	 * @param xcn {@link String}
	 * @return {@link String}
	 */
	private String getHumanReadablePerson(String xcn) {
		// Parts 5, 1 and 2 become "prefix family given". A string with no caret is returned whole.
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
	
	/**
	 * This method listens for when the language has changed and updates attributes accordingly.
	 * @param event {@link LanguageEvent}
	 */
	@Override
	public void onLanguageChange(LanguageEvent event) {
		language = event.getLanguageProperties();
		authenticator.setLabel(language.getString("document.source.authenticator"));
	}
}
