/*
 * Reads the code system's health portal configuration and checks each module resource in HOSTED
 * against it. The test fails on the first module that has no module configuration or whose
 * configuration is disabled, and the failure message gives that module's name.
 */
package com.lanbelor.healthportal.application;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.application.healthportal.SpiritHealthPortalConfig;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.susi.COBClassModelGwtModuleClientConfiguration;

import org.junit.jupiter.api.Test;

/**
 * The shipped client configuration of the health portal (SpiritHealthPortal of cs/GwtModuleClientConfiguration.xml)
 * loads, and names each module screen the portal hosts: their module managers register only the modules it enables.
 */
public class HealthPortalClientConfigTest {

	/**
	 * An entry here that has no enabled module configuration under the same name in the portal
	 * configuration fails the test.
	 */
	public static final ModuleResource[] HOSTED = { ModuleResource.MODULE_START_PAGE, ModuleResource.MODULE_PATIENT_SEARCH,
			ModuleResource.MODULE_PATIENT_DETAIL, ModuleResource.MODULE_PATIENT_REGISTRATION, ModuleResource.MODULE_PATIENT_MERGE,
			ModuleResource.MODULE_TREATMENT_RELATIONSHIP_SERVICE, ModuleResource.MODULE_CONSENT_MANAGEMENT, ModuleResource.MODULE_ONBOARDING,
			ModuleResource.MODULE_SMART_ONBOARDING, ModuleResource.MODULE_DOCUMENT_SEARCH, ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED,
			ModuleResource.MODULE_DOCUMENT_SEARCH_MEDICATIONLIST, ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATION,
			ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATIONLIST, ModuleResource.MODULE_DOCUMENT_SEARCH_FAVORITES,
			ModuleResource.MODULE_DOCUMENT_VIEWER, ModuleResource.MODULE_DOCUMENT_DETAIL, ModuleResource.MODULE_XDS_VIEWER, ModuleResource.MODULE_GPDATA,
			ModuleResource.MODULE_GPDATA_SUMMARY, ModuleResource.MODULE_FITNESS_DASHBOARD, ModuleResource.MODULE_FITNESS_DETAILS,
			ModuleResource.MODULE_EVENTDATA, ModuleResource.MODULE_DSUB_MANAGEMENT, ModuleResource.MODULE_A2R2,
			ModuleResource.MODULE_CARE_PROVIDER_SEARCH, ModuleResource.MODULE_CARE_PROVIDER_LOCATE,
			ModuleResource.MODULE_FORWARD_QUEUE_OVERVIEW, ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW, ModuleResource.MODULE_USER_PROFILE };

	@Test
	void theConfigurationNamesEveryHostedModule() throws Exception {
		// The class model is initialised before the code system is read, so the items it builds
		// are the typed configuration classes that the instance check below expects.
		COBClassModelGwtModuleClientConfiguration.init();
		SpiritCodeSystem cs = new CSAccess<SpiritCodeSystem>("GwtModuleClientConfiguration", null).cs();
		// assertInstanceOf checks the item's type and returns it cast. A missing item (null) or an
		// item of any other class fails here, before the module loop runs.
		SpiritHealthPortalConfig portal = assertInstanceOf(SpiritHealthPortalConfig.class, cs.getCI("SpiritHealthPortal"));
		for (ModuleResource module : HOSTED) {
			// The lookup uses the resource's name, the same string that serves as the message of
			// both assertions below.
			SpiritGwtApplicationModuleConfig config = portal.getModuleConfig(module.getName());
			assertNotNull(config, module.getName());
			// A configuration that is present but disabled also fails the test.
			assertTrue(config.isEnabled(), module.getName());
		}
	}
}
