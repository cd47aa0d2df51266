/*
 * Exercises the IDP RPC service's template listing and login against the configuration it loads.
 * login returns a two-element array: index 0 is the receiver URL and index 1 is a Base64-encoded
 * SAML Response. The tests decode that Response, parse it namespace-aware into DOM and unmarshal
 * it with OpenSAML, then check its status, subject, issuer, role attribute and assertion
 * signature. Further tests fix how a secret is matched against a template and show that each login
 * builds a new Response.
 */
package com.lanbelor.admin.centre.idp.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.w3c.dom.Element;

/**
 * The AdminCentreIDP's RPC service on its shipped TokenClient settings (cs/TokenClient.xml).
 */
class IDPTepmplatesImplTest {

	/**
	 * Under JUnit's default per-method lifecycle each test method gets a new instance, and so a
	 * new service.
	 */
	private final IDPTepmplatesImpl service = new IDPTepmplatesImpl();

	@Test
	void idpTemplatesListsTheTokenIssuerTemplates() throws Exception {
		// List.equals compares element by element, so the templates must come back in exactly this
		// order.
		assertEquals(List.of("AdminCentre", "AdminCentreOperator", "SpiritEhr"), service.idpTemplates());
	}

	@Test
	void loginReturnsReceiverUrlAndSignedSAMLResponse() throws Exception {
		// the template keeps the secret "spirit" as MD5 hash
		String[] result = service.login("spirit", "AdminCentre");

		assertEquals("http://localhost:8080/SAMLReceiverStandIn", result[0]);
		// Namespace awareness gives the root element its SAML namespace, which the unmarshaller
		// lookup by element name needs.
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element elem = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(result[1]))).getDocumentElement();
		// The cast expects the decoded root to be a SAML protocol Response; any other root type
		// fails here with a ClassCastException.
		Response response = (Response) XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(elem).unmarshall(elem);
		assertEquals("urn:oasis:names:tc:SAML:2.0:status:Success", response.getStatus().getStatusCode().getValue());
		assertEquals(1, response.getAssertions().size());
		Assertion assertion = response.getAssertions().get(0);
		assertEquals("admin", assertion.getSubject().getNameID().getValue());
		assertEquals("http://localhost:8080/AdminCentreIDP", assertion.getIssuer().getValue());
		// Takes the second attribute of the first attribute statement, so reordering the
		// attributes in the template breaks this line.
		Attribute role = assertion.getAttributeStatements().get(0).getAttributes().get(1);
		assertEquals("urn:oasis:names:tc:xacml:2.0:subject:role", role.getName());
		assertEquals("admin", ((XSString) role.getAttributeValues().get(0)).getValue());
		// the signature holds over the Base64 round trip
		assertNotNull(assertion.getSignature());
		// The key comes from the signature's own KeyInfo. This shows the signed content survived
		// the decode, parse and unmarshal steps, not which key signed it. validate throws on a bad
		// signature and fails the test.
		SignatureValidator.validate(assertion.getSignature(),
				new BasicCredential(KeyInfoSupport.getPublicKeys(assertion.getSignature().getKeyInfo()).get(0)));
	}

	@Test
	void eachLoginIsAnUnsolicitedResponseOfItsOwn() throws Exception {
		// Same inputs for both calls; only the Base64 Response at index 1 is kept.
		Response first = response(service.login("spirit", "AdminCentre")[1]);
		Response second = response(service.login("spirit", "AdminCentre")[1]);
		// Different IDs show that the Response is built anew on each call rather than reused.
		assertNotEquals(first.getID(), second.getID());
		// sent without a request of the receiver, so it answers none
		assertNull(first.getInResponseTo());
	}

	/**
	 * Same decoding as in the login test: Base64 to bytes, namespace-aware DOM parse, then
	 * OpenSAML unmarshal of the root element.
	 */
	private static Response response(String samlResponse) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element elem = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(samlResponse))).getDocumentElement();
		return (Response) XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(elem).unmarshall(elem);
	}

	/**
	 * Three outcomes: a template that keeps the secret as given accepts it directly, a secret
	 * valid for one template is refused by another, and an unknown template name fails with an
	 * exception of unspecified type.
	 */
	@Test
	void secretIsLookedUpAsGivenThenAsMD5Hash() throws Exception {
		// kept as given: no hashing needed
		assertEquals("http://localhost:8080/SAMLReceiverStandIn", service.login("operator-test", "AdminCentreOperator")[0]);
		// a secret that is neither kept nor hashes to a kept one
		Exception e = assertThrows(Exception.class, () -> service.login("operator-test", "AdminCentre"));
		// assertThrows(Exception.class) alone accepts any failure, so the message text is checked
		// to confirm the secret itself was refused. The message is also passed as the failure text
		// so that a mismatch shows it.
		assertTrue(e.getMessage().contains("unknown secret for template: AdminCentre"), e.getMessage());
		// the kept hash itself is no secret
		e = assertThrows(Exception.class, () -> service.login("07868a716d4712d7771f6414d2b8bf8a", "AdminCentre"));
		assertTrue(e.getMessage().contains("unknown secret for template: AdminCentre"), e.getMessage());
		// no such template
		assertThrows(Exception.class, () -> service.login("spirit", "NoSuchTemplate"));
	}
}
