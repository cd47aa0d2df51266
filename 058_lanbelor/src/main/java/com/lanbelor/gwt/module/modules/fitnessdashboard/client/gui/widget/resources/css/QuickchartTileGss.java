/*
 * Maps class names in QuickchartTile.gss to Java accessors, so quickchart widgets apply styles
 * through GWT's CssResource names.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.gui.widget.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface QuickchartTileGss extends CssResource
{
    @ClassName("unselectable")
    String unselectable();

    @ClassName("tile")
    String tile();

    @ClassName("top-buffer")
    String topBuffer();

    @ClassName("bottom-buffer")
    String bottomBuffer();

    @ClassName("vertical-align")
    String verticalAlign();

    /*Quickchart header*/
    @ClassName("header")
    String header();

    @ClassName("header-text")
    String headerText();

    @ClassName("subheader-text")
    String subHeaderText();

    @ClassName("img")
    String img();

    @ClassName("timerange")
    String timeRange();

    @ClassName("showmore-button")
    String showMoreButton();

    @ClassName("timerange-button")
    String timeRangeButton();

    @ClassName("timerangedd")
    String timeRangeDD();
}
