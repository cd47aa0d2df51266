package com.lanbelor.gwt.gui.client.widget.linkitembox.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.gui.client.widget.linkitembox.resources.css.ResourceLinkItemBoxCss;
import com.lanbelor.gwt.gui.client.widget.linkitembox.resources.images.ResourceLinkItemBoxImages;

/**
 * This is an GWT Interface that allows the
 * GWT-Compiler to include the LinkItemBox-css File
 * into the GWT Application.
 *
 * LinkItemBoxPanel-css {@link com.lanbelor.gwt.gui.client.widget.linkitembox.resources.css.ResourceLinkItemBoxCss}
 * LinkItemBoxPanel-images {@link com.lanbelor.gwt.gui.client.widget.linkitembox.resources.images.ResourceLinkItemBoxImages}
 */
public interface ResourcesLinkItemBox extends ClientBundle {

    /**
     * This is a single generated instance shared by all users.
     */
    ResourcesLinkItemBox INSTANCE = GWT.create(ResourcesLinkItemBox.class);

    /**
     * Definitions.css comes first so that LinkItemBox.css can use its shared definitions. Both
     * files compile into one CssResource.
     */
    @Source({"com/lanbelor/gwt/resources/css/Definitions.css",
            "css/LinkItemBox.css"})
    ResourceLinkItemBoxCss css();

    ResourceLinkItemBoxImages images();

}
