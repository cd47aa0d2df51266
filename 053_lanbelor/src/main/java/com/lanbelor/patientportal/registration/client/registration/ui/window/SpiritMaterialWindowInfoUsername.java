/*
 * Builds an info window body with the username rules: a lead sentence, then a three-item list (at
 * least 6 characters; letters a-z and A-Z plus digits; the special characters @, _, - and .). It
 * is rendered as constant HTML in a 15-pixel-margin panel added to the inherited window body.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.window;

import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;

public class SpiritMaterialWindowInfoUsername extends SpiritMaterialWindowInfo//NOSONAR
{

    @Override
    protected void initContent() {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();

        safeHtmlBuilder.appendHtmlConstant("<p>");
        safeHtmlBuilder.appendHtmlConstant("Folgende Einschränkungen gelten für die Wahl des Benutzernamens:");
        safeHtmlBuilder.appendHtmlConstant("</p>");
        safeHtmlBuilder.appendHtmlConstant("<ul>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 6 Zeichen");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        safeHtmlBuilder.appendHtmlConstant("- Erlaubte Zeichen: a-z, A-Z und 0-9");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        // This list is display text only and nothing here checks a username. Any change to the
        // allowed characters has to be edited here by hand.
        safeHtmlBuilder.appendHtmlConstant("- Erlaubte Sonderzeichen: @, _, - und .");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("</ul>");

        HTMLPanel panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        panelHtml.getElement().getStyle().setMargin(15.0, Style.Unit.PX);

        getBody().add(panelHtml);
    }

}
