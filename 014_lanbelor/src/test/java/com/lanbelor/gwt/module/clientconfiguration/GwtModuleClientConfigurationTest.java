/*
 * Checks that the GWT module client configuration, loaded once into a shared code system, comes
 * back as typed configuration objects. The application item is read with its log level, start
 * module, flags, footer entries and modules, including the entry that wins once a login user id is
 * set. The init item is read with its identity providers, and only the enabled ones are kept. One
 * test builds a document search configuration in memory. The last test calls the generic attribute
 * and child lookups directly, showing how the resolver scope, the mandatory flag and the default
 * choose between a value, null, the default and an exception.
 */
package com.lanbelor.gwt.module.clientconfiguration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.module.clientconfiguration.application.applicationcockpit.SpiritApplicationCockpitConfig;
import com.lanbelor.gwt.module.clientconfiguration.application.general.ApplicationHyperlink;
import com.lanbelor.gwt.module.clientconfiguration.base.IdentityProviderEntry;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationInitConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.gwt.module.clientconfiguration.module.home.HomeModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.licensing.LicenseCreationModuleConfig;
import com.lanbelor.gwt.module.susi.COBClassModelGwtModuleClientConfiguration;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads the shipped client configuration (cs/GwtModuleClientConfiguration.xml) through the class
 * registry and the code-system configuration access.
 */
class GwtModuleClientConfigurationTest {

	/**
	 * Set once in load and only read by the tests, except that the first test sets a login user id
	 * on the application item and clears it again.
	 */
	private static SpiritCodeSystem cs;

	@BeforeAll
	static void load() throws CodeSystemException {
		// Runs before the code system is opened, so whatever it registers is in place when the
		// configuration is read.
		COBClassModelGwtModuleClientConfiguration.init();
		// Opens the configuration code system by its name and keeps its access object for all
		// tests.
		cs = new CSAccess<SpiritCodeSystem>("GwtModuleClientConfiguration", null).cs();
	}

	@Test
	void applicationConfigAndItsModules() throws Exception {
		// The cast only holds if the item is built as the typed cockpit class; otherwise the test
		// fails with a ClassCastException.
		SpiritApplicationCockpitConfig app = (SpiritApplicationCockpitConfig) cs.getCI("ApplicationCockpit");
		assertEquals("INFO", app.getLogLevelName());
		assertEquals("ModuleHome", app.getStartModule());
		assertFalse(app.isEnableBreadCrumbs());
		// No value is configured here, so true comes from the getter's default.
		assertTrue(app.isEnablePoweredBy(), "default when not configured");
		List<?> footer = app.getApplicationFooter().getApplicationEntries();
		// Disabled footer entries are dropped, so exactly one entry is expected.
		assertEquals(1, footer.size(), "only the enabled footer entries");
		assertInstanceOf(ApplicationHyperlink.class, footer.get(0));

		SpiritGwtApplicationModuleConfig home = app.getModuleConfig("ModuleHome");
		assertInstanceOf(HomeModuleConfig.class, home);
		assertTrue(home.isMainModul());
		// A disabled module gives null, not a configuration object.
		assertNull(app.getModuleConfig("ModuleDashboard"), "a disabled module is left out");
		// With a login user id set, the user's own module entry is found first, and that entry
		// marks ModuleHome hidden.
		app.setLoginUserId("admin");
		assertTrue(app.getModuleConfig("ModuleHome").isHidden(), "the user's own configuration comes first");
		// Cleared because the application item is shared and is read again in valueLookupRules.
		app.setLoginUserId(null);

		LicenseCreationModuleConfig licensing = (LicenseCreationModuleConfig) app.getModuleConfig("ModuleLicenseCreation");
		assertEquals("Local Issuer", licensing.getIssuerName());
		assertEquals("office@issuer.example", licensing.getIssuerEmail());
	}

	@Test
	void initConfigKeepsOnlyEnabledIdentityProviders() throws Exception {
		SpiritGwtApplicationInitConfig init = (SpiritGwtApplicationInitConfig) cs.getCI("ApplicationCockpitInit");
		assertEquals("http://localhost:8080/idp", init.getIdpUrl());
		// Compared as a number (60000), not as text.
		assertEquals(60000, init.getSessionValidationInterval());
		List<IdentityProviderEntry> idps = init.getIdentityProviders();
		assertEquals(1, idps.size());
		assertEquals("http://localhost:8080/idp/login", idps.get(0).getLoginUrl());
		assertArrayEquals(new String[] {"http://localhost:8080", "urn:spirit:cockpit"}, idps.get(0).getAudienceRestrictions());
	}

	@Test
	void documentSearchFindsItsBppcSubmitByName() throws Exception {
		// Built in memory without the code system: addChild stores the child, and getBppcSubmit
		// finds it by its name attribute.
		DocumentSearchModuleConfig search = new DocumentSearchModuleConfig();
		BppcSubmit bppc = new BppcSubmit();
		bppc.setAttribute("name", "optIn");
		search.addChild(bppc);
		assertEquals(bppc, search.getBppcSubmit("optIn"));
	}

	@Test
	void valueLookupRules() throws CodeSystemException {
		// getCINotNull fetches ModuleHome, a child of the application item.
		COB home = (COB) ((COB) cs.getCI("ApplicationCockpit")).getCINotNull("ModuleHome");
		// With COB_AND_PARENTS, the lookup climbs from ModuleHome, which has no logLevel of its
		// own, to the application item, which has INFO. The next line shows that COB_ONLY stops at
		// ModuleHome and gives null.
		assertEquals("INFO", new AttrCfgStr("logLevel", COB.class, COBCfgValueResolver.COB_AND_PARENTS, null, false, "").value(home));
		assertNull(new AttrCfgStr("logLevel", COB.class, COBCfgValueResolver.COB_ONLY, null, false, "").value(home));
		// The fifth argument set to true makes a missing attribute throw a CodeSystemException
		// instead of returning the default.
		assertThrows(CodeSystemException.class,
				() -> new AttrCfgStr("missing", COB.class, COBCfgValueResolver.COB_ONLY, null, true, "").value(home));
		// The attribute exists but is not read as an int, so even a non-mandatory lookup throws
		// rather than returning the default 0.
		assertThrows(CodeSystemException.class,
				() -> new AttrCfgInt("key", COB.class, COBCfgValueResolver.COB_ONLY, 0, false, "").value(home));

		COB app = (COB) cs.getCI("ApplicationCockpit");
		// A fresh item serves as the default, so the test can check that the very same object
		// comes back.
		CodeItem fallback = new COB();
		// The indexed filter picks the child named ApplicationFooter, and its key confirms that
		// this child was found.
		assertEquals("ApplicationFooter", new COBCfg<CodeItem>(new COBIteratorFilterIndexed("ApplicationFooter"), COB.class,
				COBCfgValueResolver.COB_ONLY, CodeItem.class, null, true, "").value(app).getKey());
		// No child matches "none" and the lookup is not mandatory, so the default is returned.
		assertEquals(fallback, new COBCfg<CodeItem>(new COBIteratorFilterIndexed("none"), COB.class,
				COBCfgValueResolver.COB_ONLY, CodeItem.class, fallback, false, "").value(app));
		// The same missing child with the mandatory flag set throws instead.
		assertThrows(CodeSystemException.class, () -> new COBCfg<CodeItem>(new COBIteratorFilterIndexed("none"), COB.class,
				COBCfgValueResolver.COB_ONLY, CodeItem.class, null, true, "").value(app));
	}
}
