/*
 * Window showing an agreement document in a full-width iframe, with Yes, No and Print buttons in
 * its footer. Yes and No only forward to handlers set from outside. Print sends the framed
 * document to the browser's print dialog. Language changes relabel the title and buttons from
 * fixed property keys.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Frame;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.windows.resources.ResourcesConsentWindow;

import gwt.material.design.client.ui.MaterialButton;

public class WindowPatientAgreement extends SpiritMaterialWindowWithFooter implements LanguageListener {
    /**
     * Shared by all instances; its style sheet is injected in the constructor before its class
     * names are used.
     */
    protected static ResourcesConsentWindow resources = GWT.create(ResourcesConsentWindow.class);
    protected LanguageEvent language = null;

    public static final String LANGUAGE_KEY_DEFAULT_YES = "general.yes";
    public static final String LANGUAGE_KEY_DEFAULT_NO = "general.no";
    public static final String LANGUAGE_KEY_DEFAULT_PRINT = "general.print";
    public static final String LANGUAGE_KEY_DEFAULT_TITLE = "ModuleConsentManagement.add.use.case.confirmation.title";

    /**
     * Optional; when a handler is null, clicking its button has no effect.
     */
    protected ActionHandlerSimple handlerOnYes = null;
    protected ActionHandlerSimple handlerOnNo = null;

    protected Frame frame;

    protected MaterialButton buttonYes;
    protected MaterialButton buttonNo;
    protected MaterialButton buttonPrint;
    protected String languageKeyTitle;

    public WindowPatientAgreement() {
        this(null);
    }

    public WindowPatientAgreement(LanguageEvent language) {
        super();
        resources.gss().ensureInjected();

        getBody().addStyleName(resources.gss().windowPatientAgreementContentBody());

        // Add the frame
        frame = new Frame();
        frame.getElement().setAttribute("frameBorder", "0");
        frame.getElement().getStyle().setWidth(100, Style.Unit.PCT);
        // Fixed pixel height for the embedded document, while the width follows the window.
        frame.getElement().getStyle().setHeight(842, Style.Unit.PX);
        getBody().add(frame);

        // Add the YES-button.
        buttonYes = new MaterialButton("Yes");
        buttonYes.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if(handlerOnYes != null) {
                    handlerOnYes.onAction();
                }
            }
        });

        // Add the NO-button.
        buttonNo = new MaterialButton("No");
        buttonNo.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if(handlerOnNo != null) {
                    handlerOnNo.onAction();
                }
            }
        });

        // Add the PRINT-buttton
        buttonPrint = new MaterialButton("Print");
        buttonPrint.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The element printed is the document loaded inside the frame.
                printElement(frame.getElement());
            }
        });

        // Add buttons to footer.
        getFooter().add(buttonYes);
        getFooter().add(buttonNo);
        getFooter().add(buttonPrint);

        // Adjust language.
        onLanguageChange(language);
    }

    public void setFrameUrl(String url) {
        // The document at this url is what the frame shows and what Print prints.
        frame.setUrl(url);
    }

    /**
     * Prints the document loaded in the frame element.
     */
    public native void printElement(Element elem) /*-{
        elem.contentWindow.focus();
        elem.contentWindow.print();
    }-*/;

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // The event is stored even when null. A later null event keeps the current texts but
        // clears the stored language.
        this.language = languageEvent;
        if(language != null) {
            setTitle(language.getLanguageProperties().getString(LANGUAGE_KEY_DEFAULT_TITLE));
            buttonYes.setText(language.getLanguageProperties().getString(LANGUAGE_KEY_DEFAULT_YES));
            buttonNo.setText(language.getLanguageProperties().getString(LANGUAGE_KEY_DEFAULT_NO));
            buttonPrint.setText(language.getLanguageProperties().getString(LANGUAGE_KEY_DEFAULT_PRINT));
        }
    }

    public void setHandlerOnYes(ActionHandlerSimple handlerOnYes) {
        this.handlerOnYes = handlerOnYes;
    }

    public void setHandlerOnNo(ActionHandlerSimple handlerOnNo) {
        this.handlerOnNo = handlerOnNo;
    }

    public MaterialButton getButtonYes() {
        return buttonYes;
    }

    public MaterialButton getButtonNo() {
        return buttonNo;
    }

    public MaterialButton getButtonPrint() {
        return buttonPrint;
    }

    /**
     * Puts keyboard focus on the Yes button.
     */
    protected void focusWindow() {
        buttonYes.setFocus(true);
    }
}
