/*
 * Renders one clickable action label in a table cell and reports clicks on it. The label is a div
 * whose text is the action name, whose title is the cell value and whose class comes from the
 * licensing stylesheet. A click inside that div passes the value to the value updater, which
 * inside a CompositeCell runs the owning field updater.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn.licactioncell;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.lanbelor.gwt.module.licensing.module.resources.css.ResourceCssLicensingModule;

public class LicActionCell extends AbstractCell<String> {

    private static TemplateCellContent cellContent = GWT.create(TemplateCellContent.class);
    private final LicenseActions action;


    public LicActionCell(LicenseActions action) {
        // These are the events onBrowserEvent receives; only click leads to an action.
        super("click", "mouseover", "mouseout");
        this.action = action;
        // Injects the stylesheet so that the class name used in render takes effect; repeated
        // calls inject it once.
        ResourceCssLicensingModule.ACCESS.cssLicensingModule().ensureInjected();
    }


    @Override
    public void onBrowserEvent(Cell.Context context, Element parent, String value, NativeEvent event, ValueUpdater<String> valueUpdater) {

        EventTarget eventTarget = event.getEventTarget();
        // The first child is the rendered div. When the value was null nothing was rendered, and
        // the null check on that child drops the click.
        Element elementTarget = Element.as(eventTarget);

        // Handle the click event.
        if (action != null && "click".equals(event.getType()) && parent.getFirstChildElement() != null && parent.getFirstChildElement().isOrHasChild(elementTarget)) {
            doAction(value, valueUpdater);
        }
    }

    private void doAction(String value, ValueUpdater<String> valueUpdater) {
        valueUpdater.update(value);
    }


    @Override
    public void render(Cell.Context context, String value, SafeHtmlBuilder sb) {
        // Value can be null, so do a null check..
        if (value != null) {
            SafeHtml safeTextValue = SafeHtmlUtils.fromString(action.name());
            String styles = ResourceCssLicensingModule.ACCESS.cssLicensingModule().actionClickTextCell();
            sb.append(cellContent.content(action.name(), safeTextValue, value, styles));
        }
    }


    interface TemplateCellContent extends SafeHtmlTemplates {

        /**
         * The template escapes the String arguments for name, title and class, while text goes in
         * as given because it is already SafeHtml.
         */
        @SafeHtmlTemplates.Template("<div name=\"{0}\" title=\"{2}\" class=\"{3}\">{1}</div>")
        SafeHtml content(String name, SafeHtml text, String title, String styleClass);
    }
}
