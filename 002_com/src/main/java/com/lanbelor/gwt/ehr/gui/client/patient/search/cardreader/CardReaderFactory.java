/*
 * Builds the card reader for the patient search from the portal configuration. It wires the
 * reader's abstract callbacks to the given Search, so the reader can toggle searching and submit
 * its request. It returns null when no reader is configured or the setting cannot be read, so
 * callers must check for null before placing the widget.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.search.cardreader;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.ehr.gui.client.patient.search.Search;

public class CardReaderFactory {

    private Configuration portalConfiguration = null;
    private Search search = null;

    public CardReaderFactory(Configuration portalConfiguration, Search search) {
        this.portalConfiguration = portalConfiguration;
        this.search = search;
    }

    public CardReader createCardReader() {
        try {
            // The Gematik flag under the Patient Search / Card Reader path decides; false yields
            // no reader.
            if(!this.portalConfiguration.getBooleanValue(new String[]{"Patient Search", "Card Reader"}, "Gematik"))
                return null;
            else
                return createGematikCardReader();
        } catch (ConfigurationException e) {
            // A configuration error is printed and handled like a disabled reader.
            e.printStackTrace();
            return null;
        }
    }

    private CardReader createGematikCardReader() {
        GematikCardReader gematikReader = new GematikCardReader() {
            @Override
            public void setSearchEnabled(boolean enabled) {
                search.setSearchEnabled(enabled);
            }
            @Override
            public void provideSearchArguments(EhrPatientRq searchRequest) {
                search.search(searchRequest);
            }
        };
        return gematikReader;
    }

}
