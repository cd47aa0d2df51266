package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textarea;

import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.text.SpiritDialogBoxInfoText;

/**
 * This Class allows to create a DialogBox for displaying a (long) Text in a read-only TextArea and a
 * Caption.
 * <p/>
 * {@link SpiritDialogBoxInfoText}
 */
public class SpiritDialogBoxInfoTextArea extends SpiritDialogBoxInfoText {

    public SpiritDialogBoxInfoTextArea(String caption, String text) {
        super(caption, text);
    }

    @Override
    protected Widget createContentWidget(String text) {
        TextArea textArea = new TextArea();
        textArea.setReadOnly(true);
        textArea.setVisibleLines(25);
        textArea.setCharacterWidth(120);
        textArea.setText(text);
        return textArea;
    }

    public String getMessage() {
        return ((TextArea) widgetContent).getText();
    }

    public void setMessage(String text) {
        ((TextArea) widgetContent).setText(text);
    }
}
