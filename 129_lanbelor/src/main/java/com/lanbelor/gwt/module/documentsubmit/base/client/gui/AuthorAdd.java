/*
 * Collapsible form item for entering one author. Its add button copies the entered metadata into a
 * new AuthorEdit, appends that to the parent collapsible, and collapses this item. Language
 * changes relabel the header and button and are passed on to the embedded metadata form.
 * setEnabled switches between an editable state and a read-only one.
 */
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

public class AuthorAdd extends Composite implements LanguageListener {

    private static AuthorAddUiBinder uiBinder = GWT.create(AuthorAddUiBinder.class);

    interface AuthorAddUiBinder extends UiBinder<Widget, AuthorAdd> {}

    @UiField
    MaterialCollapsibleItem authorItem;
    @UiField
    AuthorMetadata newAuthor;
    @UiField
    SpiritMaterialCollapsibleHeader authorCollapsibleHeader;
    @UiField
    MaterialCollapsibleBody authorBody;
    @UiField
    SpiritMaterialButton buttonAddAuthor;

    public AuthorAdd() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    @UiHandler("buttonAddAuthor")
    void onAddAuthor(ClickEvent event) {
        AuthorEdit authorEdit = new AuthorEdit();
        // A null result means there is nothing to add, so no AuthorEdit is attached.
        if(newAuthor.getAuthorMetadata() == null) {
            return;
        }
        authorEdit.setAuthorMetadata(newAuthor.getAuthorMetadata());
        ((MaterialCollapsible)getParent()).add(authorEdit);
        authorItem.collapse();
    }

    @Override
    public void onLanguageChange(LanguageEvent event) {
        authorCollapsibleHeader.setText(event.getLanguageProperties().getString("document.source.author"));
        buttonAddAuthor.setText(event.getLanguageProperties().getString("general.add"));

        newAuthor.onLanguageChange(event);
    }

    public void setEnabled(boolean isEnabled) {
        // When enabled, the body is put back into the item so the form can be used again.
        if(isEnabled) {
            authorCollapsibleHeader.setIconType(IconType.PERSON_ADD);
            authorItem.add(authorBody);
        } else {
            authorCollapsibleHeader.setIconType(IconType.PERSON);
            // When disabled, the body is detached, so the header no longer reveals an input form.
            authorBody.removeFromParent();
        }

        authorCollapsibleHeader.setEnabled(isEnabled);
    }

}
