/*
 * Text-area info dialog that keeps the parent's buttons and adds an "E-Mail" button. A click
 * prints the dialog message to standard output, builds a mailto URL and navigates the browser
 * window to it, which hands the address to the browser's mail handling.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.detail.view.ui.widget.dialogboxlogtotext;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textarea.SpiritDialogBoxInfoTextArea;

public class DialogBoxLogToText extends SpiritDialogBoxInfoTextArea {

    protected Button buttonEmail;

    public DialogBoxLogToText(String caption, String text) {
        super(caption, text);
    }

    @Override
    public void createButtons() {
        // The parent's buttons are created first, so the e-mail button is added after them.
        super.createButtons();

        buttonEmail = new SpiritButton("E-Mail", SpiritButton.ButtonType.NAKED);
        buttonEmail.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {

                String eMail = "";
                String subject = "";

                System.out.println(getMessage());

                System.out.println("___________________");

                String messageBody = "dhdfshdfsgdgdgkkkdkdkdkdkdkdkkd";
                
                System.out.println(messageBody);

                // The URL has no recipient and an empty subject. messageBody is appended without
                // URL encoding.
                String mailto = "mailto:?subject=&body=" + messageBody;

                mailTo(mailto);
            }
        });
        addButton(buttonEmail);
    }

    /**
     * JSNI method that sets the top window's location to the given URL through
     * $wnd.location.assign.
     */
    protected static native void mailTo(String url) /*-{               
        $wnd.location.assign(url);  
    }-*/;
}
