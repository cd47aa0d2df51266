/*
 * Bundles the module's styles and images into one GWT ClientBundle, which GWT.create builds once
 * and the static INSTANCE exposes. Each of the two style interfaces is fed by a shared definitions
 * file followed by the module's own file, in a CSS flavour and a GSS flavour, and the image bundle
 * hangs off this one.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.css.ResourceCssDsubManagementView;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.css.ResourceGssDsubManagementView;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.images.ResourceImagesDsubManagementView;

public interface ResourcesDsubManagementView extends ClientBundle {


    public static final ResourcesDsubManagementView INSTANCE = GWT.create(ResourcesDsubManagementView.class);

    /**
     * The definitions file is listed first because GWT merges multiple sources in list order, so
     * its definitions precede the module stylesheet that uses them.
     */
    @Source({"com/lanbelor/gwt/resources/css/Definitions.css", "com/lanbelor/gwt/module/modules/dsubmanagement/client/module/mvp/view/resources/css/DsubManagement.css"})
    public ResourceCssDsubManagementView css();

    @Source({"com/lanbelor/gwt/resources/css/Definitions.gss", "com/lanbelor/gwt/module/modules/dsubmanagement/client/module/mvp/view/resources/css/DsubManagement.gss"})
    public ResourceGssDsubManagementView gss();

    public ResourceImagesDsubManagementView images();

}
