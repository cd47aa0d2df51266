/*
 * Manages a collapsible list of authenticator editors together with an add control.
 * addAuthenticator builds an AuthenticatorEdit with the last language event, wires the add control
 * in as its listener, appends the editor and disables the add control. getAuthenticator reads only
 * the first editor in the list. The stored language event is replayed onto editors created later,
 * and a read-only request made before attachment is applied again in onLoad.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;

import gwt.material.design.client.ui.MaterialCollapsible;

public class DocumentMetadataAuthenticator extends Composite implements LanguageListener {
	@UiField
	MaterialCollapsible authenticatorList = null;
	@UiField
	AuthenticatorAdd authenticatorAdd = null;
	/**
	 * The last language event, which is still null if addAuthenticator runs before any language
	 * change.
	 */
	private LanguageEvent event = null;
	boolean readOnly = false;
	boolean isReadOnlyPending = false;
	interface DocumentMetadataAuthenticatorUiBinder extends UiBinder<Widget, DocumentMetadataAuthenticator> {}
  private static DocumentMetadataAuthenticatorUiBinder uiBinder = GWT.create(DocumentMetadataAuthenticatorUiBinder.class);
	public DocumentMetadataAuthenticator() {
  	initWidget(uiBinder.createAndBindUi(this));
  }
	public void addAuthenticator(String authenticator) {
		AuthenticatorEdit authenticatorEdit = new AuthenticatorEdit();
		authenticatorEdit.onLanguageChange(this.event);
		authenticatorEdit.setAuthenticatorListener(authenticatorAdd);
		authenticatorEdit.setAuthenticator(authenticator);
		authenticatorList.add(authenticatorEdit);
		authenticatorAdd.setEnabled(false);
	}
	/**
	 * Returns the first editor's value. It returns null, after expanding that editor, when the
	 * editor has no value, and "" when the list holds no editor at all.
	 */
	public String getAuthenticator() {
		int widgets = authenticatorList.getWidgetCount();
		for (int i = 0; i < widgets; i++) {
			Widget w = authenticatorList.getWidget(i);
			if (w instanceof AuthenticatorEdit) {
				String author = ((AuthenticatorEdit) w).getAuthenticator();
				if (author == null) {
					((AuthenticatorEdit) w).expand();
					return null;
				} else
					return author;
			}
		}
		return "";
	}
	@Override
	public void onLanguageChange(LanguageEvent event) {
		this.event = event;
		this.authenticatorAdd.onLanguageChange(event);
		int widgets = authenticatorList.getWidgetCount();
		for (int i = 0; i < widgets; i++) {
			Widget w = authenticatorList.getWidget(i);
			if (w instanceof AuthenticatorEdit)
				((AuthenticatorEdit) w).onLanguageChange(event);
		}
	}

	public void setReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
		// While detached, the state is applied now and then applied again when the widget
		// attaches.
		if (!isAttached())
			isReadOnlyPending = true;
		authenticatorAdd.setEnabled(!isReadOnly);
		for (Widget currentWidget : authenticatorList.getChildrenList())
			if (currentWidget instanceof AuthenticatorEdit)
				((AuthenticatorEdit) currentWidget).setReadOnly(isReadOnly);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		if (isReadOnlyPending) {
			isReadOnlyPending = false;
			setReadOnly(readOnly);
		}
	}	
}
