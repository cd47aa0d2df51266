/*
 * Contract through which the servlet reaches the configuration plugin. The servlet gets an
 * instance from the session by the creator's PLUGIN_NAME and calls one of these two methods,
 * passing the request, a connection context and a log. Both methods declare EhrException.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The servlet casts the session's plugin access for PLUGIN_NAME to this interface, so the plugin
 * registered under that name must implement it.
 */
public interface SpiritGwtApplicationConfigEBPAccess extends EhrBasePluginAccess {

	/**
	 * The client-side configuration of the application the request names.
	 */
	GetSpiritGwtApplicationConfigRsp getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

	/**
	 * Writes an element of the client-side configuration of the application the request names.
	 */
	WriteSpiritGwtApplicationConfigRsp writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
}
