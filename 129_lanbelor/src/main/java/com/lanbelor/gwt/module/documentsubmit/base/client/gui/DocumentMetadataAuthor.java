package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;

import gwt.material.design.client.ui.MaterialCollapsible;

import java.util.ArrayList;

/**
 * Holds the control to add an author and the list of authors being edited.
 *
 */

public class DocumentMetadataAuthor extends Composite implements LanguageListener {
	
	/**
	 * UiBinder attributes
	 */
	//------------------------------------------------------------------------------------------------------------------
	@UiField MaterialCollapsible authorList = null;
	@UiField AuthorAdd authorAdd = null;
	//------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Private attributes. 
	 */
	//------------------------------------------------------------------------------------------------------------------
	private LanguageEvent event = null;
	/**
	 * Last requested read-only state, kept so onLoad can reapply it when it was set before attach.
	 */
	boolean readOnly = false;
	boolean isReadOnlyPending = false;
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Required UiBinder init
	 */
	//------------------------------------------------------------------------------------------------------------------
	interface DocumentMetadataAuthorUiBinder extends UiBinder<Widget, DocumentMetadataAuthor> {}
	private static DocumentMetadataAuthorUiBinder uiBinder = GWT.create( DocumentMetadataAuthorUiBinder.class );
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Constructor - binds the UI
	 */
	//------------------------------------------------------------------------------------------------------------------
	public DocumentMetadataAuthor() {
		initWidget( uiBinder.createAndBindUi( this ).asWidget() );
	}
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Clean the list of authors
	 */
	//------------------------------------------------------------------------------------------------------------------
	public void clear() {
		// Removes every AuthorEdit, so getAuthors afterwards returns an empty list.
		authorList.clear();
	}
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Adds an AuthorMetadata object as AuthorEdit to the author list with the ui for editing
	 * 
	 * @param authorMetadata The author to add to the author list
	 */
	//------------------------------------------------------------------------------------------------------------------
	public void addAuthor(AuthorMetadataClientDto authorMetadata) {
		// New entries take the last stored language event, which is null before any language
		// change.
		AuthorEdit authorEdit = new AuthorEdit();
		authorEdit.setAuthorMetadata(authorMetadata);
		authorEdit.onLanguageChange(event);
		authorList.add(authorEdit);
	}
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Returns the AuthorMetadataClientDto List with the authors that should be added to the document.
	 * 
	 * @return The ArrayList<AuthorMetadataClientDto> NULL if an author is not valid, or the list of authors
	 */
	//------------------------------------------------------------------------------------------------------------------
	public ArrayList<AuthorMetadataClientDto> getAuthors() {
		// Returns an empty list when no authors exist, but null as soon as one author is invalid.
		// That author is expanded and later entries are not checked.
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto>();
		int widgets = authorList.getWidgetCount();
		for(int i=0; i < widgets; i++) {
			Widget w = authorList.getWidget(i);
			if (w instanceof AuthorEdit) {
				AuthorMetadataClientDto author = ((AuthorEdit)w).getAuthorMetadataClientDto();
				if(author == null) {
					((AuthorEdit) w).expand();
					return null;
				} else {
					authors.add(author);
				}
			}	
		}
		return authors;
	}
	//------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Language Listener Method starts here
	 * 
	 * @param event The language event with the language properties
	 */
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void onLanguageChange(LanguageEvent event) {

		// Kept so authors added later get the same language.
		this.event = event; // Saving the last reference

		authorAdd.onLanguageChange(event);

		int widgets = authorList.getWidgetCount();
		for(int i=0; i < widgets; i++) {
			Widget w = authorList.getWidget(i);
			if (w instanceof AuthorEdit) {
				((AuthorEdit) w).onLanguageChange(event);
			}
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Method to set read only mode applied on the fields
	 *
	 * @param isReadOnly True to make the fields read only
	 */
	public void setReadOnly(boolean isReadOnly) {

		this.readOnly = isReadOnly;
		// Read-only set before attach is flagged and replayed from onLoad.
		if(isAttached() == false) this.isReadOnlyPending = true; // Waiting for attach

		// Disable the possibility to add a new entity
		authorAdd.setEnabled(!isReadOnly);

		// Looping trough the children widgets
		for (Widget currentWidget : authorList.getChildrenList()) {
			if (currentWidget instanceof AuthorEdit) {
				((AuthorEdit) currentWidget).setReadOnly(isReadOnly);
			}
		}

	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// onLoad runs while attached, so the replayed setReadOnly clears the pending flag for
		// good.
		if(this.isReadOnlyPending) {
			this.isReadOnlyPending = false;
			this.setReadOnly(this.readOnly);
		}
	}

}
