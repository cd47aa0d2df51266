/*
 * Checks with JUnit that the application configuration plugin, reached through a plain session of
 * the ehr base test app, returns the stored ApplicationCockpit configuration and rejects other
 * keys. Each test gets its plugin access from the access helper. It then sends a
 * GetSpiritGwtApplicationConfigRq that carries an application config key.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data.GetSpiritGwtApplicationConfigRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.gwt.module.clientconfiguration.application.applicationcockpit.SpiritApplicationCockpitConfig;

import org.junit.jupiter.api.Test;

/**
 * The application configuration plugin (ApplicationCockpit's configuration load) through the ehr base: found by its
 * PluginCfg.xml, it reads the application's entry of cs/GwtModuleClientConfiguration.xml.
 */
class SpiritGwtApplicationConfigEBPTest {

	/**
	 * Starts the test app, adds a new plain session with the given id and looks up the plugin by
	 * its creator's name. Each test passes its own session id.
	 */
	private static SpiritGwtApplicationConfigEBPAccess access(String sessionId) throws Exception {
		EhrApplication app = EhrBaseTestApp.start();
		EhrSessionBase session = new EhrPlainSession(sessionId);
		app.addEhrSession(session);
		return (SpiritGwtApplicationConfigEBPAccess) session.getPluginAccess(SpiritGwtApplicationConfigEBPCreator.PLUGIN_NAME);
	}

	@Test
	void applicationCockpitConfigurationIsLoaded() throws Exception {
		GetSpiritGwtApplicationConfigRq rq = new GetSpiritGwtApplicationConfigRq();
		rq.setApplicationConfigKey("ApplicationCockpit");

		// assertInstanceOf checks the type and also returns the result cast to that type, so the
		// assertions below can call the cockpit config's getters.
		SpiritApplicationCockpitConfig config = assertInstanceOf(SpiritApplicationCockpitConfig.class,
				access("appcfg-s1").getSpiritGwtApplicationConfig(rq, null, null).getApplicationConfig());

		assertEquals("INFO", config.getLogLevelName());
		assertEquals("http://localhost:8099/idp/authorize", config.getCI("getTokenURL").getValue());
		assertEquals("mDoc", config.getCI("mDoc").getAttrVal("display", "none"));
	}

	@Test
	void unknownOrNonApplicationKeyIsAnError() throws Exception {
		SpiritGwtApplicationConfigEBPAccess access = access("appcfg-s2");
		GetSpiritGwtApplicationConfigRq rq = new GetSpiritGwtApplicationConfigRq();
		rq.setApplicationConfigKey("NoSuchApplication");
		assertThrows(EhrException.class, () -> access.getSpiritGwtApplicationConfig(rq, null, null));
		// The same request object is reused for both calls. Each lambda runs inside its own
		// assertThrows, so it sees the key set just before it. A second key,
		// ApplicationCockpitInit, must fail as well.
		rq.setApplicationConfigKey("ApplicationCockpitInit");
		assertThrows(EhrException.class, () -> access.getSpiritGwtApplicationConfig(rq, null, null));
	}
}
