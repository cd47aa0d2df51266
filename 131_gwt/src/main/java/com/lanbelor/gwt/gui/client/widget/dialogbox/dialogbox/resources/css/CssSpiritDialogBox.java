package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The css of the SpiritDialogBox; its rules style the elements of the dialog by tag and GWT's
 * own DialogBox classes, so it declares no class names.
 */
public interface CssSpiritDialogBox extends CssResource {

}
