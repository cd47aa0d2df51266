/*
 * Builds an info window body from two fixed German paragraphs. The first explains that security
 * questions restore a locked account and trigger a reset link sent by e-mail or SMS; the second
 * advises answers that are easy to remember, last over time and are hard for others to guess, for
 * example not taken from social media.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.window;

import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;

public class SpiritMaterialWindowInfoSecretQuestions extends SpiritMaterialWindowInfo//NOSONAR
{

    @Override
    protected void initContent() {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();

        safeHtmlBuilder.appendHtmlConstant("<p>");
        safeHtmlBuilder.appendHtmlConstant("Sicherheitsfragen dienen als zusätzliche Absicherung Ihres Benutzerkontos, z. B. nach einer Sperrung durch ein vergessenes Passwort. Nach korrekter Beantwortung der Sicherheitsfragen wird Ihr Konto wiederhergestellt und Sie erhalten einen Link zum Zurücksetzen des Passworts oder Benutzernamens auf die im Benutzerkonto hinterlegte E-Mail-Adresse oder in Form einer SMS auf Ihr Mobiltelefon.");
        safeHtmlBuilder.appendHtmlConstant("</p>");
        safeHtmlBuilder.appendHtmlConstant("<p>");
        safeHtmlBuilder.appendHtmlConstant("Die Sicherheitsfragen selbst sowie deren Antworten sollten leicht zu merken, langfristig sinnvoll und durch Dritte vergleichsweise schwierig zu erraten sein. Dabei sollte insbesondere darauf geachtet werden, dass die Antworten nicht unmittelbar aus öffentlich zugänglichen Datenquellen, z. B. aus Social Media, gewonnen werden können.");
        safeHtmlBuilder.appendHtmlConstant("</p>");

        // The builder is turned into a panel only after every fragment has been appended, so the
        // opening and closing p tags, added in separate calls, end up in one well-formed block.
        HTMLPanel panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        panelHtml.getElement().getStyle().setMargin(15.0, Style.Unit.PX);

        getBody().add(panelHtml);
    }

}
