/*
 * A minimal window that shows a single label in its body and a close button in its footer. Callers
 * set the message through getLabelInformation. Only the button caption is localized, when a
 * language event arrives.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.gui.widget.window;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialLabel;

public class WindowInformation extends SpiritMaterialWindowWithFooter implements LanguageListener {

    protected MaterialButton buttonClose;

    protected MaterialLabel labelInformation;

    public WindowInformation() {
        labelInformation = new MaterialLabel();

        getBody().add(labelInformation);

        buttonClose = new MaterialButton();
        buttonClose.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                close();
            }
        });

        getFooter().add(buttonClose);
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if (languageEvent != null) {
            // A null event leaves the close button without a caption.
            buttonClose.setText(languageEvent.getLanguageProperties().getString("general.close"));
        }
    }

    /**
     * Returns the body label itself, so callers can change its text or style in place.
     */
    public MaterialLabel getLabelInformation() {
        return labelInformation;
    }
}
