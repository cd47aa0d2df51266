/*
 * Declares the CSS class names of the dashboard filter panel as a GWT CssResource, whose
 * implementation GWT generates at compile time from the stylesheet bound in
 * ResourceCssDashboardModule. Each method returns the runtime class name for its selector, to be
 * set on widgets. The rules reach the page only after ensureInjected has been called on the
 * instance.
 */
package com.lanbelor.gwt.module.dashboard.module.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface CssDashboardModule extends CssResource {

    // FILTER PANEL

    @ClassName("filterPanel")
    String filterPanel();

    @ClassName("filterValuePanel")
    String filterValuePanel();

    @ClassName("filterValuePanelHeader")
    String filterValuePanelHeader();

    @ClassName("filterValuePanelContent")
    String filterValuePanelContent();

    @ClassName("filterTextAndIdPanelTextArea")
    String filterTextAndIdPanelTextArea();

    /**
     * The distinct-value part has its own classes for a header list box and button, a filter text
     * box and button, and a value list box, each inside a wrapper part.
     */
    @ClassName("filterDistinctValuePanel")
    String filterDistinctValuePanel();

    @ClassName("filterDistinctValuePanelHeaderPart")
    String filterDistinctValuePanelHeaderPart();

    @ClassName("filterDistinctValuePanelHeaderListBoxPart")
    String filterDistinctValuePanelHeaderListBoxPart();

    @ClassName("filterDistinctValuePanelHeaderListBox")
    String filterDistinctValuePanelHeaderListBox();

    @ClassName("filterDistinctValuePanelHeaderButtonPart")
    String filterDistinctValuePanelHeaderButtonPart();

    @ClassName("filterDistinctValuePanelHeaderButton")
    String filterDistinctValuePanelHeaderButton();

    @ClassName("filterDistinctValuePanelDistinctFilterPart")
    String filterDistinctValuePanelDistinctFilterPart();

    @ClassName("filterDistinctValuePanelDistinctFilterTextBoxPart")
    String filterDistinctValuePanelDistinctFilterTextBoxPart();

    @ClassName("filterDistinctValuePanelDistinctFilterTextBox")
    String filterDistinctValuePanelDistinctFilterTextBox();

    @ClassName("filterDistinctValuePanelDistinctFilterButtonPart")
    String filterDistinctValuePanelDistinctFilterButtonPart();

    @ClassName("filterDistinctValuePanelDistinctFilterButton")
    String filterDistinctValuePanelDistinctFilterButton();

    @ClassName("filterDistinctValuePanelDistinctValueListBoxPart")
    String filterDistinctValuePanelDistinctValueListBoxPart();

    @ClassName("filterDistinctValuePanelDistinctValueListBox")
    String filterDistinctValuePanelDistinctValueListBox();

}
