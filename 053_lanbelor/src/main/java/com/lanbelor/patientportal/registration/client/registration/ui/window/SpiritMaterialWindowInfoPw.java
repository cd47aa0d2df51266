/*
 * Builds the body of an info window that states the password rules: a summary paragraph, then a
 * bulleted list of the five requirements. All of it is fixed HTML, wrapped in an HTMLPanel with a
 * 15-pixel margin and added to the inherited body panel.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.window;

import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;

public class SpiritMaterialWindowInfoPw extends SpiritMaterialWindowInfo//NOSONAR
{

    /**
     * Overrides the base hook that fills the window body. It only builds display text and checks
     * no password.
     */
    @Override
    protected void initContent() {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();

        safeHtmlBuilder.appendHtmlConstant("<p>");
        // appendHtmlConstant does no escaping, so every string passed here has to stay a fixed
        // constant. The umlaut goes into the markup as a literal character.
        safeHtmlBuilder.appendHtmlConstant("Das Passwort muss mindestens aus 8 Zeichen mit Großbuchstaben, Kleinbuchstaben, Ziffern sowie mindestens einem Sonderzeichen bestehen.");
        safeHtmlBuilder.appendHtmlConstant("</p>");
        safeHtmlBuilder.appendHtmlConstant("<ul>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        // Each item text starts with a literal dash, which shows in addition to any bullet that
        // styling draws for the list item.
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 8 Zeichen");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 1 Ziffer");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 1 Kleinbuchstabe");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 1 Großbuchstabe");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("<li>");
        // The special characters listed are static text. If the set of accepted characters
        // changes, this list has to be edited by hand to match.
        safeHtmlBuilder.appendHtmlConstant("- Mindestens 1 Sonderzeichen (!,@,#,$,%,^,&,*)");
        safeHtmlBuilder.appendHtmlConstant("</li>");
        safeHtmlBuilder.appendHtmlConstant("</ul>");

        HTMLPanel panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        panelHtml.getElement().getStyle().setMargin(15.0, Style.Unit.PX);

        getBody().add(panelHtml);
    }

}
