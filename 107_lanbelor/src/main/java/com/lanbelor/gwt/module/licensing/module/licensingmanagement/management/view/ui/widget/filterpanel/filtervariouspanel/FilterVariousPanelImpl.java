/*
 * Implements the three-field text filter with GWT TextBox widgets bound from a UiBinder template.
 * Getters and setters pass straight through to each box's text, so the boxes hold all the state.
 * The key-handler methods let callers react as the user types in a given field.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervariouspanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;

public class FilterVariousPanelImpl extends Composite implements FilterVariousPanel {

    interface FilterVariousPanelImplUiBinder extends UiBinder<IsWidget, FilterVariousPanelImpl> {
    }
    private static FilterVariousPanelImplUiBinder uiBinder = GWT.create(FilterVariousPanelImplUiBinder.class);

    @UiField
    protected TextBox textBoxFullText;              // Fulltext search
    @UiField
    protected TextBox textBoxLicenseId;             // LicenseID
    @UiField
    protected TextBox textBoxHardwareKey;           // Hardwarekey

    public FilterVariousPanelImpl() {
        // Binding fills the three @UiField boxes; every method below depends on this having run.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
    }

    @Override
    public String getFullText() {
        return textBoxFullText.getText();
    }

    @Override
    public String getLicenseID() {
        return textBoxLicenseId.getText();
    }

    @Override
    public String getHardwareKey() {
        return textBoxHardwareKey.getText();
    }

    @Override
    public void addUpDownKeyHandlerTextBoxFullText(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        // A null handler is skipped, so a caller may register only the up handler or only the down
        // handler; each call adds handlers, so calling twice leaves both sets active.
        if (keyUpHandler != null) {
            textBoxFullText.addKeyUpHandler(keyUpHandler);
        }
        if (keyDownHandler != null) {
            textBoxFullText.addKeyDownHandler(keyDownHandler);
        }
    }

    @Override
    public void addUpDownKeyHandlerTextBoxLicenseID(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        if (keyUpHandler != null) {
            textBoxLicenseId.addKeyUpHandler(keyUpHandler);
        }
        if (keyDownHandler != null) {
            textBoxLicenseId.addKeyDownHandler(keyDownHandler);
        }
    }

    @Override
    public void addUpDownKeyHandlerTextBoxHardwareKey(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        if (keyUpHandler != null) {
            textBoxHardwareKey.addKeyUpHandler(keyUpHandler);
        }
        if (keyDownHandler != null) {
            textBoxHardwareKey.addKeyDownHandler(keyDownHandler);
        }
    }

    /**
     * Setting text from code fires no key events, so the key handlers added above do not run for
     * it.
     */
    @Override
    public void setFullText(String name) {
        textBoxFullText.setText(name);
    }

    @Override
    public void setLicenseID(String address) {
        // The address argument is written as the license ID text.
        textBoxLicenseId.setText(address);
    }

    @Override
    public void setHardwareKey(String mail) {
        // The mail argument becomes the hardware key text.
        textBoxHardwareKey.setText(mail);
    }
}
