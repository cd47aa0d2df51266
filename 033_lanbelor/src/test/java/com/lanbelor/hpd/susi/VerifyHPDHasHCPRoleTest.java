/*
 * Deploys a configuration holding a GDAIClient for version 0.9 and the VerifyHPDHasHCPRole
 * handler. The handler is then driven with SOAP 1.2 requests whose assertion names an organisation
 * id. One endpoint and one handler instance serve all tests. Both are set up once, and the
 * endpoint is stopped after the last test.
 */
package com.lanbelor.hpd.susi;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.hpd.GdaIndexStandIns;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.soap.STLSoap;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SOAP security handler: the organisation named in the request's assertion is looked up in the
 * GDA index (0.9 stand-in on 127.0.0.1) and its data goes into the transaction's value container.
 */
class VerifyHPDHasHCPRoleTest {

	/**
	 * Both the handler's configuration and the assertion that trans builds use this attribute
	 * name.
	 */
	private static final String ORG_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";

	private static Endpoint gdaIndex;
	private static VerifyHPDHasHCPRole handler;

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Exception {
		// A free port, taken from a ServerSocket bound to port 0 and closed at once.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		gdaIndex = GdaIndexStandIns.publish(new GdaIndexStandIns.V09(), port);
		// Both class models are initialised before the configuration that uses their elements is
		// deployed.
		COBClassModelHPDC.init();
		COBClassModelSecurity.init();
		// GDAIClient version 0.9 points at the endpoint just published. The handler reads the
		// organisation id from attribute ORG_ID, configured with allowInputAssertionUnvalidated
		// set to true.
		Path cfg = Files.writeString(dir.resolve("HPDC.xml"), "<SusiCfg key=\"HPDCVerifyTest\">"
				+ "<GDAIClient key=\"GDAIClient\" version=\"0.9\"><WSEImpl key=\"WSE\" url=\"http://127.0.0.1:" + port + "/gdaiws\"/></GDAIClient>"
				+ "<Handler key=\"verify\" executionClass=\"" + VerifyHPDHasHCPRole.class.getName() + "\">"
				+ "<SAMLStringAttribute key=\"orgIDAttribute\" attributeName=\"" + ORG_ID + "\" allowInputAssertionUnvalidated=\"true\"/>"
				+ "</Handler></SusiCfg>");
		SusiCfgImpl susiCfg = (SusiCfgImpl) CSAccess.deploy("HPDCVerifyTest", cfg.toFile(), null);
		// The singleton execution class, so every test calls the same handler object.
		handler = (VerifyHPDHasHCPRole) ((SusiHandlerImpl) susiCfg.getCI("verify")).getSingletonExecutionClass();
	}

	@AfterAll
	static void tearDown() {
		gdaIndex.stop();
	}

	/**
	 * Builds a SOAP 1.2 request whose wsse:Security header holds an unsigned saml2:Assertion. Its
	 * one Attribute, named ORG_ID, has orgId as value, and the request is wrapped in a security
	 * transaction instance.
	 */
	private static SusiSoapSecurityTransactionInstance trans(String orgId) throws Exception {
		SOAPMessage rq = MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL).createMessage();
		SOAPElement security = rq.getSOAPHeader().addChildElement(new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security", "wsse"));
		SOAPElement attribute = security.addChildElement("Assertion", "saml2", "urn:oasis:names:tc:SAML:2.0:assertion")
				.addChildElement("AttributeStatement", "saml2").addChildElement("Attribute", "saml2");
		attribute.setAttribute("Name", ORG_ID);
		attribute.addChildElement("AttributeValue", "saml2").setTextContent(orgId);
		return new SusiSoapSecurityTransactionInstance(new SusiSoapTransactionData(null, null, rq, "urn:test"), null, new STLSoap(), null);
	}

	@Test
	void putsTheVerifiedHcpIntoTheValueContainer() throws Exception {
		// Organisation id "urn:oid:4711" leads to CONTINUE and fills the id, display and name
		// values for 4711.
		SusiSoapSecurityTransactionInstance trans = trans("urn:oid:4711");

		assertEquals(HandlerTerminationCondition.CONTINUE, handler.execute(trans));

		assertEquals("4711", trans.valueResourceContainer().get("hpdHcpId"));
		assertEquals("Praxis 4711", trans.valueResourceContainer().get("hpdHcpDisplay"));
		assertEquals("GDA 4711", trans.valueResourceContainer().get("hpdHcpName"));
	}

	@Test
	void failsAuthenticationForAnHcpWithoutHieRoleOrUnknown() throws Exception {
		// Ids 4712 and 9999 both end in InternalExternalException, one for a missing HIE role and
		// one for an unknown HCP.
		assertThrows(InternalExternalException.class, () -> handler.execute(trans("4712")));
		assertThrows(InternalExternalException.class, () -> handler.execute(trans("9999")));
	}

	@Test
	void checksTheRequestedRole() throws Exception {
		// Role 701 is accepted for 4711. The ternary turns hasRole's boolean into "701" or null,
		// so a failure shows the value. Asking for role 999 throws instead.
		assertEquals("701", handler.checkGDAviaGDAIndex(trans("4711"), null, "4711", "701").hasRole("701", true) ? "701" : null);
		assertThrows(InternalExternalException.class, () -> handler.checkGDAviaGDAIndex(trans("4711"), null, "4711", "999"));
	}
}
