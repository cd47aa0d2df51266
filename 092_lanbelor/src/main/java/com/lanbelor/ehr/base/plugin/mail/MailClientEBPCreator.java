/*
 * Creates one mail client plugin for each session, which also registers the attachment action, and
 * through initCOB makes sure its configuration class is registered.
 */
package com.lanbelor.ehr.base.plugin.mail;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Builds the mail client plugin for a session.
 */
public class MailClientEBPCreator extends EhrBasePluginCreator {

	public static final String PLUGIN_NAME = "MailClientEBP";

	@Override
	protected MailClientEBP createPlugin(EhrSessionBase session) throws Exception {
		return new MailClientEBP(session);
	}

	@Override
	public void initCOB() {
		// Calls the empty init so that the class's static registration runs.
		MailClientEBPCfg.init();
	}
}
