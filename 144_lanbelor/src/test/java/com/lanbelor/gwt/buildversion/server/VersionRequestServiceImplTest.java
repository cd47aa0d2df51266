/*
 * Tests the build version service in two ways. The returned array must hold the version, build
 * number, formatted build date and project of the release info, in that order. An application name
 * with no release info must fail with an exact message.
 */
package com.lanbelor.gwt.buildversion.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.releaseinfo.gwtbase.AppReleaseInfo;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.jupiter.api.Test;

class VersionRequestServiceImplTest {

	@Test
	void versionComesFromTheReleaseInfo() {
		AppReleaseInfo releaseInfo = new AppReleaseInfo();
		String[] version = new VersionRequestServiceImpl().getVersionString(releaseInfo, "de");
		// The expected date uses day, month, four-digit year and then 24-hour time, so the test
		// also fixes the format the service applies for the "de" language argument.
		assertArrayEquals(new String[] { releaseInfo.getVersion(), releaseInfo.getBuildNumber(),
				new SimpleDateFormat("dd.MM.yyyy HH:mm").format(releaseInfo.getBuildDate()), releaseInfo.getProject() }, version);
	}

	@Test
	void applicationWithoutReleaseInfoIsAnError() throws Exception {
		VersionRequestServiceImpl service = new VersionRequestServiceImpl();
		// Only applicationName is given, in the first map of the fake config; with Unknown no
		// release info is found, so requestVersion throws.
		service.init(ServletFakes.config(Map.of("applicationName", "Unknown"), Map.of(), Map.of()));
		assertEquals("No version information found!", assertThrows(IllegalArgumentException.class, service::requestVersion).getMessage());
	}
}
