package com.lanbelor.trs.v2;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.dto.trs.access.TRSDBCheckLastContactAccess;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.valueset.model.impl.COBClassModelValueSet;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.db.DtoConnect;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Test support: the TRS HL7 v2 server (TRSV2Main's V2Server with a TRSV2Service) started in the susi
 * stand-in host on a free MLLP port, its contacts in the local PostgreSQL database (dtosbase); each
 * host has its own patient, provider and case, and the handlers of its transaction are given.
 */
public class TrsV2Host implements AutoCloseable {

	public static final String LOCAL_DOMAIN = "1.2.3.4.5.6";
	public static final String ELGA_DOMAIN = "1.2.40.0.34.99.1";

	public final String pid = "P" + UUID.randomUUID().toString().substring(0, 8) + "^^^&" + LOCAL_DOMAIN + "&ISO";
	public final String elgaPid = "E" + UUID.randomUUID().toString().substring(0, 8) + "^^^&" + ELGA_DOMAIN + "&ISO";
	public final String provider = "prov-" + UUID.randomUUID().toString().substring(0, 8);
	public final String caseId = "C" + UUID.randomUUID().toString().substring(0, 8);
	public final long date = (System.currentTimeMillis() / 1000) * 1000;
	/** The type of the received and inserted contacts. */
	public int contactType = 1;

	private SusiMain<V2Server> host = null;
	private int port;
	private final HapiContext context = new DefaultHapiContext();

	/**
	 * The value resolvers of the contact handlers: provider (MSH-4) and case (PV1-19) from the
	 * message, the others fixed for this host.
	 */
	public String resolvers() {
		return "<V2ValueResolver key='providerID' path='/MSH-4-1'/><V2ValueResolver key='caseID' path='/.PV1-19-1'/>"
				+ "<ValueResolver key='patientID' value='" + pid.replace("&", "&amp;") + "'/><ValueResolver key='contactDate' value='" + date + "'/>"
				+ "<ValueResolver key='contactType' value='" + contactType + "'/><ValueResolver key='identMethod' value='1'/><ValueResolver key='priFlag' value='1'/>";
	}

	/**
	 * A handler of the transaction with the contact resolvers.
	 */
	public String handler(String key, Class<?> cls, String attributes, String children) {
		return "<Handler key='" + key + "' executionClass='" + cls.getName() + "' " + attributes + ">" + resolvers() + children + "</Handler>";
	}

	/**
	 * Starts the server with the handlers; serviceChildren are further elements of the TRSV2Service.
	 */
	public TrsV2Host start(Path dir, String handlers, String serviceChildren) throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String cfg = "<SusiCfg key='TRSV2' mainCfgDir='011_com/src/main/resources'>"
				+ "<DtoDatasource key='DtoDatasource' usedSpecializer='POSTGRES' connectionPoolSize='1' dumpSQL='false'>"
				+ "<DBDatasource key='DtosBaseDB' datasource='java:/DtosBaseDS' databaseName='dtosbase'/>"
				+ "<InitDtoGroup key='TRS' checkTables='false' initClientDTOs='false'/></DtoDatasource>"
				+ "<SchemeSet key='contactTypes'><IntCode key='1' value='K101'/><IntCode key='3' value='K103'/><IntCode key='null' intValue='0' value='none'/></SchemeSet>"
				+ "<SchemeSet key='identityMethods'><IntCode key='1' value='PIM103'/></SchemeSet>"
				+ "<V2Server key='TRSV2' port='" + port + "' logLevel='DEBUG'>"
				+ "<TRSV2Service key='TRSV2Service' contactTypeSchemeSet='contactTypes' identityMethodSchemeSet='identityMethods'>"
				+ "<Domains key='trustedDomains'><Domain key='local' domain='" + LOCAL_DOMAIN + "'/></Domains>"
				+ "<Domains key='insertableDomains'><Domain key='elga' domain='" + ELGA_DOMAIN + "'/></Domains>"
				+ "<PixV3Client key='pix'><Resource key='link' ids='" + (pid + "|" + elgaPid).replace("&", "&amp;") + "'/></PixV3Client>"
				+ serviceChildren + "<TRSV2Transaction key='contact'>" + handlers + "</TRSV2Transaction>"
				+ "</TRSV2Service></V2Server></SusiCfg>";
		Path file = dir.resolve("TRSV2.xml");
		Files.writeString(file, cfg);
		COBClassModelHL7V2TRS.init();
		COBClassModelValueSet.init();
		COBClassModelSecurity.init();
		host = new SusiMain<V2Server>(new String[] {file.toString()}, V2Server.class, "TRSV2");
		host.start();
		return this;
	}

	/**
	 * An ADT message of the host's provider and case ("ADT^A01" style type and trigger); pv1_2 is PV1-2.
	 */
	public String adt(String type, String trigger, String pv1_2, String caseId) {
		return "MSH|^~\\&|HIS|" + provider + "|TRS|ELGA|20250101120000||" + type + "^" + trigger + "|M" + UUID.randomUUID().toString().substring(0, 8) + "|P|2.5\r"
				+ "EVN|" + trigger + "|20250101120000\r"
				+ "PID|1||" + pid + "||Doe^John\r"
				+ "PV1|1|" + pv1_2 + "|||||||||||||||||" + caseId + "\r";
	}

	/**
	 * Sends the message over MLLP; answers the acknowledgement code (MSA-1).
	 */
	public String send(String er7) throws Exception {
		context.setValidationContext(ValidationContextFactory.noValidation());
		Message rq = context.getPipeParser().parse(er7);
		Connection c = context.newClient("localhost", port, false);
		try {
			Message rsp = c.getInitiator().sendAndReceive(rq);
			return new Terser(rsp).get("/MSA-1");
		} finally {
			c.close();
		}
	}

	public List<TRSDto> contacts() throws Exception {
		return new TRSDBCheckLastContactAccess(new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl())).getContactListForPatient(pid, null, null, null);
	}

	/**
	 * Stores a contact of the host's patient and provider at its date (state ACTIVE).
	 */
	public TRSDto insert(String caseId, String forwardId) throws Exception {
		TRSDto dto = new TRSDto();
		dto.setPk(UUID.randomUUID().toString());
		dto.setProviderID(provider);
		dto.setPatientID(pid);
		dto.setDate(new Date(date));
		dto.setContactType(contactType);
		dto.setIdentificationMethod(1);
		dto.setCaseID(caseId);
		dto.setState(TRSDBAccess.STATE_ACTIVE.intValue());
		if (forwardId != null) {
			dto.setForwardID(forwardId);
			dto.setForwardDate(new Date());
			dto.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
		}
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			c.insert(dto, new TRSDtoHandle());
		} finally {
			c.close();
		}
		return dto;
	}

	@Override
	public void close() throws Exception {
		if (host != null) host.stop();
		List<TRSDto> list = contacts();
		if (!list.isEmpty()) {
			DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
			c.open();
			try {
				c.deleteWithPks(new ArrayList<TRSDto>(list), new TRSDtoHandle());
			} finally {
				c.close();
			}
		}
		context.close();
	}
}
