/*
 * Typed resource for the GSS stylesheet that the view bundle loads. Each accessor returns the
 * class name GWT assigns to the selector named in its annotation.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssUserProfileView extends CssResource
{
    String DEFAULT_GSS_PATH  = "com/lanbelor/gwt/module/modules/userprofile/client/module/mvp/view/resources/css/UserProfile.gss";

    @ClassName("panel")
    String panel();

    @ClassName("panelData")
    String panelData();

    @ClassName("panelContainer")
    String panelContainer();

    @ClassName("panelPassword")
    String panelPassword();

    @ClassName("panelActions")
    String panelActions();

    @ClassName("panelChangeableField")
    String panelChangeableField();
}
