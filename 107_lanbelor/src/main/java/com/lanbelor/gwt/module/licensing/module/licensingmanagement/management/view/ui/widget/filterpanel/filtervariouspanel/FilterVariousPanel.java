/*
 * Declares a filter panel of three free-text fields (full text, license ID and hardware key), with
 * a getter and a setter for each and a way to attach key-up and key-down handlers to any one
 * field.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.filterpanel.filtervariouspanel;

import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpHandler;

public interface FilterVariousPanel {

    String getFullText();
    String getLicenseID();
    String getHardwareKey();

    void setFullText(String name);
    void setLicenseID(String address);
    void setHardwareKey(String mail);

    void addUpDownKeyHandlerTextBoxFullText(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
    void addUpDownKeyHandlerTextBoxLicenseID(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
    void addUpDownKeyHandlerTextBoxHardwareKey(KeyUpHandler keyUpHandler, KeyDownHandler keyDownHandler);
}
