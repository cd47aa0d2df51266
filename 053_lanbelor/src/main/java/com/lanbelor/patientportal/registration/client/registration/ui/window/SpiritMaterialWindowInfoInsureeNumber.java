/*
 * Builds the body of an info window: a centred picture of the health card above a short German
 * paragraph telling the user to take the health insurance number from the card. The HTML is built
 * from constants and added to the body panel supplied by SpiritMaterialWindowInfo.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;

public class SpiritMaterialWindowInfoInsureeNumber extends SpiritMaterialWindowInfo//NOSONAR
{

    @Override
    protected void initContent() {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        safeHtmlBuilder.appendHtmlConstant("<div style=\"text-align: center\">");
        // The image URL is prefixed with the module base URL, so it resolves against the GWT
        // module directory and not the host page. The inline style keeps the picture at most 320
        // pixels wide.
        safeHtmlBuilder.appendHtmlConstant("<img src=\"" + GWT.getModuleBaseURL() + "webresource/content/aok_gesundheitskarte.jpg\" style=\"max-width: 320px\"/>"); //NOSONAR 
        safeHtmlBuilder.appendHtmlConstant("</div>");
        safeHtmlBuilder.appendHtmlConstant("<p>");
        safeHtmlBuilder.appendHtmlConstant("Entnehmen Sie die Krankenversichertennummer bitte Ihrer Gesundheitskarte wie oben abgebildet.");
        safeHtmlBuilder.appendHtmlConstant("</p>");
        HTMLPanel panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        // A 15-pixel margin on every side keeps the text off the window edges. The other info
        // windows here use the same value.
        panelHtml.getElement().getStyle().setMargin(15.0, Style.Unit.PX);

        getBody().add(panelHtml);
    }

}
