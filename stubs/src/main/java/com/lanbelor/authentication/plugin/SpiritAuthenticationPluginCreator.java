/*
 * Stand-in for the authentication plug-in ("SpiritAuthenticationPlugin", the sign-in service), which is not part of
 * this project: its creator, found by its PluginCfg.xml; one plug-in per EHR session (SpiritAuthenticationPlugin).
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class SpiritAuthenticationPluginCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "SpiritAuthenticationPlugin";

	@Override
	protected SpiritAuthenticationPlugin createPlugin(EhrSessionBase session) throws EhrException, Exception {
		return new SpiritAuthenticationPlugin(session);
	}

	/** Registers the configuration class under the plug-in's name (its element of cs/EhrBase.xml). */
	public void initCOB() {
		COBClassModel.instance().addClassDef(PLUGIN_NAME, SpiritAuthenticationPluginCfg.class, "the sign-in service stand-in");
	}
}
