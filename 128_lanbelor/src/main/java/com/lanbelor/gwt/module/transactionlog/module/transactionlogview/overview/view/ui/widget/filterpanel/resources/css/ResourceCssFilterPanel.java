/*
 * Maps the hyphenated class names of the filter panel stylesheet to Java accessors; each returns
 * the class name GWT emits, which callers apply once the stylesheet is injected.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filterpanel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssFilterPanel extends CssResource {

    @ClassName("filterPanelContainer-layout")
    String filterPanelContainerLayout();

    @ClassName("filterPanelPart-layout")
    String filterPanelPartLayout();

    @ClassName("filterPanelButtonPart-layout")
    String filterPanelButtonPartLayout();

    @ClassName("filterPanelHeaderContent-layout")
    String filterPanelHeaderContentLayout();

    @ClassName("headerContentImage-layout")
    String headerContentImageLayout();
}
