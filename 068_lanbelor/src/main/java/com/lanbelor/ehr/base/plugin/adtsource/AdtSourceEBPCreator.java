/*
 * Creates a new AdtSourceEBP for each session and registers the class models for the plugin
 * configuration, the HL7 client and the FHIR client.
 */
package com.lanbelor.ehr.base.plugin.adtsource;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;

public class AdtSourceEBPCreator extends EhrBasePluginCreator {
    public static final String PLUGIN_NAME = AdtSourceEBP.class.getSimpleName();


    @Override
    protected AdtSourceEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
        return new AdtSourceEBP(session);
    }

    /**
     * These init calls register the class definitions that AdtSourceEBPCfg relies on when it
     * searches its children for PIX V3 and FHIR clients.
     */
    public void initCOB() {
        AdtSourceEBPCfg.init();
        COBClassModelHl7Client.init();
        COBClassModelFhirClient.init();
    }
}
