/*
 * Fills the window body with the same health-card picture and insurance-number hint as the
 * insurance-number window, with the term for the number set in bold. It says nothing about e-mail.
 */
package com.lanbelor.patientportal.registration.client.registration.ui.window;

import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfo;

public class SpiritMaterialWindowInfoResendEmail extends SpiritMaterialWindowInfo//NOSONAR
{

    @Override
    protected void initContent() {
        SafeHtmlBuilder safeHtmlBuilder = new SafeHtmlBuilder();
        safeHtmlBuilder.appendHtmlConstant("<div>");
        // Unlike the insurance-number window, this src is a relative path with no module base URL
        // and no width limit. It therefore resolves against the host page URL, and the image shows
        // at its natural size.
        safeHtmlBuilder.appendHtmlConstant("<img src=\"webresource/content/aok_gesundheitskarte.jpg\"/>"); //NOSONAR
        safeHtmlBuilder.appendHtmlConstant("</div>");
        safeHtmlBuilder.appendHtmlConstant("<p>");
        safeHtmlBuilder.appendHtmlConstant("Entnehmen Sie die <b>Krankenversichertennummer</b> bitte Ihrer Gesundheitskarte wie oben abgebildet.");
        safeHtmlBuilder.appendHtmlConstant("</p>");

        HTMLPanel panelHtml = new HTMLPanel(safeHtmlBuilder.toSafeHtml());
        panelHtml.getElement().getStyle().setMargin(15.0, Style.Unit.PX);

        getBody().add(panelHtml);
    }

}
