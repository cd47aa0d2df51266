package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textlabel;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.text.SpiritDialogBoxInfoText;

/**
 * This Class allows to create a DialogBox for displaying a Text in a Label and a Caption.
 * <p/>
 * {@link SpiritDialogBoxInfoText}
 */
public class SpiritDialogBoxInfoTextLabel extends SpiritDialogBoxInfoText {

    /**
     * A dialog with empty caption and text.
     */
    public SpiritDialogBoxInfoTextLabel() {
        this("", "");
    }

    public SpiritDialogBoxInfoTextLabel(String caption, String text) {
        super(caption, text);
    }

    @Override
    protected Widget createContentWidget(String text) {
        return new Label(text);
    }

}
