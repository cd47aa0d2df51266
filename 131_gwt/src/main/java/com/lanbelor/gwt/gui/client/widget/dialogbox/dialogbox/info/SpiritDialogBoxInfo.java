/*
 * Base for info dialogs that show a caption, a subclass-built content widget for the given text,
 * and a Close button. The constructor's order matters: it creates the content widget, then sets
 * the caption and content, then calls createButtons, which subclasses may override. The Close
 * button forwards each click to the handler in buttonCloseClickHandler, which hides the dialog by
 * default.
 */
package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.SpiritDialogBoxBase;

/**
 * This Class allows to create a DialogBox for  displaying a Text and a Caption.
 * <p/>
 * {@link SpiritDialogBoxBase}
 */
public abstract class SpiritDialogBoxInfo extends SpiritDialogBoxBase {

    protected Widget widgetContent;
    protected Button buttonClose;

    /*********************************************************************************************/
    /**                    Constructor                                                          **/
    /*********************************************************************************************/

    public SpiritDialogBoxInfo(String caption, String text) {
        // Both createContentWidget and createButtons are called from here, so overrides run before
        // a subclass's own field initialisers and constructor body.
        widgetContent = createContentWidget(text);
        setText(caption);
        setContent(widgetContent);
        createButtons();
    }

    /*********************************************************************************************/
    /**    Create Content                                                                       **/
    /*********************************************************************************************/

    protected abstract Widget createContentWidget(String text);

    /*********************************************************************************************/
    /**    Create Buttons                                                                       **/
    /*********************************************************************************************/

    // Handlers
    protected ClickHandler buttonCloseClickHandler = new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
            // Default Close behaviour. This field initialiser runs before the constructor body, so
            // createButtons already finds it set.
            hide();
        }
    };

    protected void createButtons() {
        buttonClose = new SpiritButton("Close", SpiritButton.ButtonType.NAKED);
        buttonClose.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The field is read on every click, so setButtonCloseClickHandler takes effect
                // even after the buttons exist; a null handler disables the button.
                if (buttonCloseClickHandler != null) {
                    buttonCloseClickHandler.onClick(event);
                }
            }

        });
        addButton(buttonClose);
    }

    public void setButtonCloseText(String text) {
        // buttonClose is set only by this class's createButtons, so this needs that method to have
        // run; null or empty text throws.
        if (text != null && !text.isEmpty()) {
            buttonClose.setText(text);
        } else {
            throw new IllegalArgumentException("Given text for the Close-Button of the SpiritDialogBoxInfo is EMPTY or NULL!");
        }
    }

    public void setButtonCloseClickHandler(ClickHandler buttonClickHandler) {
        this.buttonCloseClickHandler = buttonClickHandler;
    }

}
