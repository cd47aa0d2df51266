/*
 * Bundles the blood pressure tile's stylesheet and average icon into one GWT ClientBundle, so
 * widgets reach both through the shared INSTANCE; the @Source paths resolve relative to this
 * package.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css.OverviewBloodPressureTileGss;

public interface OverviewBloodPressureTileResources extends ClientBundle
{
    public OverviewBloodPressureTileResources INSTANCE = GWT.create(OverviewBloodPressureTileResources.class);


    @Source("css/OverviewBloodPressureTile.gss")
    public OverviewBloodPressureTileGss gss();

    @Source("images/avg_icon_new.png")
    public ImageResource avgIcon();
}
