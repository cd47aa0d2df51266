/*
 * Edits the author part of a document's metadata: an institution and a person picked from
 * value-set combo boxes, plus free-text role, specialty and e-mail. The three validators link
 * institution, person and e-mail, so filling any one of them satisfies all three, while a
 * non-blank e-mail must also match the address pattern. setAuthorMetadata splits caret-separated
 * strings from the DTO into display text and loads them into the fields. getAuthorMetadata runs
 * the validators through the getters and packs the fields back into a DTO, returning null when
 * none of the three linked fields yields a value. Validation messages come from the
 * LanguageProperties that onLanguageChange stores, so a language event must arrive before a field
 * can fail validation.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.regexp.shared.RegExp;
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
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;

public class AuthorMetadata extends Composite implements LanguageListener {
	@UiField
	MaterialPanel metadata;
	@UiField
	SpiritValueSetMaterialComboBox authorInstitution;
	@UiField
	SpiritValueSetMaterialComboBox authorPerson;
	@UiField
	MaterialTextBox authorRole;
	@UiField
	MaterialTextBox authorSpecialty;
	@UiField
	MaterialTextBox authorEmail;
	/**
	 * Null until the first non-null language event; every invalid message below reads from it.
	 */
	private LanguageProperties language = null;
	interface AuthorMetadataUiBinder extends UiBinder<Widget, AuthorMetadata> {}
  private static AuthorMetadataUiBinder uiBinder = GWT.create(AuthorMetadataUiBinder.class);
	public AuthorMetadata() {
		initWidget(uiBinder.createAndBindUi(this));
		// Passes when this box, the person box or a non-blank e-mail has a value; a selection
		// counts only when its Code carries a non-null code.
		authorInstitution.addValidator(new AbstractValidator<List<Code>>("") {
			private List<Code> value;

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(List<Code> value) {
				// Kept so that getInvalidMessage, which runs after isValid, can tell whether this
				// field itself is filled.
				this.value = value;
				if (((authorPerson.getSingleValue() != null && authorPerson.getSingleValue().getCode() != null) ||
						(authorEmail.getText().trim().length() != 0)) ||
						(value != null && value.size() != 0 && value.get(0).getCode() != null))
					return true;
				return false;
			}

			@Override
			public String getInvalidMessage(String key) {
				// Gives an empty message when this field is filled, and the shared mandatory-field
				// text otherwise.
				if (value != null && value.size() != 0 && value.get(0).getCode() != null)
					return "";
				return language.getString("general.field.mandatory");
			}
		});
		// Same rule as the institution validator, with the roles of institution and person
		// swapped.
		authorPerson.addValidator(new AbstractValidator<List<Code>>("") {
			private List<Code> value;

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(List<Code> value) {
				this.value = value;
				if (((authorInstitution.getSingleValue() != null && authorInstitution.getSingleValue().getCode() != null) ||
						(authorEmail.getText().trim().length() != 0)) ||
						(value != null && value.size() != 0 && value.get(0).getCode() != null))
					return true;
				return false;
			}

			@Override
			public String getInvalidMessage(String key) {
				if (value != null && value.size() != 0 && value.get(0).getCode() != null)
					return "";
				return language.getString("general.field.mandatory");
			}
		});
		authorEmail.addValidator(new AbstractValidator<String>("") {
			private String value;
			private RegExp regex = RegExp.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.(?:[a-zA-Z]{2,6})$");

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(String value) {
				this.value = value;
				if (((authorInstitution.getSingleValue() != null && authorInstitution.getSingleValue().getCode() != null) ||
						(authorPerson.getSingleValue() != null && authorPerson.getSingleValue().getCode() != null)) ||
						(value != null && value.trim().length() != 0)) {
					if (value != null && value.trim().length() != 0 && !regex.test(value))
						return false;
					return true;
				}
				return false;
			}

			@Override
			public String getInvalidMessage(String key) {
				// Blank text means the whole group is empty, so the mandatory text is shown;
				// non-blank text that fails the pattern gets the not-valid text instead.
				if (value != null && value.trim().length() != 0) {
					if (!regex.test(value))
						return language.getString("general.field.not.valid");
					return "";
				}
				return language.getString("general.field.mandatory");
			}
		});
	}
	/**
	 * Forwards value changes of institution, person and e-mail to the listener, but not changes of
	 * role or specialty. A null listener is ignored, and each call adds another set of handlers.
	 */
	public void setAuthorListener(final AuthorListener listener) {
		if (listener != null) {
			authorInstitution.addValueChangeHandler(new ValueChangeHandler<List<Code>>() {
				public void onValueChange(ValueChangeEvent<List<Code>> event) {
					listener.onAuthorChange();
				}
			});
			authorPerson.addValueChangeHandler(new ValueChangeHandler<List<Code>>() {
				public void onValueChange(ValueChangeEvent<List<Code>> event) {
					listener.onAuthorChange();
				}
			});
			authorEmail.addValueChangeHandler(new ValueChangeHandler<String>() {
				public void onValueChange(ValueChangeEvent<String> event) {
					listener.onAuthorChange();
				}
			});
		}
	}
	/**
	 * validate() runs the linked rule above, so null here means the field failed validation, not
	 * only that nothing is selected.
	 */
	public Code getInstitution() {
		if (authorInstitution.validate())
			return authorInstitution.getSingleValue();
		return null;
	}
	public Code getPerson() {
		if (authorPerson.validate())
			return authorPerson.getSingleValue();
		return null;
	}
	public String getRole() {
		return authorRole.getText();
	}
	public String getSpecialty() {
		return authorSpecialty.getText();
	}
	public String getEmail() {
		if (authorEmail.validate() && authorEmail.getText().trim().length() != 0)
			return "^^Internet^" + authorEmail.getText();
		return null;
	}
	public void setAuthorMetadata(AuthorMetadataClientDto authorMetadata) {
		// Only the first entry of each DTO list is shown. The raw string becomes the Code's code,
		// and its parsed display text becomes the value.
		if (authorMetadata.getInstitution() != null && authorMetadata.getInstitution().size() != 0) {
			CodeImpl newCode = new CodeImpl();
			newCode.setValue(getOrganization(authorMetadata.getInstitution().get(0)));
			newCode.setCode(authorMetadata.getInstitution().get(0));
			newCode.setCodingScheme("");
			// A blank first entry keeps index 0 as "no selection" on an empty list; the loaded item
			// is appended last and selected there.
			if (authorInstitution.getValues().size() == 0)
				authorInstitution.addItem("", new CodeImpl());
			authorInstitution.addItem(newCode.getValue(), newCode);
			authorInstitution.setSelectedIndex(authorInstitution.getValues().size() - 1);
		}
		if (authorMetadata.getPerson() != null) {
			CodeImpl newCode = new CodeImpl();
			newCode.setValue(getPerson(authorMetadata.getPerson()));
			newCode.setCode(authorMetadata.getPerson());
			newCode.setCodingScheme("");
			// Uses the same placeholder-then-append selection as the institution box.
			if (authorPerson.getValues().size() == 0)
				authorPerson.addItem("", new CodeImpl());
			authorPerson.addItem(newCode.getValue(), newCode);
			authorPerson.setSelectedIndex(authorPerson.getValues().size() - 1);
		}
		if (authorMetadata.getRole() != null && authorMetadata.getRole().size() != 0)
			authorRole.setText(authorMetadata.getRole().get(0));
		if (authorMetadata.getSpecialty() != null && authorMetadata.getSpecialty().size() != 0)
			authorSpecialty.setText(authorMetadata.getSpecialty().get(0));
		// The stored telecommunication string is cut down to its fourth caret-separated part
		// before it is displayed.
		if (authorMetadata.getTelecommunication() != null && authorMetadata.getTelecommunication().size() != 0)
			authorEmail.setText(getEmail(authorMetadata.getTelecommunication().get(0)));
	}
	public AuthorMetadataClientDto getAuthorMetadata() {
		// Each of these three getters runs its field's validators, so building the DTO also
		// validates the linked fields.
		Code institution = getInstitution();
		Code person = getPerson();
		String email = getEmail();
		if (institution == null && person == null && email == null)
			return null;
		AuthorMetadataClientDto author = new AuthorMetadataClientDto();
		// Role and specialty reach the DTO only alongside at least one linked field, because an
		// author with none of them already returned null above.
		if (institution != null && institution.getCode() != null) {
			List<String> institutions = new ArrayList<String>();
			institutions.add(institution.getCode());
			author.setInstitution(institutions);
		}
		if (person != null)
			author.setPerson(person.getCode());
		if (getRole() != null && getRole().trim().length() != 0) {
			List<String> roles = new ArrayList<String>();
			roles.add(getRole());
			author.setRole(roles);
		}
		if (getSpecialty() != null && getSpecialty().trim().length() != 0) {
			List<String> specialties = new ArrayList<String>();
			specialties.add(getSpecialty());
			author.setSpecialty(specialties);
		}
		if (email != null) {
			List<String> emails = new ArrayList<String>();
			emails.add(email);
			author.setTelecommunication(emails);
		}
		return author;
	}
	/**
	 * The display name is the first caret part, or the tenth part when the first is empty:
	 * "Clinic^^^^^^^^^1.2" gives "Clinic", and "^^^^^^^^^1.2" gives "1.2". An empty first part
	 * with fewer than ten parts gives "".
	 */
	private String getOrganization(String xon) {
		if (xon == null)
			return null;
		String organization = "";
		String[] organizationParts = xon.split("\\^");
		for (int i = 0; i < organizationParts.length; i++) {
			if (i == 0)
				organization = organizationParts[i];
			if (organization.length() == 0 && i == 9)
				organization = organizationParts[i];
		}
		return organization;
	}
	/**
	 * Builds the name from parts 5, 1 and 2 in that order: "7^Doe^Ann^^^Dr" gives "Dr Doe Ann".
	 * When all three parts are empty or absent, part 0 is used, so "7" gives "7".
	 */
	private String getPerson(String xcn) {
		if (xcn == null)
			return null;
		String person = "";
		String[] personParts = xcn.split("\\^");
		for (int i = 0; i < personParts.length; i++) {
			if (i == 1)
				person = personParts[i];
			if (i == 2) {
				if (person.length() == 0)
					person = personParts[i];
				else
					person += " " + personParts[i];
			}
			if (i == 5) {
				if (person.length() == 0)
					person = personParts[i];
				else
					person = personParts[i] + " " + person;
			}
		}
		if (person.length() == 0)
			person = personParts[0];
		return person;
	}
	/**
	 * Returns the fourth caret part, or "" when the string has fewer than four parts.
	 */
	private String getEmail(String xtn) {
		if (xtn == null)
			return null;
		String email = "";
		String[] telecommunicationParts = xtn.split("\\^");
		for (int i = 0; i < telecommunicationParts.length; i++) {
			if (i == 3)
				email = telecommunicationParts[i];
		}
		return email;
	}
	@Override
	public void onLanguageChange(LanguageEvent event) {
		// A null event leaves the current language and labels unchanged.
		if (event == null)
			return;
		language = event.getLanguageProperties();
		authorInstitution.setLabel(language.getString("document.source.author.institution"));
		authorPerson.setLabel(language.getString("document.source.author.person"));
		authorRole.setLabel(language.getString("document.source.author.role"));
		authorSpecialty.setLabel(language.getString("document.source.author.specialty"));
		authorEmail.setLabel(language.getString("document.source.author.email"));
	}
	public void setReadOnly(boolean isReadOnly) {
		authorInstitution.setReadOnly(isReadOnly);
		authorPerson.setReadOnly(isReadOnly);
		authorRole.setReadOnly(isReadOnly);
		authorSpecialty.setReadOnly(isReadOnly);
		authorEmail.setReadOnly(isReadOnly);
	}
}
