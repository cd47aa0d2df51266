/*
 * Exposes the quickchart tile's stylesheet through a single-member GWT ClientBundle; callers use
 * the shared INSTANCE and read its styles via gss().
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css.QuickchartTileGss;

public interface QuickchartTileResources extends ClientBundle
{
   public QuickchartTileResources INSTANCE = GWT.create(QuickchartTileResources.class);

    @Source("css/QuickchartTile.gss")
    public QuickchartTileGss gss();
}
