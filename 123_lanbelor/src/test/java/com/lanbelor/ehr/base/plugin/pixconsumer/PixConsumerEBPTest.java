package com.lanbelor.ehr.base.plugin.pixconsumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.pdqconsumer.user.PdqUser;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.hl7.fhir.r4.model.Patient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PIX consumer plugin as the web app runs it: found by its PluginCfg.xml, configured by its PixConsumerEBP
 * elements of the EhrBase configuration (the shipped one with the test's elements in its place: identifier links
 * of the PIX V3 client, a FHIR PIXm variant for one organisation pointing at the FHIR stand-in on this machine),
 * called through its plugin interfaces.
 */
class PixConsumerEBPTest {

	private static EhrApplication app;
	private static FhirServerStandIn fhir;
	private static EhrBaseTestCfg cfg;

	private static final String DOMAINS = "<Domain key=\"localWorkingDomain\" domain=\"1.2.3.4.1\" nameSpace=\"HOSP\" domainType=\"ISO\" patientIDType=\"PI\" display=\"Hospital\"/>"
			+ "<Domain key=\"localXdsDomain\" domain=\"1.2.3.4.2\" nameSpace=\"XDS\" domainType=\"ISO\" patientIDType=\"XDS\" display=\"Affinity domain\"/>"
			+ "<Domains key=\"domainsNotUsedForPixQ\"><Domain key=\"region\" domain=\"1.2.3.4.3\"/></Domains>";

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		fhir = cfg.start(new FhirServerStandIn(FhirContext.forR4()).start(0, "/fhir"));
		app = cfg.plugin("<PixConsumerEBP key=\"PixConsumerEBP\" protocol=\"SOAP\"><EhrDomains key=\"EhrDomains\">" + DOMAINS
						+ "<Domains key=\"selectedReturnDomains\"><Domain key=\"pi\" domain=\"1.2.3.4.1\"/><Domain key=\"xds\" domain=\"1.2.3.4.2\"/></Domains>"
						+ "</EhrDomains><PixV3Client key=\"pix\">"
						+ "<Resource key=\"link1\" ids=\"P-1^^^&amp;1.2.3.4.1&amp;ISO|X-1^^^&amp;1.2.3.4.2&amp;ISO|R-1^^^&amp;1.2.3.4.3&amp;ISO\"/>"
						+ "</PixV3Client></PixConsumerEBP>")
				.plugin("<PixConsumerEBP key=\"PixConsumerEBP.1.2.3.fhir\" protocol=\"FHIR\"><EhrDomains key=\"EhrDomains\">" + DOMAINS
						+ "<Domains key=\"selectedReturnDomains\"><Domain key=\"xds\" domain=\"urn:oid:1.2.3.4.2\"/></Domains>"
						+ "</EhrDomains><PixV3Client key=\"pix\"/>"
						+ "<FhirClient key=\"fhir\"><WSE key=\"fhirServer\" url=\"" + fhir.url() + "\"/></FhirClient>"
						+ "</PixConsumerEBP>").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	private static PixConsumerEBP plugin(String id, String organisation) throws Exception {
		EhrSessionBase session = new EhrPlainSession(id);
		app.addEhrSession(session);
		session.setUsr(new PdqUser(organisation));
		return (PixConsumerEBP) session.getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME);
	}

	private static ArrayList<EhrPIDClientDto> pids(String... idAndDomain) {
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		for (int i = 0; i < idAndDomain.length; i += 2) {
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(idAndDomain[i]);
			if (idAndDomain[i + 1] != null) {
				EhrDomainClientDto domain = new EhrDomainClientDto();
				domain.setAuthUniversalID(idAndDomain[i + 1]);
				pid.setDomain(domain);
			}
			pids.add(pid);
		}
		return pids;
	}

	private static TreeSet<String> ids(List<EhrPIDClientDto> pids) {
		TreeSet<String> ids = new TreeSet<String>();
		pids.forEach(p -> ids.add(p.getPatientID() + "@" + p.getDomain().getAuthUniversalID()));
		return ids;
	}

	private static Map<String, TreeSet<String>> byDomain(HashMap<String, ArrayList<EhrPIDClientDto>> map) {
		Map<String, TreeSet<String>> out = new TreeMap<String, TreeSet<String>>();
		map.forEach((domain, pids) -> out.put(domain, ids(pids)));
		return out;
	}

	@Test
	void queryPatientIdsAnswersTheIdsThePixManagerLinksInTheReturnDomains() throws Exception {
		List<EhrPIDClientDto> rsp = plugin("pix-s1", "1.2.3.org").queryPatientIds(new EhrPatIdReq(pids("P-1", "1.2.3.4.1")), new STLSoapSysOut()).getResponseData();

		// the regional id is linked too, but its domain is no return domain
		assertEquals(new TreeSet<String>(List.of("P-1@1.2.3.4.1", "X-1@1.2.3.4.2")), ids(rsp));
	}

	@Test
	void findXdsPatIdsQueriesPixOnlyWhenNoIdOfTheDomainIsGiven() throws Exception {
		PixConsumerEBP plugin = plugin("pix-s2", "1.2.3.org");
		// as the XDS consumer asks: the XDS domain of its consumer alone
		Domains xds = new DomainsImpl();
		xds.addDomain(EhrBaseCodeSystemTool.getDomain("1.2.3.4.2"));

		// an id of the XDS domain is given: it is the answer, no PIX query is made
		HashMap<String, ArrayList<EhrPIDClientDto>> given = plugin.findXdsPatIDs(new EhrIntPixReq(pids("P-1", "1.2.3.4.1", "X-given", "1.2.3.4.2"), xds, false), new STLSoapSysOut()).getMapXdsPids();
		// only the local id is given: the PIX query answers, sorted out to the XDS domain
		HashMap<String, ArrayList<EhrPIDClientDto>> queried = plugin.findXdsPatIDs(new EhrIntPixReq(pids("R-1", "1.2.3.4.3", "P-1", "1.2.3.4.1"), xds, false), new STLSoapSysOut()).getMapXdsPids();

		assertEquals(Map.of("1.2.3.4.2", new TreeSet<String>(List.of("X-given@1.2.3.4.2"))), byDomain(given));
		assertEquals(Map.of("1.2.3.4.2", new TreeSet<String>(List.of("X-1@1.2.3.4.2"))), byDomain(queried));
	}

	@Test
	void fhirProtocolOfTheOrganisationAsksThePixmServer() throws Exception {
		Patient p = new Patient();
		p.addIdentifier().setSystem("urn:oid:1.2.3.4.1").setValue("F-1");
		p.addIdentifier().setSystem("urn:oid:1.2.3.4.2").setValue("FX-1");
		fhir.create(p);

		List<EhrPIDClientDto> rsp = plugin("pix-s3", "1.2.3.fhir").queryPatientIds(new EhrPatIdReq(pids("F-1", "1.2.3.4.1")), new STLSoapSysOut()).getResponseData();

		// the server answers the id of the target system; the query id is added as it is not among them
		assertEquals(new TreeSet<String>(List.of("F-1@1.2.3.4.1", "FX-1@1.2.3.4.2")), ids(rsp));
		// the organisation's configuration is its own: another organisation's user still asks the PIX V3 client
		assertEquals(new TreeSet<String>(List.of("P-1@1.2.3.4.1", "X-1@1.2.3.4.2")),
				ids(plugin("pix-s3b", "1.2.3.org").queryPatientIds(new EhrPatIdReq(pids("P-1", "1.2.3.4.1")), new STLSoapSysOut()).getResponseData()));
	}

	@Test
	void idsWithoutDomainOrOnlyOfDomainsNotUsedForPixFail() throws Exception {
		PixConsumerEBP plugin = plugin("pix-s4", "1.2.3.org");

		assertThrows(EhrException.class, () -> plugin.queryPatientIds(new EhrPatIdReq(pids("P-1", null)), new STLSoapSysOut()));
		assertThrows(EhrException.class, () -> plugin.queryPatientIds(new EhrPatIdReq(pids("R-1", "1.2.3.4.3")), new STLSoapSysOut()));
	}
}
