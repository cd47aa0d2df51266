package com.lanbelor.hl7.v3.xpid.contact.handler;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.dto.trs.access.TRSDBCheckLastContactAccess;
import com.lanbelor.hl7.v3.xpid.XpidHost;
import com.melvitro.dto.DtoTestDS;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.susi.COBClassModelDTO;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The contact storno of an XPID message in the susi stand-in host: the source patient's ELGA
 * forwarded contacts in the local TRS database (PostgreSQL dtosbase), their ELGA status at a
 * stand-in TRS on 127.0.0.1 (WS-Trust list and cancel).
 */
class XPIDHandlerStornoContactsTest {

	private static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
	private static final String DTO_DS = "<DtoDatasource key='DtoDatasource' usedSpecializer='POSTGRES' connectionPoolSize='1' dumpSQL='false'>"
			+ "<DBDatasource key='DtosBaseDB' datasource='java:/DtosBaseDS' databaseName='dtosbase'/>"
			+ "<InitDtoGroup key='TRS' checkTables='false' initClientDTOs='false'/></DtoDatasource>";

	@TempDir
	Path dir;

	/** The trids the stand-in TRS was asked to cancel. */
	private final List<String> cancelled = new ArrayList<String>();

	@Test
	void invalidatesTheElgaValidContactsAtTheTrsAndMarksThem() throws Exception {
		TRSDBCheckLastContactAccess db = new TRSDBCheckLastContactAccess(new DtoConnect(DtoTestDS.service(true), DtoTestDS.stl()));
		delete(db.getContactListForPatient(XpidHost.SRC_PID, null, null, null));
		String valid = "F-" + UUID.randomUUID(), invalidInElga = "F-" + UUID.randomUUID();
		TRSDto a = contact(valid), b = contact(invalidInElga);
		HttpServer trs = trs(valid, invalidInElga);
		COBClassModelDTO.init();
		String handler = "<Handler key='StornoContacts' executionClass='com.lanbelor.hl7.v3.xpid.contact.handler.XPIDHandlerStornoContacts' "
				+ "checkElgaTRSBehaviour='true'><WSE key='trsWse' url='http://127.0.0.1:" + trs.getAddress().getPort() + "/TRS'/></Handler>";
		try (XpidHost host = new XpidHost(dir, "http://127.0.0.1:1/unused", handler, DTO_DS)) {
			HttpResponse<String> rsp = host.post(XpidHost.message("LINK", "C1"));
			assertEquals(200, rsp.statusCode(), rsp.body());
			assertTrue(rsp.body().contains("code=\"AA\""), rsp.body());
			assertEquals(List.of(valid), cancelled);
			List<TRSDto> after = db.getContactListForPatient(XpidHost.SRC_PID, null, null, null);
			assertEquals(TRSDBAccess.STATE_ELGA_INVALIDATED_XPID.intValue(), forwardState(after, a));
			assertEquals(TRSDBAccess.STATE_ELGA_ACTIVE.intValue(), forwardState(after, b));
		} finally {
			trs.stop(0);
			delete(db.getContactListForPatient(XpidHost.SRC_PID, null, null, null));
		}
	}

	private static int forwardState(List<TRSDto> list, TRSDto dto) {
		return list.stream().filter(d -> d.getPk().equals(dto.getPk())).findFirst().get().getForwardState().intValue();
	}

	private static TRSDto contact(String forwardId) throws Exception {
		TRSDto dto = new TRSDto();
		dto.setPk(UUID.randomUUID().toString());
		dto.setProviderID("prov-xpid");
		dto.setPatientID(XpidHost.SRC_PID);
		dto.setDate(new Date());
		dto.setContactType(1);
		dto.setIdentificationMethod(1);
		dto.setState(TRSDBAccess.STATE_ACTIVE.intValue());
		dto.setForwardID(forwardId);
		dto.setForwardDate(new Date());
		dto.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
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
			c.deleteWithPks(new ArrayList<TRSDto>(list), new TRSDtoHandle());
		} finally {
			c.close();
		}
	}

	/**
	 * The stand-in TRS: lists the first contact as ACTIVE, the second as INVALIDATED; cancels any.
	 */
	private HttpServer trs(String active, String invalidated) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/TRS", ex -> {
			try {
				MimeHeaders h = new MimeHeaders();
				h.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
				SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage(h, ex.getRequestBody());
				String type = rq.getSOAPBody().getElementsByTagNameNS(WST, "RequestType").item(0).getTextContent();
				String body;
				if (type.endsWith("/Cancel")) {
					cancelled.add(((Element) rq.getSOAPBody().getElementsByTagNameNS("urn:tiani-spirit:bes:2013:claims", "TR").item(0)).getAttribute("trid"));
					body = "<wst:RequestSecurityTokenResponse xmlns:wst='" + WST + "'><wst:RequestedTokenCancelled/></wst:RequestSecurityTokenResponse>";
				} else {
					body = "<wst:RequestSecurityTokenResponseCollection xmlns:wst='" + WST + "' xmlns:claims='urn:tiani-spirit:bes:2013:claims'>"
							+ "<wst:RequestSecurityTokenResponse><wst:RequestedSecurityToken><claims:TR trid='" + active + "' trstatus='active'/>"
							+ "<claims:TR trid='" + invalidated + "' trstatus='INVALIDATED'/></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse>"
							+ "</wst:RequestSecurityTokenResponseCollection>";
				}
				byte[] out = ("<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'><s:Body>" + body + "</s:Body></s:Envelope>")
						.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "application/soap+xml; charset=UTF-8");
				ex.sendResponseHeaders(200, out.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}
}
