package com.lanbelor.ehr.base.plugin.trsclient;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestApp;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.trsclient.data.TreatmentData;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientAddContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientDelegateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientInvalidateContactRq;
import com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientListContactsRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.trs.TrsHost;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.ws.Endpoint;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The TRS client plugin as the web app runs it (found by its PluginCfg.xml, configured by its
 * TrsClientEBP element of the EhrBase configuration), calling the TRS service (069, shipped
 * configuration) with the assertion of the session's user.
 */
class TrsClientEBPTest {

	private static final String ORG = "urn:oid:1.2.40.0.34.3.1.97";

	@TempDir
	static Path dir;

	private static EhrApplication app;
	private static Endpoint gdaIndex;
	private static TrsHost trs;
	private static byte[] shipped;

	private final String pid = "T" + UUID.randomUUID().toString().substring(0, 8);

	@BeforeAll
	static void start() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), port);
		trs = new TrsHost(dir, "http://127.0.0.1:" + port + "/gdaiws");
		app = EhrBaseTestApp.start();
		try (InputStream in = EhrApplication.class.getResourceAsStream("/cs/EhrBase.xml")) {
			shipped = in.readAllBytes();
		}
		deploy(config(false));
	}

	/**
	 * The shipped configuration with the plugin's element in place of the shipped one: the TRS service of the test, its
	 * treatment types (ambulant valid for an hour), the mock when useMock.
	 */
	private static byte[] config(boolean useMock) {
		return new String(shipped, StandardCharsets.UTF_8).replaceAll("(?s)<TrsClientEBP key=\"TrsClientEBP\".*?</TrsClientEBP>", "").replace("</EhrBaseService>",
				"<TrsClientEBP key=\"TrsClientEBP\" checkValidityTime=\"true\" useMock=\"" + useMock + "\"><WSE key=\"trsEndpoint\" url=\"" + trs.url() + "\"/>"
						+ "<EhrDomains key=\"EhrDomains\"><Domain key=\"regionalDomain\" domain=\"1.2.3.4.5.6\" domainType=\"ISO\" patientIDType=\"LG_ID\"/></EhrDomains>"
						+ "<Domain key=\"communityDomain\" domain=\"1.2.3.4.5.6\"/><TreatmentTypes key=\"TreatmentTypes\">"
						+ "<TreatmentType key=\"treatmentTypeAdmission\" value=\"K101\" validityTimeInMillis=\"86400000\"/>"
						+ "<TreatmentType key=\"treatmentTypeAmbulant\" value=\"K102\" validityTimeInMillis=\"3600000\"/>"
						+ "<TreatmentType key=\"treatmentTypeDischarge\" value=\"K103\" validityTimeInMillis=\"86400000\"/>"
						+ "<TreatmentType key=\"treatmentTypeDelegation\" value=\"K104\" validityTimeInMillis=\"86400000\"/>"
						+ "</TreatmentTypes></TrsClientEBP></EhrBaseService>").getBytes(StandardCharsets.UTF_8);
	}

	@AfterAll
	static void stop() throws Exception {
		if (shipped != null)
			deploy(shipped);
		trs.close();
		gdaIndex.stop();
	}

	private static void deploy(byte[] cfg) throws Exception {
		File file = Files.createTempFile(dir, "EhrBase", ".xml").toFile();
		Files.write(file.toPath(), cfg);
		CSAccess.deploy("EhrBase", file, null);
		app.reloadApplCfgs(new STLSoapSysOut());
	}

	/**
	 * The plugin of a session whose user holds the assertion of the organisation for the patient.
	 */
	private TrsClientEBPAccess plugin(String org) throws Exception {
		Element assertion = TrsHost.assertion(org, cx(), null);
		EhrSessionBase session = new EhrPlainSession("trs-" + UUID.randomUUID());
		app.addEhrSession(session);
		session.setUsr(new PdqUser(org) {
			@Override
			public Element[] getAssertionsForWSE(WSE wse, STLSoap log) {
				return new Element[] {assertion};
			}
		});
		return (TrsClientEBPAccess) session.getPluginAccess(TrsClientEBPCreator.PLUGIN_NAME);
	}

	private String cx() {
		return pid + "^^^&1.2.3.4.5.6&ISO";
	}

	private EhrPatientClientDto patient() {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID("1.2.3.4.5.6");
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto id = new EhrPIDClientDto();
		id.setPatientID(pid);
		id.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setPid(new ArrayList<EhrPIDClientDto>(List.of(id)));
		return patient;
	}

	@Test
	void addsContactsAndListsThemWithTheirValidity() throws Exception {
		TrsClientEBPAccess access = plugin(ORG);
		String ambulant = access.addContactAmbulant(new TrsClientAddContactRq(null, new DateTime().minusHours(2).toDate(), patient()), null).getContactID();
		String admission = access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), patient()), null).getContactID();

		List<TreatmentData> all = access.listContactsGdaAll(new TrsClientListContactsRq(patient(), -1), null).getContacts();
		assertEquals(2, all.size());
		TreatmentData first = all.stream().filter(t -> t.getID().equals(ambulant)).findFirst().get();
		assertEquals("K102", first.getType());
		assertTrue(first.isExpired(), "the ambulant contact is valid for an hour");
		assertEquals(2, access.listContacts(new TrsClientListContactsRq(patient(), -1), null).getContacts().size());
		TreatmentData last = access.getLastActiveContact(new com.lanbelor.ehr.base.plugin.trsclient.request.TrsClientGetLastActiveContactRq(patient(), -1), null).getTRContact();
		assertEquals(admission, last.getID());
		assertFalse(last.isExpired());
	}

	@Test
	void delegatesAndInvalidatesContacts() throws Exception {
		TrsClientEBPAccess access = plugin(ORG);
		String id = access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), patient()), null).getContactID();

		String delegated = access.delegateContact(new TrsClientDelegateContactRq(cx(), ORG, "4711"), null).getTrID();
		assertEquals("urn:oid:4711", plugin("urn:oid:4711").listContactsGdaAll(new TrsClientListContactsRq(patient(), -1), null).getContacts().get(0).getProviderOid());
		assertNotEquals(id, delegated);

		access.invalidateContact(new TrsClientInvalidateContactRq(id), null);
		assertEquals(TreatmentData.STATUS_INVALIDATED, access.listContactsGdaAll(new TrsClientListContactsRq(patient(), -1), null).getContacts().stream()
				.filter(t -> t.getID().equals(id)).findFirst().get().getStatus());
		assertThrows(EhrException.class, () -> access.invalidateContact(new TrsClientInvalidateContactRq(""), null));
	}

	@Test
	void answersFromTheMockWhenConfigured() throws Exception {
		deploy(config(true));
		try {
			EhrPatientClientDto known = patient();
			known.getPid().get(0).setPatientID("1");
			known.getPid().get(0).setFlagLocalPI();
			TrsClientEBPAccess access = plugin(ORG);
			assertFalse(access.listContacts(new TrsClientListContactsRq(known, -1), null).getContacts().isEmpty());

			EhrPatientClientDto other = patient();
			other.getPid().get(0).setFlagLocalPI();
			String id = access.addContactAdmission(new TrsClientAddContactRq(null, new Date(), other), null).getContactID();
			assertEquals(id, access.listContacts(new TrsClientListContactsRq(other, -1), null).getContacts().get(0).getID());
			assertTrue(trs.client(ORG, cx()).listContacts(cx()).isEmpty(), "the mock does not call the TRS");
		} finally {
			deploy(config(false));
		}
	}
}
