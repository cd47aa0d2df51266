package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.text;

import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.SpiritDialogBoxInfo;

/**
 * An info DialogBox whose content is a text.
 * <p/>
 * {@link SpiritDialogBoxInfo}
 */
public abstract class SpiritDialogBoxInfoText extends SpiritDialogBoxInfo {

    public SpiritDialogBoxInfoText(String caption, String text) {
        super(caption, text);
    }

}
