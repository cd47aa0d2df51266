/*
 * Checks duplicate handling end to end. start() points the configuration at the test's PIX/PDQ
 * manager, starts the web app and feeds five patients, so each test reads what the manager derived
 * from those feeds. The test then searches duplicate origins and reads one patient's duplicates
 * and link group. It changes that pair's status and comment and checks which lists the pair moves
 * between. duplicatesOf and ids keep those reads short and independent of answer order.
 */
package com.lanbelor.ehr.base.plugin.duplicatemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperV3;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateOrigin;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.models.DuplicateType;
import com.lanbelor.ehr.base.plugin.clearingmanager.gwt.remoting.server.EhrRS_ClearingManagerImpl;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.test.WebAppLogIn;
import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 082's duplicate jobs as the web app runs them, for a user of its own log-in (095's JWT log-in): the clearing
 * manager's RPC service asks the duplicate management plugin (found by its PluginCfg.xml), which finds the potential
 * duplicates that the HL7 v3 PIX/PDQ stand-in learnt from its feeds through the PDQ consumer plugin and changes their
 * status and comment through the ADT source plugin, as cs/EhrBase.xml configures them (their PIX/PDQ manager the
 * stand-in on a free port).
 */
class DuplicateManagementEBPTest {

	private static EhrBaseTestCfg cfg;
	private static WebAppTestServer app;
	private static V3ManagerStandIn mpi;
	/**
	 * Fixed once at class load, one day either side of that moment, so every record fed in start()
	 * falls inside the searched period.
	 */
	private static final Date yesterday = new Date(System.currentTimeMillis() - 86400000L), tomorrow = new Date(System.currentTimeMillis() + 86400000L);

