package com.lanbelor.ehr.base.plugin.onboarding;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Creates onboarding plugin for EHR framework.
 */
public class OnboardingEBPCreator extends EhrBasePluginCreator {

    /**
     * The name of this plugin.
     */
    public static final String PLUGIN_NAME = "OnboardingEBP";

    /**
     * Creates the plugin for the given {@link EhrSessionBase}.
     */
    @Override
    protected OnboardingEBP createPlugin(EhrSessionBase session) throws EhrException, Exception {
        // Each call builds a new plugin for the given session. The plugin's constructor registers
        // that session's servlet executer.
        return new OnboardingEBP(session);
    }

    /**
     * Initializes the config class model.
     */
    public void initCOB() {
        // The init method is empty. Calling it only forces OnboardingEBPCfg's static block to run,
        // which registers the config class model.
        OnboardingEBPCfg.init();
    }
}
