/*
 * Extends GWT's DialogBox so that, while it previews native events, its glass overlay sits just
 * below the highest z-index and pressing Escape hides the dialog.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.extendeddialogbox;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.DialogBox;

/**
 * Enhancement of the {@link DialogBox} widget
 */
public class ExtendedDialogBox extends DialogBox {
    @Override
    protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
        super.onPreviewNativeEvent(event);
        // Reapplied on every previewed event, after the base handling.
        getGlassElement().getStyle().setZIndex(Integer.MAX_VALUE - 1);
        switch(event.getTypeInt()) {
            case Event.ONKEYDOWN:
                if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE) {
                    hide();
                }
                break;
            default:
                break;
        }
    }
}
