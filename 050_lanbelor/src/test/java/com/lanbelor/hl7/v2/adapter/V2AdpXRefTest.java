package com.lanbelor.hl7.v2.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7.v2.adapter.service.V2AdpService;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.standin.V3ManagerStandIn;
import com.lanbelor.translog.log.msg.STLSysOut;

import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped V2AdpXRef configuration with the PIX/PDQ v3 manager stand-in: the source-domain
 * patient id of an ADT message is replaced by its target-domain id before the patient is fed to PIX.
 */
class V2AdpXRefTest {

	@TempDir
	static Path dir;

	private static V3ManagerStandIn manager;
	private static V2AdpTestHost adapter;

	@BeforeAll
	static void start() throws Exception {
		manager = new V3ManagerStandIn(0);
		adapter = new V2AdpTestHost(dir, "V2AdpXRef", 2578, "http://localhost:8095/pixpdq", manager.url());
	}

	@AfterAll
	static void stop() throws Exception {
		if (adapter != null) adapter.close();
		if (manager != null) manager.close();
	}

	private static String adt(String pid3) {
		return "MSH|^~\\&|KIS|HOSP|V2ADP|HUB|20250101120000||ADT^A01^ADT_A01|MSG" + pid3.hashCode() + "|P|2.5\r"
				+ "EVN|A01|20250101120000\r"
				+ "PID|1||" + pid3 + "||Muster^Max||19700101|M\r"
				+ "PV1|1|I|STATION1\r";
	}

	private static boolean pixKnows(String id) throws Exception {
		V2AdpService service = null;
		for (COB c : ((COB) adapter.host.services().get(0)).getChilds()) if (c instanceof V2AdpService) service = (V2AdpService) c;
		return service.pixClientResourceNN().queryForIdentfiers(new PatIdImpl(id, "1.2.3.4", "ISO"), null, new STLSysOut(), null).patientExists();
	}

	@Test
	void sourceIdIsReplacedByTheTargetDomainIdOfPix() throws Exception {
		// the PIX manager links the source id 900 (KIS) with the target id 4800 (HOSP)
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(manager.url()));
		feed.recordAddedSend(new RecordAddedMapper().map_v2v3(adapter.ctx.getPipeParser().parse(
				adt("900^^^KIS&1.2.3.9&ISO^PI~4800^^^HOSP&1.2.3.4&ISO^PI"))));

		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(adt("900^^^KIS&1.2.3.9&ISO^PI")));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertTrue(pixKnows("4800"));
	}

	@Test
	void everySourceIdIsRemovedWhenTheMessageCarriesTwo() throws Exception {
		// the PIX manager links the source ids 910 and 911 (KIS) with the target id 4810 (HOSP)
		PixV3Consumer feed = new PixV3Consumer();
		feed.setEndpoint(new URL(manager.url()));
		feed.recordAddedSend(new RecordAddedMapper().map_v2v3(adapter.ctx.getPipeParser().parse(
				adt("910^^^KIS&1.2.3.9&ISO^PI~911^^^KIS&1.2.3.9&ISO^PI~4810^^^HOSP&1.2.3.4&ISO^PI"))));

		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(
				adt("910^^^KIS&1.2.3.9&ISO^PI~911^^^KIS&1.2.3.9&ISO^PI")));
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertTrue(pixKnows("4810"));
		// only the target id reached the patient feed: no source id is linked with it
		V2AdpService service = null;
		for (COB c : ((COB) adapter.host.services().get(0)).getChilds()) if (c instanceof V2AdpService) service = (V2AdpService) c;
		assertEquals(1, service.pixClientResourceNN().queryForIdentfiers(new PatIdImpl("4810", "1.2.3.4", "ISO"), null, new STLSysOut(), null).getIDs().size());
	}

	@Test
	void patientUnknownToPixIsRefused() throws Exception {
		Message ack = adapter.connection.getInitiator().sendAndReceive(adapter.ctx.getPipeParser().parse(adt("901^^^KIS&1.2.3.9&ISO^PI")));
		assertEquals("AE", new Terser(ack).get("/MSA-1"));
	}
}