	@BeforeAll
	static void start() throws Exception {
		cfg = new EhrBaseTestCfg();
		mpi = new V3ManagerStandIn(0);
		// This runs before cfg.webApp() starts the web app.
		cfg.standIn(mpi, "http://localhost:8095/pixpdq", mpi.url());
		app = cfg.webApp();
		// fed as a hospital's and another facility's systems register them: two pairs of one person each, one other patient
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(mpi.url()));
		for (EhrPatientClientDto patient : List.of(patient("H-1", "1.2.3.4.1", "HOSP", "Muster", "Max", "19700101", "M"),
				patient("H-2", "1.2.3.4.1", "HOSP", "Muster", "Max", "19700101", "M"), patient("H-3", "1.2.3.4.1", "HOSP", "Huber", "Anna", "19800202", "F"),
				patient("W-9", "1.2.3.5.1", "WEST", "Huber", "Anna", "19800202", "F"), patient("H-4", "1.2.3.4.1", "HOSP", "Gruber", "Eva", "19900303", "F")))
			feed.recordAddedSend(feed.recordAddedParse(EhrPatientMapperV3.convertEhrPatientClientDto2PRPAMT201301UV02Patient(patient, false), null, null, null));
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
	}

	/**
	 * Builds one patient with a single PID whose domain has the given OID, the given namespace and
	 * type ISO. birth is text in yyyyMMdd form, for example 19700101.
	 */
	private static EhrPatientClientDto patient(String id, String oid, String namespace, String family, String given, String birth, String sex) {
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(oid);
		domain.setAuthNamespaceID(namespace);
		domain.setAuthUniversalIDType("ISO");
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(domain);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.addPid(pid);
		patient.setFamilyName(family);
		patient.setGivenName(given);
		patient.setBirthdate(birth);
		patient.setSex(sex);
		return patient;
	}

	private static List<String> ids(EhrPatientRsp rsp) {
		// Takes each patient's first PID id, sorted so the checks do not depend on the order of
		// the answer.
		return rsp.getResponseData().stream().map(p -> p.getPid().get(0).getPatientID()).sorted().collect(Collectors.toList());
	}

	/**
	 * Asks for LOCAL duplicates of the patient within the test's period. The check for no error
	 * here lets callers go straight to the lists.
	 */
	private static DuplicatesAndLinkgroupRsp duplicatesOf(EhrRS_ClearingManagerImpl service, EhrPatientClientDto patient) throws Exception {
		DuplicatesAndLinkgroupRq rq = new DuplicatesAndLinkgroupRq();
		rq.setPatient(patient);
		rq.setDuplicateType(DuplicateType.LOCAL);
		rq.setStartDate(yesterday);
		rq.setEndDate(tomorrow);
		DuplicatesAndLinkgroupRsp rsp = service.getDuplicatesAndLinkgroup(rq);
		assertFalse(rsp.isError());
		return rsp;
	}

	@Test
	void findsTwoDuplicatePairsAndChangesTheStatusAndCommentOfOne() throws Exception {
		// Every call below goes through the RPC service bound to JaneDoe's session.
		EhrRS_ClearingManagerImpl service = WebAppLogIn.rpc(new EhrRS_ClearingManagerImpl(), WebAppLogIn.session(app, "JaneDoe", "Jane Doe", "Doctor"));
		DuplicateOriginRq rq = new DuplicateOriginRq();
		rq.setDuplicateType(DuplicateType.ALL);
		rq.setStartDate(yesterday);
		rq.setEndDate(tomorrow);

		DuplicateOriginRsp origins = service.getDuplicateOrigins(rq);

		assertFalse(origins.isError());
		// The local origins are the same-domain pair and the remote ones are the cross-domain
		// pair; H-4 is in neither.
		assertEquals(List.of("H-1", "H-2"), ids(origins.getLocalPatientRsp()));
		assertEquals(List.of("H-3", "W-9"), ids(origins.getRemotePatientRsp()));
		EhrPatientClientDto max = origins.getLocalPatientRsp().getResponseData().stream().filter(p -> p.getPid().get(0).getPatientID().equals("H-1")).findFirst().get();
		DuplicatesAndLinkgroupRsp before = duplicatesOf(service, max);
		assertEquals(List.of("H-2"), ids(before.getActiveDuplicates()));
		assertEquals("active", before.getActiveDuplicates().getResponseData().get(0).getDuplicateStatus());
		// Identical demographics give a score of 100.
		assertEquals(100, before.getActiveDuplicates().getResponseData().get(0).getMatchScore());
		assertEquals(List.of(), ids(before.getTerminatedDuplicates()));
		// The link group of H-1 holds only H-1 itself.
		assertEquals(List.of("H-1"), ids(before.getLinkgroup()));

		// H-2 is no duplicate of H-1 after all
		SetDuplicateStatusRq status = new SetDuplicateStatusRq();
		// The status change and the comment change both name H-2, as a LOCAL origin, against H-1
		// as the link group.
		status.getOriginPatients().add(new DuplicateOrigin(before.getActiveDuplicates().getResponseData().get(0), DuplicateType.LOCAL));
		status.setLinkgroupPatient(max);
		status.setDuplicateStatus("TERMINATED");
		assertFalse(service.setDuplicateStatus(status).isError());
		SetDuplicateCommentRq comment = new SetDuplicateCommentRq();
		comment.setOriginPatient(new DuplicateOrigin(before.getActiveDuplicates().getResponseData().get(0), DuplicateType.LOCAL));
		comment.setLinkgroupPatient(max);
		comment.setDuplicateComment("twins");
		assertFalse(service.setDuplicateComment(comment).isError());

		DuplicatesAndLinkgroupRsp after = duplicatesOf(service, max);
		assertEquals(List.of(), ids(after.getActiveDuplicates()));
		// Terminating moves H-2 from the active list to the terminated list, and the comment set
		// after it is kept.
		assertEquals(List.of("H-2"), ids(after.getTerminatedDuplicates()));
		assertEquals("twins", after.getTerminatedDuplicates().getResponseData().get(0).getDuplicateComment());
		// the other pair stays as it was
		rq.setDuplicateStatus("active");
		assertEquals(List.of("H-3", "W-9"), ids(service.getDuplicateOrigins(rq).getRemotePatientRsp()));
		assertEquals(List.of(), ids(service.getDuplicateOrigins(rq).getLocalPatientRsp()));

		// a comment saved empty changes nothing: the change needs a status or a comment
		comment.setDuplicateComment(null);
		// The error comes back in the response rather than as an exception, and the stored comment
		// is still twins.
		assertTrue(service.setDuplicateComment(comment).isError());
		assertEquals("twins", duplicatesOf(service, max).getTerminatedDuplicates().getResponseData().get(0).getDuplicateComment());
	}
}
