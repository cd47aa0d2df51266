/*
 * Checks the contact storno handler on a posted XPID LINK message. The source patient's contacts
 * are cleared from the local TRS database before the test and again in finally, so each run starts
 * and ends without them. Two contacts under the ELGA provider id are inserted, one active and one
 * already invalidated, together with a local contact forwarded to each of them. The handler is
 * configured with the TRS host's url and checkElgaTRSBehaviour. The request carries a SAML
 * assertion with the organisation and resource id attributes. The test expects the active contact
 * to be invalidated and only its forwarded contact to be marked as invalidated by XPID.
 */
package com.lanbelor.hl7.v3.xpid.contact.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.dto.trs.access.TRSDBCheckLastContactAccess;
import com.lanbelor.hl7.v3.xpid.XpidHost;
import com.lanbelor.trs.TrsHost;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.COBClassModelDTO;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The contact storno of an XPID message in the susi stand-in host: the source patient's ELGA
 * forwarded contacts in the local TRS database (PostgreSQL dtosbase), their ELGA status at the TRS
 * service (069, shipped configuration, WS-Trust list and cancel) with the assertion of the XPID request.
 */
class XPIDHandlerStornoContactsTest {

	/**
	 * A PostgreSQL datasource with a pool of one connection, with table checks and client DTO
	 * initialisation turned off.
	 */
	private static final String DTO_DS = "<DtoDatasource key='DtoDatasource' usedSpecializer='POSTGRES' connectionPoolSize='1' dumpSQL='false'>"
			+ "<DBDatasource key='DtosBaseDB' datasource='java:/DtosBaseDS' databaseName='dtosbase'/>"
			+ "<InitDtoGroup key='TRS' checkTables='false' initClientDTOs='false'/></DtoDatasource>";
	/**
	 * Used both as the provider id of the ELGA contacts and as the organisation attribute of the
	 * assertion.
	 */
	private static final String ELGA_GDA = "urn:oid:1.2.40.0.34.3.1.98";

	@TempDir
	Path dir;

	@Test
	void invalidatesTheElgaValidContactsAtTheTrsAndMarksThem() throws Exception {
		TRSDBCheckLastContactAccess db = new TRSDBCheckLastContactAccess(new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl()));
		// Removes contacts left over from an earlier run before inserting new ones.
		delete(db.getContactListForPatient(XpidHost.SRC_PID, null, null, null));
		// Random UUIDs keep these pks from clashing with earlier runs.
		String valid = "F-" + UUID.randomUUID(), invalidInElga = "F-" + UUID.randomUUID();
		// the contacts at the TRS (ELGA) and their forwarded local contacts
		insert(contact(valid, ELGA_GDA, TRSDBAccess.STATE_ACTIVE.intValue(), null));
		insert(contact(invalidInElga, ELGA_GDA, TRSDBAccess.STATE_INVALIDATED.intValue(), null));
		// The local contacts point through their forward ids to the two ELGA contacts, and both
		// start in the ELGA active forward state.
		TRSDto a = insert(contact(UUID.randomUUID().toString(), "prov-xpid", TRSDBAccess.STATE_ACTIVE.intValue(), valid));
		TRSDto b = insert(contact(UUID.randomUUID().toString(), "prov-xpid", TRSDBAccess.STATE_ACTIVE.intValue(), invalidInElga));
		// The class model is initialised before either host reads its configuration.
		COBClassModelDTO.init();
		try (TrsHost trs = new TrsHost(Files.createDirectories(dir.resolve("trs")), "http://127.0.0.1:1/unused")) {
			// The handler's WSE points at the TRS host started above.
			String handler = "<Handler key='StornoContacts' executionClass='com.lanbelor.hl7.v3.xpid.contact.handler.XPIDHandlerStornoContacts' "
					+ "checkElgaTRSBehaviour='true'><WSE key='trsWse' url='" + trs.url() + "'/></Handler>";
			// Both hosts are closed by try-with-resources in reverse order, before the cleanup in
			// finally runs.
			try (XpidHost host = new XpidHost(dir, "http://127.0.0.1:1/unused", handler, DTO_DS)) {
				// The assertion names the ELGA provider id and the source patient as the resource.
				String assertion = "<wsse:Security xmlns:wsse='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'>"
						+ "<saml2:Assertion xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion' ID='xpid'><saml2:AttributeStatement>"
						+ TrsHost.attribute(TrsHost.ORG_ID, ELGA_GDA) + TrsHost.attribute(TrsHost.RESOURCE_ID, XpidHost.SRC_PID)
						+ "</saml2:AttributeStatement></saml2:Assertion></wsse:Security>";
				HttpResponse<String> rsp = host.post(XpidHost.message("LINK", "C1"), assertion);
				assertEquals(200, rsp.statusCode(), rsp.body());
				// An AA acknowledgement means the handler accepted the message.
				assertTrue(rsp.body().contains("code=\"AA\""), rsp.body());
				List<TRSDto> after = db.getContactListForPatient(XpidHost.SRC_PID, null, null, null);
				// The ELGA contact that was active is now invalidated.
				assertEquals(TRSDBAccess.STATE_INVALIDATED.intValue(), find(after, valid).getState().intValue());
				// The local contact forwarded to that contact records that it was invalidated by
				// XPID.
				assertEquals(TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue(), find(after, a.getPk()).getForwardState().intValue());
				// The contact forwarded to the already invalidated ELGA contact keeps its ELGA
				// active forward state.
				assertEquals(TRSDBAccess.STATE_ELGA_ACTIVE.intValue(), find(after, b.getPk()).getForwardState().intValue());
			}
		} finally {
			delete(db.getContactListForPatient(XpidHost.SRC_PID, null, null, null));
		}
	}

	/**
	 * Throws NoSuchElementException if no contact has this pk, which fails the test.
	 */
	private static TRSDto find(List<TRSDto> list, String pk) {
		return list.stream().filter(d -> d.getPk().equals(pk)).findFirst().get();
	}

	/**
	 * Builds a contact for the source patient; the forward fields are set only when a forward id
	 * is given, and their state starts as ELGA active.
	 */
	private static TRSDto contact(String pk, String provider, int state, String forwardId) {
		TRSDto dto = new TRSDto();
		dto.setPk(pk);
		dto.setProviderID(provider);
		dto.setPatientID(XpidHost.SRC_PID);
		dto.setDate(new Date());
		dto.setContactType(1);
		dto.setIdentificationMethod(1);
		dto.setState(state);
		if (forwardId != null) {
			dto.setForwardID(forwardId);
			dto.setForwardDate(new Date());
			dto.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
		}
		return dto;
	}

	private static TRSDto insert(TRSDto dto) throws Exception {
		// Opens a separate connection for each insert and always closes it in finally, even if the
		// insert fails.
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			c.insert(dto, new TRSDtoHandle());
		} finally {
			c.close();
		}
		return dto;
	}

	private static void delete(List<TRSDto> list) throws Exception {
		DtoConnect c = new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl());
		c.open();
		try {
			// Deletes by primary key; the list is copied into a new ArrayList before it is passed
			// on.
			c.deleteWithPks(new ArrayList<TRSDto>(list), new TRSDtoHandle());
		} finally {
			c.close();
		}
	}
}
