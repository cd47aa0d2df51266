package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtercustomerpanel;

import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;

/**
 * Filter Customer Panel is a panel that allows the user filter on a list of licenses by either or
 * all of the customer name, address and customer e-mail.
 */
public interface FilterCustomerPanel {

    /**
     * Returns the text in the customer name text box
     * @return Customer name
     */
    public String getCustomerName();

    /**
     * @return Customer address
     */
    public String getCustomerAddress();

    /**
     * @return Customer e-mail
     */
    public String getCustomerMail();

    /**
     * Replaces the text of the customer name box. No key events are raised, so registered key
     * handlers do not run.
     */
    public void setCustomerName(String name);

    /**
     * Replaces the text of the customer address box without triggering key handlers.
     */
    public void setCustomerAddress(String address);

    /**
     * Replaces the text of the customer e-mail box without triggering key handlers.
     */
    public void setCustomerMail(String mail);

    /**
     * Add external key handlers to <code>textBoxCustomerName</code>. Both key down and key up
     * handlers are optional; null values are not registered.
     * @param keyUpHandler External key up handler for the text box
     * @param keyDownHandler External key down handler for the text box
     */
    public void addUpDownKeyHandlerTextBoxCustomerName(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);

    /**
     * Same as <code>addUpDownKeyHandlerTextBoxCustomerName(...)</code> but for customer address.
     * @param keyUpHandler External key up handler for the text box
     * @param keyDownHandler External key down handler for the text box
     */
    public void addUpDownKeyHandlerTextBoxCustomerAddress(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);

    /**
     * Same as <code>addUpDownKeyHandlerTextBoxCustomerName(...)</code> but for customer e-mail.
     * @param keyUpHandler External key up handler for the text box
     * @param keyDownHandler External key down handler for the text box
     */
    public void addUpDownKeyHandlerTextBoxCustomerMail(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
}
