/*
 * Creates PdqConsumerEBP plugin instances for a session and registers the class models its
 * configuration relies on.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;

public class PdqConsumerEBPCreator extends EhrBasePluginCreator {

    public static final String PLUGIN_NAME = PdqConsumerEBP.class.getSimpleName();

    @Override
    protected PdqConsumerEBP createPlugin (EhrSessionBase session) throws EhrException, Exception {
        return new PdqConsumerEBP(session);
    }

    /**
     * Calling the empty PdqConsumerEBPCfg.init() initializes that class so its static block
     * registers it; the HL7 and FHIR client models follow.
     */
    public void initCOB() {
        PdqConsumerEBPCfg.init();
        
        COBClassModelHl7Client.init();
        COBClassModelFhirClient.init();
    }

}
