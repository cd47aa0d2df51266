/*
 * Callback contract a popup uses to report a finished form submission or a user cancel.
 */
package com.lanbelor.gwt.ehr.gui.client.security.den;

import com.google.gwt.user.client.ui.FormPanel;

public interface DigitalEncryptionListener
{
    public void onSubmitComplete(FormPanel.SubmitCompleteEvent event);
    public void onSubmitCancel();
}
