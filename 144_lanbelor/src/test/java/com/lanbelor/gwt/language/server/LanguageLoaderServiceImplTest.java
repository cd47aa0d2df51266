/*
 * Tests the language loader service against a temporary web application root holding XML
 * properties files per module and language folder. Each test builds a service with a fake
 * per-thread response, initialises it with that root, and asks it for the language list, for texts
 * by application, module, file and language code, and for the chooser configuration. The tests
 * cover fallbacks to English, argument substitution, refusal of names that leave the module, and
 * merging texts from the packaged files into a configuration directory given as a URL.
 */
package com.lanbelor.gwt.language.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.gwt.ServletFakes;
import com.lanbelor.gwt.language.client.dataobject.Language;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * UI texts from the language XML files of the web application (WEB-INF/classes/testmodule/&lt;code&gt;/*.xml)
 * and the language list of gwt/language/DefaultLanguages.xml.
 */
class LanguageLoaderServiceImplTest {

	/**
	 * Static so the files written once in languageFiles serve every test.
	 */
	@TempDir
	static Path webApp;

	private LanguageLoaderServiceImpl service;

	@BeforeAll
	static void languageFiles() throws Exception {
		Path module = webApp.resolve("WEB-INF/classes/testmodule");
		Files.createDirectories(module.resolve("en"));
		Files.createDirectories(module.resolve("de"));
		// English has three keys, one of them with a {0} placeholder; German has only the save
		// label, so other German lookups must fall back.
		Files.writeString(module.resolve("en/labels.xml"), properties("<entry key=\"button.save\">Save</entry><entry key=\"button.cancel\">Cancel</entry><entry key=\"label.total\">Total {0}</entry>"));
		Files.writeString(module.resolve("de/labels.xml"), properties("<entry key=\"button.save\">Speichern</entry>"));
		// Written outside the module folder as the target of climbing file names.
		Files.writeString(webApp.resolve("WEB-INF/classes/secret.xml"), properties("<entry key=\"password\">secret</entry>"));
		// The help file exists only in English, to test the fallback for a file missing in one
		// language.
		Files.writeString(module.resolve("en/help.xml"), properties("<entry key=\"help.title\">Help</entry>"));
	}

	/**
	 * Wraps entries in the XML form with its doctype that java.util.Properties reads through
	 * loadFromXML.
	 */
	private static String properties(String entries) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\"><properties>"
				+ entries + "</properties>";
	}

	@BeforeEach
	void service() throws Exception {
		service = new LanguageLoaderServiceImpl() {
			private static final long serialVersionUID = 1L;
			{
				// The instance initialiser gives the service a fake response for the current
				// thread before init is called.
				perThreadResponse = new ThreadLocal<>();
				perThreadResponse.set(new ServletFakes.Response().create());
			}
		};
		// The fourth argument is the web application root under which the service finds WEB-INF.
		service.init(ServletFakes.config(Map.of("applicationName", "App"), Map.of(), Map.of(), webApp.toString()));
	}

	@Test
	void textsComeInTheRequestedLanguage() throws Exception {
		List<Language> languages = service.loadAvailableLanguages();
		// The order en, de is checked, not only which codes are present.
		assertEquals(List.of("en", "de"), languages.stream().map(Language::getCode).collect(Collectors.toList()));

		assertEquals("Speichern", service.loadLanguage("App", "testmodule", "labels", "de").getInternalMap().get("button.save"));
		// a language the application does not offer gives English
		assertEquals("Save", service.loadLanguage("App", "testmodule.", "labels", "fr").getInternalMap().get("button.save"));
		// a file missing in the language falls back to the English one
		assertEquals("Help", service.loadLanguage("App", "testmodule", "help", "de").getInternalMap().get("help.title"));
		// arguments are put in as they are, a dollar sign too
		assertEquals("Total $5", service.loadLanguage("App", "testmodule", "labels", "en").getString("label.total", new String[] { "$5" }));
	}

	@Test
	void pathsLeavingTheLanguageFolderAreRefused() {
		// A file name climbing out of the module and a module name with URL-encoded dots both end
		// in an IOException instead of a read.
		assertThrows(IOException.class, () -> service.loadLanguage("App", "testmodule", "../../secret", "de"));
		assertThrows(IOException.class, () -> service.loadLanguage("App", "testmodule/%2e%2e/testmodule", "labels", "de"));
	}

	@Test
	void textsMissingInTheConfigurationDirectoryAreMergedFromTheJar(@TempDir Path temp) throws Exception {
		// a configuration directory whose path holds a space, as its URI holds %20
		Path config = temp.resolve("config dir");
		Path de = Files.createDirectories(config.resolve("App/language/configuration/de"));
		Files.writeString(de.resolve("ConfigurationInterface.xml"), properties("<entry key=\"configuration.actor.create\">Erstellen</entry>"));
		// The service must turn the file URI back into the folder path; the property is cleared in
		// finally so later tests keep the web root lookup.
		System.setProperty("jboss.server.config.url", config.toUri().toString());
		try {
			Map<String, String> texts = service.loadLanguage("App", "language.configuration", "ConfigurationInterface", "de").getInternalMap();
			assertEquals("Erstellen", texts.get("configuration.actor.create"));
			// This key exists only in the packaged file, while the file in the directory supplies
			// the other key.
			assertEquals("Löschen", texts.get("configuration.actor.delete"));
			// The merged key is also written back into the directory's file.
			assertTrue(Files.readString(de.resolve("ConfigurationInterface.xml")).contains("configuration.actor.delete"));
		} finally {
			System.clearProperty("jboss.server.config.url");
		}
	}

	@Test
	void chooserConfigurationListsLanguagesAndCountries() throws Exception {
		// configure returns the chooser configuration as an XML string, checked here only for one
		// language and one country element.
		String xml = service.configure("App");
		assertTrue(xml.contains("<language code=\"de\""));
		assertTrue(xml.contains("<country code=\"AT\""));
	}
}
