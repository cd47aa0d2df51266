/*
 * Tests the settings service, which stores properties files under a settings folder in a temporary
 * config directory. The service takes the user id from the first ^-separated part of the session's
 * xcn value, through a request set per thread. It keeps unnamed settings per application and user,
 * plus named settings under a path of folder names that starts with a user id. The tests cover
 * file naming, the shared flag, refusal of paths that leave the folder, and refusal of other
 * users' folders except their favorites folder.
 */
package com.lanbelor.gwt.settings.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsServiceImplTest {

	@TempDir
	Path cfg;

	private AutoCloseable cfgDir;

	@AfterEach
	void restoreCfgDir() throws Exception {
		cfgDir.close();
	}

	private SettingsServiceImpl service;

	/**
	 * Runs before each test, so every test has a fresh config directory and a service whose
	 * request carries the same user.
	 */
	@BeforeEach
	void service() throws Exception {
		cfgDir = ServletFakes.spiritCfgDir(cfg.toString());
		ServletFakes.Request request = new ServletFakes.Request();
		request.session.put("xcn", "jdoe^Doe^John");
		service = new SettingsServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				perThreadRequest = new ThreadLocal<>();
				perThreadRequest.set(request.create());
			}
		};
		service.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of()));
	}

	/**
	 * Builds settings holding a single key and value in a new map.
	 */
	private static SettingProperties settings(String key, String value) {
		SettingProperties settings = new SettingProperties();
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		settings.setInternalMap(map);
		return settings;
	}

	@Test
	void userSettingsAreStoredPerUserAndApplication() throws Exception {
		assertTrue(service.readSettings().getInternalMap().isEmpty());
		service.writeSettings(settings("columns", "name,date"));
		// Unnamed settings go to settings/<application>/<user id>.properties.
		assertTrue(Files.exists(cfg.resolve("settings/App/jdoe.properties")));
		assertEquals("name,date", service.readSettings().getInternalMap().get("columns"));
	}

	@Test
	void namedSettingsKeepTheirNameInASanitisedFile() throws Exception {
		String[] path = { "jdoe", "filters" };
		service.writeSettings(settings("status", "open"), path, "My: filter/1");
		// The colon, the space and the slash in the name each become #, so "My: filter/1" is
		// stored as My##filter#1, while the settings keep the original name.
		assertTrue(Files.exists(cfg.resolve("settings/jdoe/filters/My##filter#1.properties")));

		SettingProperties read = service.readSettings(path, "My: filter/1");
		assertEquals("open", read.getInternalMap().get("status"));
		assertEquals("My: filter/1", read.getFile());
		List<SettingProperties> all = service.readSettings(path);
		// Listing the path gives one entry per named file, again under its original name.
		assertEquals(1, all.size());
		assertEquals("My: filter/1", all.get(0).getFile());
	}

	@Test
	void settingsAreSavedWhereNoFolderOrFileExistsYet() throws Exception {
		service.writeSettings(settings("columns", "name,date"));
		assertEquals("name,date", service.readSettings().getInternalMap().get("columns"));

		String[] path = { "jdoe" };
		SettingProperties shared = settings("status", "closed");
		// The user's folder for named settings does not exist before this write, so the write has
		// to create it, here with the shared flag set.
		shared.setIsGlobalShared(true);
		service.writeSettings(shared, path, "team");
		assertEquals("closed", service.readSettings(path, "team").getInternalMap().get("status"));
		// a user's folder beside the shared file is left out of the list
		Files.createDirectories(cfg.resolve("settings/jdoe/favorites"));
		assertEquals(1, service.readSettings(path).size());
	}

	@Test
	void pathsLeavingTheSettingsFolderAreRefused() throws Exception {
		Files.createDirectories(cfg.resolve("other"));
		Files.writeString(cfg.resolve("other/secret.properties"), "key=value");
		Files.createDirectories(cfg.resolve("settings/jdoe"));
		// The path elements are taken one by one, and .. elements that would leave the settings
		// folder give empty settings instead of the other file's key.
		assertTrue(service.readSettings(new String[] { "jdoe", "..", "..", "other" }, "secret").getInternalMap().isEmpty());
		// A single element holding slashes is refused in the same way when listing.
		assertTrue(service.readSettings(new String[] { "jdoe", "../../other" }).isEmpty());
		// Writing to a climbing path throws instead of creating anything.
		assertThrows(IllegalArgumentException.class, () -> service.writeSettings(settings("a", "b"), new String[] { "jdoe", "a/../../.." }, "x"));
	}

	@Test
	void anotherUsersSettingsAreNeitherReadNorWrittenButForAWorklistSharedIntoTheirFavorites() throws Exception {
		Files.createDirectories(cfg.resolve("settings/mmuster"));
		Files.writeString(cfg.resolve("settings/mmuster/documentRating.properties"), "doc1=5");
		// Another user's folder reads as empty, both for a named read and for a listing.
		assertTrue(service.readSettings(new String[] { "mmuster" }, "documentRating").getInternalMap().isEmpty());
		assertTrue(service.readSettings(new String[] { "mmuster" }).isEmpty());
		assertThrows(IllegalArgumentException.class, () -> service.writeSettings(settings("doc1", "1"), new String[] { "mmuster" }, "documentRating"));
		// The refused write left the other user's file untouched.
		assertEquals("doc1=5", Files.readString(cfg.resolve("settings/mmuster/documentRating.properties")));
		// Only the favorites folder under another user may be written, and the file lands there.
		service.writeSettings(settings("p1", "Anna Berger"), new String[] { "mmuster", "favorites" }, "Ward");
		assertTrue(Files.exists(cfg.resolve("settings/mmuster/favorites/Ward.properties")));
	}
}
