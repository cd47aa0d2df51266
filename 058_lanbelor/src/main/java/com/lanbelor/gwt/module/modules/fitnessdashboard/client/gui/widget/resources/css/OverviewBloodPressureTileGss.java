/*
 * Maps class names in OverviewBloodPressureTile.gss to Java accessors, so widgets set styles by
 * method rather than by literal strings. Each @ClassName gives the name written in the stylesheet,
 * while the returned string is the name GWT emits, which may be renamed at compile time, so
 * callers must use these methods and not the raw names.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface OverviewBloodPressureTileGss extends CssResource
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

    @ClassName("icon")
    String icon();

    @ClassName("icon-right-buffer")
    String iconRightBuffer();

    @ClassName("topbottom-buffer")
    String topBottomBuffer();

    /*BLOOD PRESSURE*/
    @ClassName("blood-pressure-header")
    String overviewBloodPressureHeader();

    @ClassName("blood-pressure-subheader")
    String overviewBloodPressureSubHeader();

    @ClassName("blood-pressure-text")
    String overviewBloodPressureText();

    @ClassName("rowBottomBuffer")
    String rowBottomBuffer();
}
