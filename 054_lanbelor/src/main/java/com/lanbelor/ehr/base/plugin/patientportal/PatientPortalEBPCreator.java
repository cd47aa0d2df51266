/*
 * Builds the patient portal plugin for a session and registers its configuration class in the
 * COBClassModel under PLUGIN_NAME, the same name the plugin reports from getPluginName.
 */
package com.lanbelor.ehr.base.plugin.patientportal;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class PatientPortalEBPCreator extends EhrBasePluginCreator
{
	/**
	 * Also used as the class-definition name in initCOB.
	 */
	public static final String PLUGIN_NAME = "PatientPortalEBP";

    @Override
    protected PatientPortalEBP createPlugin(EhrSessionBase session)
            throws EhrException, Exception {
        return new PatientPortalEBP(session);
    }

    public void initCOB() {
        COBClassModel.instance().addClassDef(PLUGIN_NAME, PatientPortalEBPCfg.class,
                "The configuration of the " + PLUGIN_NAME);
    }
}
