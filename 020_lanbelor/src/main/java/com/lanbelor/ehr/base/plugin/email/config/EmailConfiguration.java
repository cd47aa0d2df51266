/*
 * One email setup that pairs a server configuration with a content configuration. The static block
 * registers the class, loads both child classes, and then defines one single-child descriptor per
 * child type, both resolved from COB data only. afterInitCS reads each child into its field, and
 * until then both getters return null.
 */
package com.lanbelor.ehr.base.plugin.email.config;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;

/**
 * The <code>&lt;CLASS&gt;</code> EmailConfiguration.
 *
 */
public class EmailConfiguration extends CI {

	private static final long serialVersionUID = 3443695353837489568L;

	private static final COBCfg<EmailServerConfiguration> serverConfigurationCfg;

	private static final COBCfg<EmailContentConfiguration> contentConfigurationCfg;

	static {
		COBClassModel.instance().addClassDef("EmailConfiguration", EmailConfiguration.class, "EmailConfiguration");
		// Touching each init loads that child class and runs its static registration before the
		// descriptors below name it.
		EmailServerConfiguration.init();
		EmailContentConfiguration.init();

		serverConfigurationCfg = new COBCfg<EmailServerConfiguration>(new COBIteratorFilterClass(
				EmailServerConfiguration.class), EmailConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				EmailServerConfiguration.class, null, true, "Server-Condfig to send emails");
		contentConfigurationCfg = new COBCfg<EmailContentConfiguration>(new COBIteratorFilterClass(
				EmailContentConfiguration.class), EmailConfiguration.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
				EmailContentConfiguration.class, null, true, "Content-Config to send emails");
	}

	public static void init() {
		// do nothing, just init the static part
	}

	protected EmailServerConfiguration serverConfiguration = null;

	protected EmailContentConfiguration contentConfiguration = null;

	/**
	 * This runs after the code system has filled the object, and each cast assumes the descriptor
	 * returns the declared child type.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		serverConfiguration = (EmailServerConfiguration) serverConfigurationCfg.value(this);
		contentConfiguration = (EmailContentConfiguration) contentConfigurationCfg.value(this);
	}

	public EmailServerConfiguration getServerConfiguration() {
		return serverConfiguration;
	}

	public EmailContentConfiguration getContentConfiguration() {
		return contentConfiguration;
	}
}
