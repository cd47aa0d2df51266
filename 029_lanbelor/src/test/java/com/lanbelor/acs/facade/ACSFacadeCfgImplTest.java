/*
 * Forces ACSFacadeCfgImpl to load and initialize, then checks that COBClassModel maps
 * SpiritACSFacade to ACSFacade and also holds the sub-models it builds on.
 */
package com.lanbelor.acs.facade;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v3.xpid.service.V3XPIDService;

import org.junit.jupiter.api.Test;

/**
 * Loading the ACS facade configuration class registers the facade and the sub-models it builds on.
 */
class ACSFacadeCfgImplTest {

	@Test
	void loadingRegistersTheFacadeAndTheSubModels() throws Exception {
		// Class.forName with initialize set to true runs the class's static initializers.
		Class.forName(ACSFacadeCfgImpl.class.getName(), true, getClass().getClassLoader());
		assertEquals(ACSFacade.class, COBClassModel.instance().get("SpiritACSFacade").cls());
		assertEquals(V3XPIDService.class, COBClassModel.instance().get("V3XPIDService").cls(), "HL7 v3 XPID model");
		assertNotNull(COBClassModel.instance().get("WSE"), "SOAP model");
		assertNotNull(COBClassModel.instance().get("Communities"), "XDS model");
	}
}
