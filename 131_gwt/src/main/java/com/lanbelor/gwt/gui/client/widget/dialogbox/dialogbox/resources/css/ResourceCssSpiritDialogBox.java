package com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * This is an GWT Interface that allows the
 * GWT-Compiler to include the SpiritDialogBox-css File
 * into the GWT Application.
 *
 * SpiritDialogBox-css {@link CssSpiritDialogBox}
 */
public interface ResourceCssSpiritDialogBox extends ClientBundle {

    /**
     * One generated bundle is shared through this constant.
     */
    ResourceCssSpiritDialogBox ACCESS = GWT.create(ResourceCssSpiritDialogBox.class);

    /**
     * The sources are concatenated in order, so definitions in Definitions.css are available to
     * SpiritDialogBox.css.
     */
    @Source({"com/lanbelor/gwt/resources/css/Definitions.css",
            "SpiritDialogBox.css"})
    CssSpiritDialogBox cssSpiritDialogBox();

}
