/*
 * Configuration object for the email plugin, filled from the code system. The static block
 * registers the class under the plugin name and defines two descriptors: a base directory that
 * defaults to emailTemplates, and an iterator over EmailConfiguration children. afterInitCS then
 * reads both into instance fields, which stay null until it runs. Calling init from the creator
 * loads the class, so these registrations happen before any configuration object is built.
 */
package com.lanbelor.ehr.base.plugin.email;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.email.config.EmailConfiguration;

import java.util.Map;

/**
 * The <code>&lt;CLASS&gt;</code> EmailEBPCfg.
 *
 */
public class EmailEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = -2479744969718285395L;

	private static AttrCfgStr baseDirCfg = null;

	private static CobCfgIterator<EmailConfiguration> emailConfigurationsCfg = null;

	static {
		COBClassModel.instance().addClassDef(EmailEBPCreator.PLUGIN_NAME, EmailEBPCfg.class,
				"TODO: Add description");
		// Touching init loads EmailConfiguration and runs its static registration before the
		// iterator below names it as its element class.
		EmailConfiguration.init();
		baseDirCfg = new AttrCfgStr("baseDir", EmailEBPCfg.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				"emailTemplates", false, "The base directory where the tempates are located");
		emailConfigurationsCfg = new CobCfgIterator<>(new COBIteratorFilterClass(EmailConfiguration.class), EmailEBPCfg.class,
				EmailConfiguration.class, false, "EmailConfigurations");
	}

	public static void init() {
		// do nothing, just init the static part
	}

	protected String baseDir = null;

	protected Map<String, EmailConfiguration> emailConfigurations = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		baseDir = (String) baseDirCfg.value(this);
		// Children are stored as a map from key to EmailConfiguration, so callers pick a
		// configuration by its key rather than by position.
		emailConfigurations = ((IteratorCOB<EmailConfiguration>) emailConfigurationsCfg.value(this)).getKeyMap(false);
	}

	public String getBaseDir() {
		return baseDir;
	}

	public Map<String, EmailConfiguration> getEmailConfigurations() {
		return emailConfigurations;
	}
}
