/*
 * Gives the license filter three text boxes for customer name, address and e-mail inside a
 * collapsible TogglePanel built by UiBinder. Getters and setters read and write the box text
 * directly. Each key-handler method attaches caller-supplied handlers to one box so the caller can
 * react while the user types.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercustomerpanel;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.gwt.gui.client.widget.togglepanel.TogglePanel;

/**
 * <code>FilterCustomerPanel</code> implementation.
 */
public class FilterCustomerPanelImpl extends Composite implements FilterCustomerPanel {

    /* UI binder */
    interface FilterCustomerPanelImplUiBinder extends UiBinder<IsWidget, FilterCustomerPanelImpl> {}

    /**
     * Constructor
     */
    public FilterCustomerPanelImpl() {
        // Init widget
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        // Must follow initWidget, as togglePanel is null until createAndBindUi binds it; the
        // filter starts collapsed.
        this.togglePanel.setOpen(false);
    }

    /* Properties */

    /* UI binder */
    private static FilterCustomerPanelImplUiBinder uiBinder = GWT.create(FilterCustomerPanelImplUiBinder.class);

    /* UI binder fields */
    @UiField
    protected TogglePanel togglePanel;
    @UiField
    protected TextBox textBoxCustomerName;
    @UiField
    protected TextBox textBoxCustomerAddress;
    @UiField
    protected TextBox textBoxCustomerMail;

    /* Methods */

    @Override
    public String getCustomerName() {
        // TextBox.getText gives an empty string, not null, for an empty box, so callers can test
        // its length directly.
        return this.textBoxCustomerName.getText();
    }

    @Override
    public String getCustomerAddress() {
        return this.textBoxCustomerAddress.getText();
    }

    @Override
    public String getCustomerMail() {
        return this.textBoxCustomerMail.getText();
    }

    @Override
    public void addUpDownKeyHandlerTextBoxCustomerName(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        // Each handler is checked on its own, so passing only one registers just that one; the
        // returned registrations are dropped, so handlers cannot be removed through this panel.
        if(keyUpHandler != null) {
            this.textBoxCustomerName.addKeyUpHandler(keyUpHandler);
        }
        if(keyDownHandler != null) {
            this.textBoxCustomerName.addKeyDownHandler(keyDownHandler);
        }
    }

    @Override
    public void addUpDownKeyHandlerTextBoxCustomerAddress(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        // Same null checks as for the name box.
        if(keyUpHandler != null) {
            this.textBoxCustomerAddress.addKeyUpHandler(keyUpHandler);
        }
        if(keyDownHandler != null) {
            this.textBoxCustomerAddress.addKeyDownHandler(keyDownHandler);
        }
    }

    @Override
    public void addUpDownKeyHandlerTextBoxCustomerMail(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler) {
        // Calling this again adds further handlers rather than replacing earlier ones.
        if(keyUpHandler != null) {
            this.textBoxCustomerMail.addKeyUpHandler(keyUpHandler);
        }
        if(keyDownHandler != null) {
            this.textBoxCustomerMail.addKeyDownHandler(keyDownHandler);
        }
    }

    @Override
    public void setCustomerName(String name) {
        // Setting text from code fires no key events, so the key handlers added above do not run.
        this.textBoxCustomerName.setText(name);
    }

    @Override
    public void setCustomerAddress(String address) {
        this.textBoxCustomerAddress.setText(address);
    }

    @Override
    public void setCustomerMail(String mail) {
        this.textBoxCustomerMail.setText(mail);
    }
}
