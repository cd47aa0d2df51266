/*
 * Runs HPDClient against a local HTTP server that answers like a FHIR Organization endpoint. A
 * search with a query gets a Bundle whose Organization points via partOf to Organization/22. A
 * read without a query returns that parent. The tests check that the GDA descriptor carries the
 * parent's name, roles and address, and that an empty Bundle raises InvalidOrganizationFound.
 */
package com.lanbelor.hpd.client.hpd;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHPDConnect;
import com.lanbelor.hpd.artefact.gdai.GdaDescriptor;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The FHIR HPD client against a stand-in FHIR server on 127.0.0.1: a search by identifier answers
 * one Organization without technical role that is part of organization 22 (the practice, with the
 * roles); the identifier "none" finds nothing.
 */
class HPDClientTest {

	/**
	 * Coding system of the roles. The parent's type also lists a coding with another system, and
	 * the test expects only code 700, which is under this system, as an ELGA role.
	 */
	private static final String ROLES = "urn:test:technicalRole";
	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port. base is built from the bound port after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fhir/Organization", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String body;
			if (query == null) {
				// read of the parent: Organization/22
				body = "{\"resourceType\":\"Organization\",\"id\":\"22\",\"name\":\"Praxis Berg\","
						+ "\"address\":[{\"line\":[\"Hauptstrasse 1\"],\"city\":\"Wien\",\"postalCode\":\"1010\"}],"
						+ "\"type\":[{\"coding\":[{\"system\":\"other\",\"code\":\"x\",\"display\":\"X\"},{\"system\":\"" + ROLES + "\",\"code\":\"700\",\"display\":\"Ordination\"}]}]}";
			} else {
				// Decodes the query and drops "identifier=". id is the part after '|', so
				// "sys|4711" gives "4711". Without a '|', indexOf returns -1, so id is the whole
				// value.
				String identifier = URLDecoder.decode(query, StandardCharsets.UTF_8).replace("identifier=", "");
				String id = identifier.substring(identifier.indexOf('|') + 1);
				body = id.equals("none") ? "{\"resourceType\":\"Bundle\",\"entry\":[]}"
						: "{\"resourceType\":\"Bundle\",\"entry\":[{\"resource\":{\"resourceType\":\"Organization\",\"name\":\"Dr. " + id + "\","
								+ "\"identifier\":[{\"value\":\"" + identifier + "\"}],\"partOf\":{\"reference\":\"Organization/22\"},\"type\":[]}}]}";
			}
			// The length passed to sendResponseHeaders is the UTF-8 byte count, not the character
			// count.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/fhir+json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/fhir";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void mapsTheParentOrganizationWithItsTechnicalRoles() throws Exception {
		HPDClient client = new HPDClient(new WSEImpl(base), "1.2.40.0.34", ROLES);
		InstanceIdentifier ii = new InstanceIdentifier();
		ii.setId("4711");

		// Display name and address are asserted from parent Organization 22, not from the found
		// child named "Dr. 4711".
		GdaDescriptor gda = client.searchOrganization(ii, new STL()).getGda();

		assertEquals("4711", gda.getGdaId().getId());
		assertEquals("1.2.40.0.34", gda.getGdaId().getOidIssuingAuthority());
		assertEquals("Praxis Berg", gda.getDisplayName());
		assertEquals(1, gda.getElgaRoles().size());
		assertEquals("700", gda.getElgaRoles().get(0).getId());
		assertEquals("Hauptstrasse 1", gda.getAddresses().get(0).getStreetName());
	}

	@Test
	void noOrganizationFoundIsAnInvalidOrganization() throws Exception {
		// The identifier "none" makes the server answer with an empty Bundle.
		HPDClient client = new HPDClient(new WSEImpl(base), null, ROLES);
		InstanceIdentifier ii = new InstanceIdentifier();
		ii.setId("none");

		SException e = assertThrows(SException.class, () -> client.searchOrganization(ii, new STL()));
		assertEquals(SExceptionInfoHPDConnect.InvalidOrganizationFound, e.getInfo());
	}
}
