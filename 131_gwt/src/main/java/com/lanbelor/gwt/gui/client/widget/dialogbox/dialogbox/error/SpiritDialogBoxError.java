/*
 * Error dialog whose body a subclass builds from the Throwable and whose single Close button hides
 * the dialog unless its click handler is replaced. The Close button passes each click to whichever
 * handler is stored in buttonCloseClickHandler at that moment.
 */
package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.error;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.SpiritDialogBoxBase;

/**
 * Shows an Error to the user.
 */
public abstract class SpiritDialogBoxError extends SpiritDialogBoxBase {

    protected Widget widgetContent;
    protected Button buttonClose;

    public SpiritDialogBoxError(String caption, Throwable error) {
        // createContentWidget runs inside this constructor, so a subclass implementation can rely
        // only on the error argument, not on its own fields, which are not yet initialised.
        widgetContent = createContentWidget(error);
        setText(caption);
        setContent(widgetContent);
        createButtons();
    }

    protected abstract Widget createContentWidget(Throwable error);

    /*********************************************************************************************/
    /**    Create Buttons                                                                       **/
    /*********************************************************************************************/

    // Handlers
    protected ClickHandler buttonCloseClickHandler = new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
            hide();
        }
    };

    protected void createButtons() {
        buttonClose = new SpiritButton("Close", SpiritButton.ButtonType.NAKED);
        buttonClose.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Setting the handler to null makes Close do nothing, not even hide the dialog.
                if (buttonCloseClickHandler != null) {
                    buttonCloseClickHandler.onClick(event);
                }
            }

        });
        addButton(buttonClose);
    }

    public void setButtonCloseText(String text) {
        // Null or empty text is rejected: for example "" throws, while "OK" replaces the label.
        if (text != null && !text.isEmpty()) {
            buttonClose.setText(text);
        } else {
            throw new IllegalArgumentException("Given text for the close button of the SpiritDialogBoxError is EMPTY or NULL!");
        }
    }

    /**
     * Replaces the default hide-on-click; a new handler that should still close the dialog has to
     * call hide() itself.
     */
    public void setButtonCloseClickHandler(ClickHandler buttonClickHandler) {
        this.buttonCloseClickHandler = buttonClickHandler;
    }

}
