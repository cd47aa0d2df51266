/*
 * Deploys a configuration with a GDAIClient resource and queries it in two ways. The first test
 * uses a 1.0.1 SOAP endpoint published on a free local port, then checks the mapped response and
 * the two logged SOAP messages. The second test has an unreachable URL and answers from a mock
 * resource nested in the configuration.
 */
package com.lanbelor.hpd.susi;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.response.GdaIRsp;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContent;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GDA index resource: the client of the configured version (1.0.1 stand-in on 127.0.0.1), the
 * request and response in the transaction log, and the mock resource instead of the service.
 */
class GDAIClientResouceTest {

	@TempDir
	Path dir;

	/** Keeps the SOAP messages the log receives. */
	static class RecordingSTL extends STL {
		final List<String> contents = new ArrayList<String>();

		@Override
		public void addRequestContent(STLContent<?> content) {
			// Each entry is the description, a colon, then the content's bytes from toBytes(this)
			// decoded as UTF-8.
			contents.add(content.getDescription() + ":" + new String(content.toBytes(this), StandardCharsets.UTF_8));
		}

		@Override
		public void addResponseContent(STLContent<?> content) {
			contents.add(content.getDescription() + ":" + new String(content.toBytes(this), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Initialises the class model before deploying, writes the configuration under the given key
	 * and returns its component "GDAIClient".
	 */
	private GDAIClientResouce resource(String name, String body) throws Exception {
		COBClassModelHPDC.init();
		Path cfg = Files.writeString(dir.resolve(name + ".xml"), "<SusiCfg key=\"" + name + "\">" + body + "</SusiCfg>");
		return (GDAIClientResouce) ((SusiCfgImpl) CSAccess.deploy(name, cfg.toFile(), null)).getCI("GDAIClient");
	}

	private static InstanceIdentifier id(String authority, String id) {
		InstanceIdentifier ii = new InstanceIdentifier();
		ii.setOidIssuingAuthority(authority);
		ii.setId(id);
		return ii;
	}

	@Test
	void queriesVersion101AndLogsTheSoapMessages() throws Exception {
		// Opening a ServerSocket on port 0 and closing it yields a free port number for the
		// endpoint published next.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Endpoint gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V101(), port);
		try {
			// version="1.0.1" picks the client version, and the URL points at the endpoint just
			// published.
			GDAIClientResouce gdai = resource("GDAI101Test", "<GDAIClient key=\"GDAIClient\" version=\"1.0.1\"><WSEImpl key=\"WSE\" url=\"http://127.0.0.1:" + port + "/gdaiws\"/></GDAIClient>");
			RecordingSTL stl = new RecordingSTL();
			stl.contextID("ctx-42");

			GdaIRsp rsp = gdai.queryGDAI(id("1.2.3", "urn:oid:4711"), null, stl);

			// The query sends "urn:oid:4711" with authority 1.2.3, yet the response carries the
			// bare id 4711.
			assertEquals("4711", rsp.getID());
			assertEquals("1.2.3", rsp.getIssuingAuth());
			assertEquals(" Anna Berg 4711", rsp.getDisplay());
			rsp.checkGDA("700", true, true);
			// Exactly one request entry and one response entry, in that order.
			assertEquals(2, stl.contents.size());
			assertTrue(stl.contents.get(0).startsWith("GDAIClient.request:"));
			assertTrue(stl.contents.get(0).contains("ctx-42"), "ELGA context header sent");
			assertTrue(stl.contents.get(1).startsWith("GDAIClient.response:"));
		} finally {
			gdaIndex.stop();
		}
	}

	@Test
	void answersFromTheMockResource() throws Exception {
		// No version attribute and an unreachable URL. Answers come from the nested mock entry
		// keyed "1.2.3:4711", which has ELGA role 700.
		GDAIClientResouce gdai = resource("GDAIMockTest", "<GDAIClient key=\"GDAIClient\"><WSEImpl key=\"WSE\" url=\"http://localhost:1/none\"/>"
				+ "<Resource key=\"gdaIMockResource\"><Resource key=\"1.2.3:4711\" id=\"4711\" issuingAuthority=\"1.2.3\" description=\"Praxis\">"
				+ "<Resource key=\"elgaRoles\"><Resource key=\"700\"/></Resource></Resource></Resource></GDAIClient>");
		STL stl = new STL();

		GdaIRsp byAuthority = gdai.queryGDAI(id("1.2.3", "4711"), null, stl);
		// Without an authority, an id with the "urn:oid:" prefix still finds the 4711 entry.
		// Below, a wrong authority yields a response without a GDA, while an unknown id without an
		// authority yields null.
		GdaIRsp bySuffix = gdai.queryGDAI(id(null, "urn:oid:4711"), null, stl);

		assertEquals("Praxis", byAuthority.getDisplay());
		byAuthority.checkGDA("700", true, true);
		assertEquals("4711", bySuffix.getID());
		assertFalse(gdai.queryGDAI(id("9.9", "4711"), null, stl).gdaFound());
		assertNull(gdai.queryGDAI(id(null, "1"), null, stl));
	}
}
