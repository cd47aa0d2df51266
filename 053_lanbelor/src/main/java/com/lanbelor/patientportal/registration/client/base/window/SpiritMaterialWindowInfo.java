/*
 * Info window whose footer holds one close button. The constructor adds small-screen maximize
 * styles and then calls the initFooter, initContent and initButtons hooks in that order. Because
 * these hooks run inside this constructor, an overriding subclass method runs before the subclass
 * constructor body. A click on the button first runs the optional external handler and then closes
 * the window. Pressing Escape while the button has focus also closes it, and focusWindow moves
 * focus to that button.
 */
package com.lanbelor.patientportal.registration.client.base.window;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowWithFooter;

import gwt.material.design.client.ui.MaterialButton;

public class SpiritMaterialWindowInfo extends SpiritMaterialWindowWithFooter
{

    //--ATTRIBUTES--\\
    // **** BUTTONS **** //
    protected MaterialButton buttonClose;

    // **** HANDLERS **** //
    protected ClickHandler clickHandlerButtonClose;

    public SpiritMaterialWindowInfo()
    {
        addStyleName("window-maximize-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-only");
        iconButtonMaximize.addStyleName("hide-on-small-height-only");

        initFooter();
        initContent();
        initButtons();
    }


    //--POST_CONSTRUCT_METHODS--\\
    protected void initContent()
    {
    }
    protected void initButtons()
    {
        // createButtonClose also stores the button in the buttonClose field, which focusWindow
        // relies on.
        MaterialButton buttonClose = createButtonClose();
        getFooter().add(buttonClose);
    }
    protected MaterialButton createButtonClose()
    {
        buttonClose = new MaterialButton();
        buttonClose.setText(LanguageManager.getInstance().getLanguageProperties().getString("general.close"));
        // Clicks are routed through onButtonClose, so subclasses can override that method and keep
        // the external-handler-then-close order.
        buttonClose.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                onButtonClose(event);
            }
        });
        // The Escape handler is attached to the button itself, so the key only closes the window
        // while the button holds keyboard focus.
        buttonClose.addKeyDownHandler(new KeyDownHandler()
        {
            @Override
            public void onKeyDown(KeyDownEvent event)
            {
                closeOnEscKey(event);
            }
        });

        return buttonClose;
    }


    protected void closeOnEscKey(KeyDownEvent event)
    {
        // A null event is ignored, and any key other than Escape leaves the window open.
        if(event != null)
        {
            if(event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE)
            {
                close();
            }
        }
    }

    protected void onButtonClose(ClickEvent event)
    {
        // The external handler is optional and runs before closing. The window closes whether or
        // not a handler is set.
        if(clickHandlerButtonClose != null)
        {
            clickHandlerButtonClose.onClick(event);
        }
        close();
    }

    protected void focusWindow()
    {
        // Needs buttonClose, which the constructor always creates through initButtons before any
        // caller can reach this method.
        buttonClose.setFocus(true);
    }


    protected void initFooter()
    {
    }

}
