/*
 * Reads and changes application configurations held as elements of the
 * GwtModuleClientConfiguration code system, each found by its key. The plugin calls
 * getSpiritGwtApplicationConfig() or writeSpiritGwtApplicationConfig() to get an
 * SHandlerExecRspRq, whose exec calls the private method of the same name. Both methods resolve
 * the application through applicationConfig. A read returns the element in a response. A write
 * swaps one child element inside a module configuration of that application, holding the module's
 * lock.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.handler;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.WriteSpiritGwtApplicationConfigRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Reads the application configurations from the GwtModuleClientConfiguration code system
 * (cs/GwtModuleClientConfiguration.xml): one element per application, found by its key.
 */
public class SpiritGwtApplicationConfigHandler extends EhrBasePluginHandler<EhrConfigBaseCS> {

	/**
	 * The simple class name is the key under which the plugin fetches this handler.
	 */
	public static final String HANDLER_NAME = SpiritGwtApplicationConfigHandler.class.getSimpleName();

	public static final String CODE_SYSTEM_NAME = "GwtModuleClientConfiguration";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	public SHandlerExecRspRq<GetSpiritGwtApplicationConfigRsp, GetSpiritGwtApplicationConfigRq> getSpiritGwtApplicationConfig() {
		return getSpiritGwtApplicationConfig;
	}

	/**
	 * The inner class's exec delegates to the private method; the qualified this is needed because
	 * the field has the same name as that method.
	 */
	private final SHandlerExecRspRq<GetSpiritGwtApplicationConfigRsp, GetSpiritGwtApplicationConfigRq> getSpiritGwtApplicationConfig = new SHandlerExecRspRq<GetSpiritGwtApplicationConfigRsp, GetSpiritGwtApplicationConfigRq>(this, "getSpiritGwtApplicationConfig") {
		@Override
		protected GetSpiritGwtApplicationConfigRsp exec(GetSpiritGwtApplicationConfigRq rq, STLSoap log) throws Exception {
			return SpiritGwtApplicationConfigHandler.this.getSpiritGwtApplicationConfig(rq, log);
		}
	};

	public SHandlerExecRspRq<WriteSpiritGwtApplicationConfigRsp, WriteSpiritGwtApplicationConfigRq> writeSpiritGwtApplicationConfig() {
		return writeSpiritGwtApplicationConfig;
	}

	private final SHandlerExecRspRq<WriteSpiritGwtApplicationConfigRsp, WriteSpiritGwtApplicationConfigRq> writeSpiritGwtApplicationConfig = new SHandlerExecRspRq<WriteSpiritGwtApplicationConfigRsp, WriteSpiritGwtApplicationConfigRq>(this, "writeSpiritGwtApplicationConfig") {
		@Override
		protected WriteSpiritGwtApplicationConfigRsp exec(WriteSpiritGwtApplicationConfigRq rq, STLSoap log) throws Exception {
			return SpiritGwtApplicationConfigHandler.this.writeSpiritGwtApplicationConfig(rq, log);
		}
	};

	/**
	 * The request's element replaces the element of its class in the configuration of the module its info
	 * names, in the loaded code system (the file is not written); a module the application does not
	 * configure is an error.
	 */
	private WriteSpiritGwtApplicationConfigRsp writeSpiritGwtApplicationConfig(WriteSpiritGwtApplicationConfigRq rq, STLSoap log) throws Exception {
		SpiritGwtApplicationConfig application = applicationConfig(rq.getApplicationConfigKey(), log);
		// The info picks the module. For example, TRANSACTIONLOG_FILTER_PRESET maps to
		// MODULE_TRANSACTION_LOG_OVERVIEW, whose name is then looked up among the application's
		// elements.
		String moduleName = rq.getInfo().getModule().getName();
		CodeItem module = application.getCI(moduleName);
		// A missing module (null) fails this instanceof test just as an element of another type
		// does, so both raise PLUGIN_CFG.
		if (!(module instanceof COB))
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no module configuration '" + moduleName + "' in " + rq.getApplicationConfigKey());
		COB moduleConfig = (COB) module;
		synchronized (moduleConfig) {
			// Matches by exact class, not instanceof, so only elements of the request element's
			// own class are dropped. Removing from both the child list and the index map keeps the
			// old element from being found through either.
			moduleConfig.getChilds().removeIf(child -> child.getClass() == rq.getConfig().getClass());
			moduleConfig.getIndexMap().values().removeIf(child -> child.getClass() == rq.getConfig().getClass());
			// The add comes after the removals, so the new element is not removed along with the
			// old ones.
			moduleConfig.addChild(rq.getConfig());
		}
		return new WriteSpiritGwtApplicationConfigRsp();
	}

	/**
	 * The configuration under the request's key; an unknown key, or an element that is no
	 * application configuration, is an error.
	 */
	private GetSpiritGwtApplicationConfigRsp getSpiritGwtApplicationConfig(GetSpiritGwtApplicationConfigRq rq, STLSoap log) throws Exception {
		return new GetSpiritGwtApplicationConfigRsp(applicationConfig(rq.getApplicationConfigKey(), log));
	}

	private SpiritGwtApplicationConfig applicationConfig(String key, STLSoap log) throws Exception {
		// A new CSAccess is built on each call to reach the code system named by CODE_SYSTEM_NAME.
		SpiritCodeSystem cs = new CSAccess<SpiritCodeSystem>(CODE_SYSTEM_NAME, log).cs();
		CodeItem config = cs.getCI(key);
		// An unknown key (null from getCI) fails this test like an element of another type, giving
		// EhrException with PLUGIN_CFG and the key in the message.
		if (!(config instanceof SpiritGwtApplicationConfig))
			throw new EhrException(EhrExceptionCode.PLUGIN_CFG, "no application configuration '" + key + "' in " + CODE_SYSTEM_NAME);
		return (SpiritGwtApplicationConfig) config;
	}
}
