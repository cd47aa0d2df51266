/*
 * Provides the test plugin that EhrBaseTestEBPCreator builds for a session. echo looks up the
 * handler registered under the name EhrBaseTestHandler and runs that handler's echo executor with
 * the request and connection context, so the reply comes from the handler and not from this class.
 */
package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * A plugin as the plug-in parts write them: its handler is named in its PluginCfg.xml.
 */
final class EhrBaseTestEBP extends EhrBasePlugin<EhrConfigBaseCS> implements EhrBaseTestEBPAccess {

	EhrBaseTestEBP(EhrSessionBase session) throws Exception {
		super(session, null);
	}

	@Override
	public String getPluginName() {
		return EhrBaseTestEBPCreator.PLUGIN_NAME;
	}

	@Override
	public EhrBaseTestRsp echo(EhrBaseTestRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException {
		return ((EhrBaseTestHandler) getHandler("EhrBaseTestHandler")).echoExec.execBase(rq, connectionContext, null);
	}
}
