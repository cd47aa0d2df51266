/*
 * Card reader that loads a Java applet described by cardreader/GXPassportReader.jnlp and receives
 * its results through global JavaScript functions. Construction binds gxPatientSearch, gxError and
 * gxWarning on the window to this instance. A button click then adds a second grid cell holding a
 * 1px applet element chosen by browser. A search result builds and stores the patient, submits a
 * request through provideSearchArguments and removes the applet cell. An error re-enables search,
 * removes the cell and shows a popup, while a warning only shows a popup.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.SimplePanel;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public abstract class GXPassportReader extends CardReader {

    /**
     * A new panel replaces this on each click; grid cell (0,1) holds it while the applet is shown.
     */
    private SimplePanel html = null;

    public GXPassportReader() {
        // The window functions are global, so the most recently constructed reader receives every
        // applet callback.
        defineBridgeMethod(this);

        addCardReaderHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
                html = new SimplePanel();
                html.getElement().appendChild(getApplet());
                // Widens the grid to two cells; a repeated click keeps that size, and setWidget
                // replaces the earlier panel.
                resize(1, 2);
                setWidget(0, 1, html);
            }
        });
    }

    private Element getApplet() {
        // User agents containing MSIE get an applet tag; all others, including a null agent, get
        // an object element typed application/x-java-applet.
        String user = Window.Navigator.getUserAgent();
        if(user != null && user.contains("MSIE"))
            return getIE();
        return getOther();
    }

    private Element getIE() {
        Element applet = DOM.createElement("applet");
        Element jnlp_href = DOM.createElement("param");
        jnlp_href.setAttribute("name", "jnlp_href");
        jnlp_href.setAttribute("value", "cardreader/GXPassportReader.jnlp");

        applet.appendChild(jnlp_href);
        applet.setAttribute("width", "1px");
        applet.setAttribute("height", "1px");

        return applet;
    }

    private Element getOther() {
        Element applet = DOM.createElement("object");
        applet.setAttribute("type", "application/x-java-applet");
        Element jnlp_href = DOM.createElement("param");
        jnlp_href.setAttribute("name", "jnlp_href");
        jnlp_href.setAttribute("value", "cardreader/GXPassportReader.jnlp");

        applet.appendChild(jnlp_href);
        applet.setAttribute("width", "1px");
        applet.setAttribute("height", "1px");

        return applet;
    }

    // Exposes the search, error and warning callbacks to the applet as window functions
    public static native void defineBridgeMethod(GXPassportReader gxPassportReader) /*-{
        $wnd.gxPatientSearch = function(id, idDomain, degree, familyName, givenName, birthdate, sex, zipCode, city, street, streetNumber, countryCode) {
            gxPassportReader.@com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader.GXPassportReader::gxPatientSearch(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(id, idDomain, degree, familyName, givenName, birthdate, sex, zipCode, city, street, streetNumber, countryCode);
        };
        $wnd.gxError = function(error) {
            gxPassportReader.@com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader.GXPassportReader::gxError(Ljava/lang/String;)(error);
        };
        $wnd.gxWarning = function(warning) {
            gxPassportReader.@com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader.GXPassportReader::gxWarning(Ljava/lang/String;)(warning);
        };
    }-*/;

    /**
     * Called by the applet through window.gxPatientSearch. The stored patient gets all
     * demographics, but the request carries only the identifier. For example, a given id and
     * idDomain produce a one-element pid list shared by both DTOs, while a null id or domain
     * leaves the request's patient with nothing set here.
     */
    public void gxPatientSearch(String id, String idDomain, String degree, String familyName, String givenName, String birthdate, String sex, String zipCode, String city, String street, String streetNumber, String countryCode) {
        EhrPatientClientDto patient = new EhrPatientClientDto();
        patient.setDegree(degree);
        patient.setFamilyName(familyName);
        patient.setGivenName(givenName);
        patient.setBirthdate(birthdate);
        patient.setSex(sex);
        patient.setZip(zipCode);
        patient.setCity(city);
        // String concatenation turns a null street or number into the text null.
        patient.setStreetAddress(street + " " + streetNumber);
        patient.setCountry(countryCode);

        EhrPatientClientDto patientSearch = new EhrPatientClientDto();
        if(id != null && idDomain != null) {
            EhrPIDClientDto pid = new EhrPIDClientDto();
            pid.setPatientID(id);
            EhrDomainClientDto domain = new EhrDomainClientDto();
            domain.setAuthUniversalID(idDomain);
            pid.setDomain(domain);
            ArrayList<EhrPIDClientDto> ids = new ArrayList<EhrPIDClientDto>();
            ids.add(pid);
            patient.setPid(ids);
            patientSearch.setPid(ids);
        }

        setPatient(patient);

        EhrPatientRq request = new EhrPatientRq();
        request.setRequestData(patientSearch);

        provideSearchArguments(request);

        // Going back to one cell drops the applet panel.
        resize(1, 1);
    }

    public void gxError(String error) {
        setSearchEnabled(true);
        resize(1, 1);
        new SpiritMessagePopup(true).showError(error);
    }

    public void gxWarning(String warning) {
        // After a warning, search stays disabled and the applet stays in place.
        new SpiritMessagePopup(true).showWarning(warning, null);
    }

}
