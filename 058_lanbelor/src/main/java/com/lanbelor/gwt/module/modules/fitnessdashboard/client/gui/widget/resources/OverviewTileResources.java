/*
 * Bundles the overview tile's stylesheet with its average, maximum and minimum icons in a GWT
 * ClientBundle, reached through the shared INSTANCE.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css.OverviewTileGss;

public interface OverviewTileResources extends ClientBundle
{
   /**
    * GWT.create builds the generated bundle implementation once, when this interface is
    * initialised, and every caller shares it.
    */
   public OverviewTileResources INSTANCE = GWT.create(OverviewTileResources.class);

    @Source("css/OverviewTile.gss")
    public OverviewTileGss gss();

    @Source("images/avg_icon_new.png")
    public ImageResource avgIcon();

    @Source("images/max_icon_new.png")
    public ImageResource maxIcon();

    @Source("images/min_icon_new.png")
    public ImageResource minIcon();
}
