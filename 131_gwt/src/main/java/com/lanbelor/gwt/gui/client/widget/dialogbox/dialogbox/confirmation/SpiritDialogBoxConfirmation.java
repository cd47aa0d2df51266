/*
 * Builds a confirmation dialog on top of the text-label info dialog. createButtons adds a Yes and
 * a No button; each click first reports the choice to the callback given at construction and then
 * closes the dialog. Each handler reads the callback from its field when the click happens. So the
 * callback only has to be set before a button is clicked, not before the buttons are built.
 */
package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.confirmation;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textlabel.SpiritDialogBoxInfoTextLabel;

/**
 * This Class allows to create a DialogBox for  displaying a Text and a Caption
 * together with a Yes and a No button.
 * <p/>
 * {@link SpiritDialogBoxInfoTextLabel}
 */
public class SpiritDialogBoxConfirmation extends SpiritDialogBoxInfoTextLabel {

    protected Button buttonYes;
    protected Button buttonNo;
    /**
     * Receives onYes or onNo; it must be non-null by the time either button is clicked, or the
     * click fails before hide() runs.
     */
    protected DialogBoxConfirmationCallback dialogBoxConfirmationCallback = null;

    /*********************************************************************************************/
    /**                    Constructor                                                          **/
    /*********************************************************************************************/

    public SpiritDialogBoxConfirmation(DialogBoxConfirmationCallback dialogBoxConfirmationCallback) {
        // Sets only the callback; caption, text and content size stay as the implicit no-argument
        // superclass constructor leaves them.
        this.dialogBoxConfirmationCallback = dialogBoxConfirmationCallback;
    }

    public SpiritDialogBoxConfirmation(String caption, String text, DialogBoxConfirmationCallback dialogBoxConfirmationCallback) {
        super(caption, text);
        // Integer division truncates before scaling: a 1280 px wide window gives 1280 / 100 = 12,
        // times 35 = 420 px, and a 1299 px one gives the same 420 px; the height uses 25 percent
        // the same way.
        setContentWidth(Window.getClientWidth() / 100 * 35);
        setContentHeight(Window.getClientHeight() / 100 * 25);
        this.dialogBoxConfirmationCallback = dialogBoxConfirmationCallback;
    }

    /*********************************************************************************************/
    /**                    SpiritDialogBoxInfo Implementation                                   **/
    /*********************************************************************************************/

    @Override
    public void createButtons() {
        // Create button Yes
        buttonYes = new SpiritButton("Yes", SpiritButton.ButtonType.NAKED);
        buttonYes.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The callback runs before hide(), so if it throws the dialog stays open.
                dialogBoxConfirmationCallback.onYes();
                hide();
            }

        });
        addButton(buttonYes);

        // Create button No
        buttonNo = new SpiritButton("No", SpiritButton.ButtonType.NAKED);
        // Puts a 5 px gap between the No button and the Yes button added before it.
        buttonNo.getElement()
                .getStyle()
                .setMarginLeft(5d, Style.Unit.PX);
        buttonNo.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                dialogBoxConfirmationCallback.onNo();
                hide();
            }

        });
        addButton(buttonNo);
    }


    /*********************************************************************************************/
    /**    DialogBoxConfirmationCallback                                                        **/
    /*********************************************************************************************/

    public interface DialogBoxConfirmationCallback {

        public void onYes();

        public void onNo();

    }

}
