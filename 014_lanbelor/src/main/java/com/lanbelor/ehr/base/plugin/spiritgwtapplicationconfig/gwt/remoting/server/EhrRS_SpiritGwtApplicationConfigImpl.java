/*
 * Serves both RPC calls for one application. It fills in a missing configuration key from the
 * servlet's init parameter, then forwards the request to the configuration plugin taken from the
 * session, with a fresh connection context and a null log. The request object itself is modified,
 * so the handler sees the filled-in key.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.SpiritGwtApplicationConfigEBPAccess;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.SpiritGwtApplicationConfigEBPCreator;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.gwt.remoting.client.EhrRS_SpiritGwtApplicationConfig;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Server implementation of EhrRS_SpiritGwtApplicationConfig, mapped once per application below its
 * module base: the init parameter "applicationConfig" names the application's configuration (its key
 * in the GwtModuleClientConfiguration code system), used when the client's request names none.
 */
public class EhrRS_SpiritGwtApplicationConfigImpl extends SpiritRemoteServiceServlet implements EhrRS_SpiritGwtApplicationConfig {

	private static final long serialVersionUID = 1L;

	public static final String INIT_PARAM_APPLICATION_CONFIG = "applicationConfig";

	/**
	 * Fetches the plugin anew on each call by the creator's PLUGIN_NAME and casts it to the access
	 * interface.
	 */
	protected SpiritGwtApplicationConfigEBPAccess getEBPAccess() throws EhrException {
		return (SpiritGwtApplicationConfigEBPAccess) getEhrSession().getPluginAccess(SpiritGwtApplicationConfigEBPCreator.PLUGIN_NAME);
	}

	@Override
	public GetSpiritGwtApplicationConfigRsp getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq request) throws EhrException {
		// A key the client sent takes precedence. Only a null key is replaced, e.g. a request
		// without a key on a servlet whose init parameter is "appA" is answered with the
		// configuration under "appA".
		if (request.getApplicationConfigKey() == null)
			request.setApplicationConfigKey(getInitParameter(INIT_PARAM_APPLICATION_CONFIG));
		// Passes null as the log.
		return getEBPAccess().getSpiritGwtApplicationConfig(request, createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public WriteSpiritGwtApplicationConfigRsp writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq request) throws EhrException {
		// Same defaulting as for reads, so a write without a key changes this servlet's
		// application.
		if (request.getApplicationConfigKey() == null)
			request.setApplicationConfigKey(getInitParameter(INIT_PARAM_APPLICATION_CONFIG));
		return getEBPAccess().writeSpiritGwtApplicationConfig(request, createEhrBasePluginConnectionContext(), null);
	}
}
