package com.lanbelor.ehr.base.plugin.fitnessmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.ehrbasetest.EhrBaseTestCfg;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRq;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataRsp;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessDataType;
import com.lanbelor.ehr.base.plugin.fitnessmodule.data.FitnessModuleRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrPlainSession;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The fitness module plugin through the ehr base: found by its PluginCfg.xml, configured by the FitnessModuleEBP element
 * of cs/EhrBase.xml whose WSE points at a stand-in REST endpoint on 127.0.0.1 answering JSON.
 */
class FitnessModuleEBPTest {

	private static HttpServer server;
	private static EhrBaseTestCfg cfg;
	private static final List<String> requests = new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/CDR/REST/Observation", ex -> {
			// Each request is recorded before the answer, so tests can compare counts and check
			// the last URI and Authorization header.
			requests.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
			byte[] b = "{\"resourceType\":\"Bundle\",\"total\":1}".getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count of the UTF-8 body.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		cfg = new EhrBaseTestCfg();
		// The configured Observation URL is replaced with the local server's address before
		// deploy, so the plugin calls this server.
		cfg.replace("http://localhost:8081/SpiritCDR/REST/Observation", "http://127.0.0.1:" + server.getAddress().getPort() + "/CDR/REST/Observation").deploy();
	}

	@AfterAll
	static void stop() throws Exception {
		cfg.close();
		server.stop(0);
	}

	/**
	 * The URL is appended to the configured endpoint; "?code=8867-4" is expected to arrive as
	 * /CDR/REST/Observation?code=8867-4.
	 */
	private static FitnessDataRq rq(String url) {
		FitnessDataRq rq = new FitnessDataRq();
		rq.setRequestURL(url);
		rq.setDatatype(FitnessDataType.HEARTRATE);
		return rq;
	}

	private static FitnessModuleEBPAccess plugin(String id) throws Exception {
		// An empty saml2:Assertion element in the SAML 2.0 assertion namespace is enough for the
		// plugin to send a Bearer header.
		Element assertion = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElementNS("urn:oasis:names:tc:SAML:2.0:assertion", "saml2:Assertion");
		SAMLAssertionContainer container = new SAMLAssertionContainer(List.of(new WrappedSAMLAssertion(assertion)));
		EhrSessionBase session = new EhrPlainSession(id);
		// The user proxy answers getSAMLAssertionContainer and hashCode and returns null for
		// everything else; hashCode needs a real int, because null cannot be unboxed.
		session.setUsr((EhrBaseUser) Proxy.newProxyInstance(EhrBaseUser.class.getClassLoader(), new Class<?>[] { EhrBaseUser.class },
				(p, m, a) -> "getSAMLAssertionContainer".equals(m.getName()) ? container : "hashCode".equals(m.getName()) ? System.identityHashCode(p) : null));
		// The session is registered with EhrApplication before its plugin access is requested;
		// each test uses its own session id.
		EhrApplication.getInstance().addEhrSession(session);
		return (FitnessModuleEBPAccess) session.getPluginAccess(FitnessModuleEBPCreator.PLUGIN_NAME);
	}

	@Test
	void fitnessDataIsFetchedFromTheEndpointWithTheUsersAssertion() throws Exception {
		FitnessDataRsp rsp = plugin("fitness-s1").getFitnessData(rq("?code=8867-4"));

		assertEquals("{\"resourceType\":\"Bundle\",\"total\":1}", rsp.getFitnessDataJSON());
		assertEquals(FitnessDataType.HEARTRATE, rsp.getDatatype());
		// The last recorded request belongs to this test.
		String last = requests.get(requests.size() - 1);
		// After the URI and a space comes the Authorization value, which must start with Bearer.
		assertTrue(last.startsWith("/CDR/REST/Observation?code=8867-4 Bearer "), last);
	}

	@Test
	void queryLeavingTheEndpointIsRefused() throws Exception {
		FitnessModuleEBPAccess plugin = plugin("fitness-s2");
		// Counting the requests first shows that the refused queries never reached the server.
		int before = requests.size();

		assertThrows(EhrException.class, () -> plugin.getFitnessData(rq("/../../Patient")));
		// Percent-encoded dot segments must be refused just like the plain ones.
		assertThrows(EhrException.class, () -> plugin.getFitnessData(rq("/%2e%2e/%2e%2e/Patient")));
		assertEquals(before, requests.size());
	}

	@Test
	void templateOperationsAnswerThroughTheirHandler() throws Exception {
		FitnessModuleEBPAccess plugin = plugin("fitness-s3");

		// Both operations answer with fixed texts from FitnessModuleHandler; doSomeThing's text
		// also carries a callback value.
		assertEquals("some RSP from FitnessModuleHandler, callBackTestValue 1", plugin.doSomeThing(new FitnessModuleRq("x")).getData());
		assertEquals("some RSP from FitnessModuleHandler", plugin.doSomeThingElse(new FitnessModuleRq("x")).getData());
	}
}
