package com.lanbelor.ehr.base.plugin.codes.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import org.junit.jupiter.api.Test;

/**
 * The value-set RPC servlet answers from the code-system files without a plugin session; a failed
 * lookup gives an empty answer.
 */
class EhrRS_ValueSetMockImplTest {

	@Test
	void schemeSetAndCodeSetAnswerTheCodesOfTheData() throws Exception {
		EhrRS_ValueSetMockImpl service = new EhrRS_ValueSetMockImpl();

		SchemeSet formats = service.getSchemeSet(new SchemeSetRq(CSDefinition.XdsCodes,
				new SchemeSetDefinition[] {SchemeSetDefinition.FormatCodes})).getSchemeSet().get(0);
		SchemeSet lab = service.getCodeSet(new CodeSetRq(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes, "lab", 5, null, null, null))
				.getSchemeSet();

		assertEquals("CDA Laboratory Report", formats.getCodeNN("urn:ihe:lab:xd-lab:2008").getDisplay());
		assertEquals("urn:ihe:lab:xd-lab:2008", lab.iteratorCodes().next().getKey());
		assertEquals(0, service.getSchemeSet(new SchemeSetRq(CSDefinition.XdsCodes, null, new String[] {"NoSuchSet"})).getSchemeSet().size());
		assertNull(service.getCodeSet(new CodeSetRq(CSDefinition.HPDCodes, SchemeSetDefinition.Users, null, 5, null, null, null)).getSchemeSet());
	}
}
