/*
 * Factory for the XdsConsumerEBP plugin: createPlugin builds a new plugin bound to the given
 * session on every call, and initCOB loads the value-set class model and then this plugin's
 * configuration class.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;

public class XdsConsumerEBPCreator extends EhrBasePluginCreator {
    public static final String PLUGIN_NAME  = "XdsConsumerEBP";

    public XdsConsumerEBPCreator() {
        super();
    }

    public XdsConsumerEBP createPlugin(EhrSessionBase sessionBase)
            throws EhrException, Exception {
        return new XdsConsumerEBP(sessionBase);
    }

    public void initCOB() {
        COBClassModelValueSet.init();
        XdsConsumerEBPCfg.init();
    }
}
