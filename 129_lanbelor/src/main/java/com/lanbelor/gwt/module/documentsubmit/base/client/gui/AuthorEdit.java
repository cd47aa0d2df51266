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
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialCollapsibleItem;

/**
 * This class is responsible for editing the identity of a Author associated with a Document.
 */
public class AuthorEdit extends Composite implements AuthorListener, LanguageListener  {

	interface AuthorEditUiBinder extends UiBinder<Widget, AuthorEdit> { }

	@UiField
	MaterialCollapsibleItem collabsibleItem;
	@UiField
	SpiritMaterialCollapsibleHeader authorCollapsibleHeader;
	@UiField
	AuthorMetadata editAuthor;
	@UiField
	SpiritMaterialButton buttonRemoveAuthor;

	private static AuthorEditUiBinder uiBinder = GWT.create(AuthorEditUiBinder.class);

	public AuthorEdit() {
		
		initWidget(uiBinder.createAndBindUi(this));
	}
	
	public void expand() {
		collabsibleItem.expand();
	}
	
	@UiHandler("buttonRemoveAuthor")
	void onRemoveAuthor(ClickEvent event) {
		// No listener is notified here; the author entry is only detached.
		removeFromParent();
	}

	/**
	 * @return the {@link AuthorMetadata}
	 */
	public AuthorMetadata getAuthorMetadata() {
		return editAuthor;
	}
	
	/**
	 * Sets the given {@link AuthorMetadataClientDto} into the {@link AuthorMetadata} component and sets the UI header
	 * to the name of the Author.
	 * @param authorMetadata {@link AuthorMetadataClientDto}
	 */
	public void setAuthorMetadata(AuthorMetadataClientDto authorMetadata) {
		editAuthor.setAuthorListener(this);
		editAuthor.setAuthorMetadata(authorMetadata);
		setAuthorHeader(authorMetadata);
	}
	
	/**
	 * Later checks overwrite earlier ones, so person beats institution and institution beats
	 * telecommunication. If none is set, the header keeps its previous icon and text.
	 */
	private void setAuthorHeader(AuthorMetadataClientDto authorMetadata) {
		if(authorMetadata == null) { return; }
		if(authorMetadata.getTelecommunication() != null && authorMetadata.getTelecommunication().size() != 0) {
			authorCollapsibleHeader.setIconType(IconType.MAIL);
			authorCollapsibleHeader.setText(getEmail(authorMetadata.getTelecommunication().get(0)));
		} 
		if(authorMetadata.getInstitution() != null && authorMetadata.getInstitution().size() != 0) {
			authorCollapsibleHeader.setIconType(IconType.HOME);
			authorCollapsibleHeader.setText(getOrganization(authorMetadata.getInstitution().get(0)));
		} 
		if(authorMetadata.getPerson() != null) {
			authorCollapsibleHeader.setIconType(IconType.PERSON);
			authorCollapsibleHeader.setText(getPerson(authorMetadata.getPerson()));
		}
	}

	/**
	 * @return the {@link AuthorMetadataClientDto}
	 */
	public AuthorMetadataClientDto getAuthorMetadataClientDto() {
		return editAuthor.getAuthorMetadata();
	}

	/**
	 * Receives a HL7 organization and return the human readable value
	 * @param xon XON
	 * @return Organization name
	 */
	private String getOrganization(String xon) {
		
		// Part 0 is the name. When it is empty and at least ten parts exist, part 9 is used, e.g.
		// "^^^^^^^^^OrgId" gives "OrgId". Because split drops trailing empty parts, part 9 counts
		// only if it is non-empty.
		if(xon == null) { return null; }
		
		String organization = "";
		String[] organizationParts = xon.split("\\^");
		for(int i = 0; i < organizationParts.length; i++) {
			if(i == 0)  {
				organization = organizationParts[i];
			}
		}
		
		if(organization.length() == 0 && (organizationParts.length >= 10)) {
			organization = organizationParts[9];
		}
		return organization;
	}
	
	/**
	 * Receives a HL7 person and return the human readable value
	 * @param xcn XCN
	 * @return Person name
	 */
	private String getPerson(String xcn) {
		
		// Same field order as the XCN reader in AuthenticatorEdit, but an empty result falls back
		// to part 0, e.g. "id^^^x" gives "id".
		if(xcn == null) { return null; }
		
		String person = "";
		String[] personParts = xcn.split("\\^");
		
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
		
		if(person.length() == 0) {
			person = personParts[0];
		}
		
		return person;
	}
	
	/**
	 * Receives a HL7 Telecommunication and return the human readable value
	 * @param xtn XTN
	 * @return Telecommunication email address.
	 */
	private String getEmail(String xtn) {
		
		// Returns the fourth caret-separated part, or "" when fewer than four parts remain after
		// split drops trailing empties.
		if(xtn == null) { return null; }
		
		String email = "";
		String[] telecommunicationParts = xtn.split("\\^");
		
		for(int i = 0; i < telecommunicationParts.length; i++) {
			if(i == 3) {
				email = telecommunicationParts[i];
			}
		}
		
		return email;
	}
	
	/**
	 * A triggered event from the {@link AuthorMetadata} object with a update to any of the fields contained
	 * within the object.
	 */
	@Override
	public void onAuthorChange() {
		// The header is rebuilt from the values now in the editor, with the same precedence as
		// setAuthorHeader.
		setAuthorHeader(getAuthorMetadataClientDto());
	}

	/**
	 * This method listens for when the language has changed and updates attributes accordingly.
	 * @param event {@link LanguageEvent}
	 */
	@Override
	public void onLanguageChange(LanguageEvent event) {
		// A null event is ignored, so nothing is relabelled.
		if(event == null) { return; }
		buttonRemoveAuthor.setText(event.getLanguageProperties().getString("general.delete"));
		editAuthor.onLanguageChange(event);
	}

	public void setReadOnly(boolean isReadOnly) {
		editAuthor.setReadOnly(isReadOnly);
		if(isReadOnly) {
			// The remove button is detached for good; setReadOnly(false) does not restore it.
			buttonRemoveAuthor.removeFromParent();
		}
	}
}
