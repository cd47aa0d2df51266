/*
 * Answers the get and write configuration requests by handing each to the handler registered under
 * SpiritGwtApplicationConfigHandler.HANDLER_NAME. The servlet obtains this plugin from the session
 * by PLUGIN_NAME and calls one of its two methods. Each method forwards the request, connection
 * context and log unchanged to the handler's matching SHandlerExecRspRq, whose exec calls the
 * handler's private method of the same name.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.handler.SpiritGwtApplicationConfigHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The plugin that hands the Spirit GWT applications their client-side configuration (the
 * GwtModuleClientConfiguration code system). It has no configuration of its own in the EhrBase.
 */
final class SpiritGwtApplicationConfigEBP extends EhrBasePlugin<EhrConfigBaseCS> implements SpiritGwtApplicationConfigEBPAccess {

	SpiritGwtApplicationConfigEBP(EhrSessionBase ehrSession) throws Exception {
		super(ehrSession, null);
	}

	@Override
	public String getPluginName() {
		// Returns the creator's PLUGIN_NAME, the same name the servlet passes to getPluginAccess,
		// so both go through the one constant.
		return SpiritGwtApplicationConfigEBPCreator.PLUGIN_NAME;
	}

	@Override
	public GetSpiritGwtApplicationConfigRsp getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return getPluginHandler().getSpiritGwtApplicationConfig().execBase(rq, connectionContext, log);
	}

	@Override
	public WriteSpiritGwtApplicationConfigRsp writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return getPluginHandler().writeSpiritGwtApplicationConfig().execBase(rq, connectionContext, log);
	}

	private SpiritGwtApplicationConfigHandler getPluginHandler() throws EhrException {
		// Looks the handler up by HANDLER_NAME, its simple class name. A handler of another type
		// under that name would make this cast throw ClassCastException.
		return (SpiritGwtApplicationConfigHandler) getHandler(SpiritGwtApplicationConfigHandler.HANDLER_NAME);
	}
}
