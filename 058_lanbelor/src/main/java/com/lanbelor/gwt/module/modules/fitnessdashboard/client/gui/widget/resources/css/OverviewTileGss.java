/*
 * Maps class names in OverviewTile.gss to Java accessors for the overview tile widgets. Each
 * @ClassName string must match a class in the stylesheet, and the method returns the name GWT
 * emits for it, which may differ once compiled.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface OverviewTileGss extends CssResource
{
    @ClassName("unselectable")
    String unselectable();

    @ClassName("overview-tile")
    String overviewTile();

    @ClassName("top-buffer")
    String topBuffer();

    @ClassName("vertical-align")
    String verticalAlign();

    @ClassName("header-img")
    String headerImg();

    @ClassName("header-hal-img")
    String headerHALImg();

    @ClassName("icon")
    String icon();

    @ClassName("icon-right-buffer")
    String iconRightBuffer();

    @ClassName("overview-total-header")
    String overviewTotalHeader();

    @ClassName("overview-total-subheader")
    String overviewTotalSubHeader();

    @ClassName("topbottom-buffer")
    String topBottomBuffer();

    @ClassName("overview-highavglow-header")
    String overviewHALHeader();

    @ClassName("overview-highavglow-subheader")
    String overviewHALSubHeader();

    @ClassName("overview-highavglow-text")
    String overviewHALText();

    @ClassName("rowBottomBuffer")
    String rowBottomBuffer();
}
