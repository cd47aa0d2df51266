/*
 * Creates a TransactionlogEBP for a session through the base creator hook. initCOB forces
 * TransactionlogEBPCfg's static registration to run.
 */
package com.lanbelor.ehr.base.plugin.transactionlog;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

public class TransactionlogEBPCreator extends EhrBasePluginCreator {

    public static final String PLUGIN_NAME = "TransactionlogEBP";

    @Override
    final protected TransactionlogEBP createPlugin(EhrSessionBase session) throws Exception {
        return new TransactionlogEBP(session);
    }

    public void initCOB() {
        TransactionlogEBPCfg.init();
    }

}
