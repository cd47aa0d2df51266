package com.lanbelor.releaseinfo.spirithealthportal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.gwt.buildversion.server.VersionRequestServiceImpl;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The version service of a web app whose application is SpiritHealthPortal (web.xml's applicationName) answers with
 * the health portal's release.
 */
class AppReleaseInfoTest {

	@Test
	void theVersionServiceAnswersWithTheHealthPortalsRelease() throws Exception {
		VersionRequestServiceImpl service = new VersionRequestServiceImpl();
		service.init(ServletFakes.config(Map.of("applicationName", "SpiritHealthPortal"), Map.of(), Map.of()));
		String[] version = service.requestVersion("de");
		assertEquals("6.1.0", version[0]);
		assertEquals("HealthPortalGwtModuleBase", version[3]);
	}
}
