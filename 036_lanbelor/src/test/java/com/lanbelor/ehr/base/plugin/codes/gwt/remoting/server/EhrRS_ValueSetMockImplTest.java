package com.lanbelor.ehr.base.plugin.codes.gwt.remoting.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.ehr.base.test.StsKeyStore;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The value-set RPC servlet answers from the code-system files without a plugin session, the facility mapping through
 * the code service plugin of the user's session; a failed lookup gives an empty answer.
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

	/**
	 * The facility mapping (FacilityGDAIMapping of cs/general.xml) as the portals ask it of the service web.xml maps: every
	 * organisation for an empty key, for "cmove" those holding that item but the user's log-in organisation.
	 */
	@Test
	void facilityMappingIsAnsweredForTheUsersLogInOrganisation() throws Exception {
		StsKeyStore.ensure();
		WebAppTestServer app = WebAppTestServer.start();
		EhrRS_ValueSet hospital = app.service(WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor"), EhrRS_ValueSet.class);
		EhrRS_ValueSet musterstadt = app.service(WebAppLogIn.client(app, "JaneDoe", "Jane Doe", "Doctor", "urn:oid:1.2.3.9"), EhrRS_ValueSet.class);

		assertEquals(List.of("1.2.40.0.34.99.150.2", "1.2.3.4.99", "1.2.3.4.1", "1.2.3.4.5.6", "1.2.3.9"), keys(hospital.getSchemeSet(facilities(""))));
		List<CodeObject> recipients = hospital.getSchemeSet(facilities("cmove")).getSchemeSet().get(0).getChilds();
		assertEquals(List.of("1.2.3.9"), recipients.stream().map(CodeObject::getKey).toList());
		assertEquals("KHM_PACS", ((CodeObject) recipients.get(0).getCI("cmove")).getAttrVal("aet"));
		assertEquals(List.of(), keys(musterstadt.getSchemeSet(facilities("cmove"))));
	}

	private static SchemeSetRq facilities(String key) {
		return new SchemeSetRq(CSDefinition.FacilityMapping, null, new String[] {key});
	}

	private static List<String> keys(SchemeSetRsp rsp) {
		return rsp.getSchemeSet().get(0).getChilds().stream().map(CodeObject::getKey).toList();
	}
}
