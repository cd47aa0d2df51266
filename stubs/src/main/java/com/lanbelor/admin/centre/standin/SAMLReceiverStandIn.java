/*
 * Stand-in for the admin centre's SAML receiver (the service provider that the AdminCentreIDP page
 * posts its SAMLResponse to), which is not part of this project: it reads the posted response,
 * checks the assertions' signatures against the public key in their KeyInfo, and shows what it
 * received.
 */
package com.lanbelor.admin.centre.standin;

import com.lanbelor.wstrust.WSTrustLib;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.PublicKey;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.security.credential.BasicCredential;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.w3c.dom.Element;

/**
 * Answers a POST with form field "SAMLResponse" (Base64) with a page of the response's status and,
 * per assertion, its issuer, subject, attributes and whether its signature is valid.
 */
public class SAMLReceiverStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String samlResponse = req.getParameter("SAMLResponse");
		if (samlResponse == null) {
			rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no SAMLResponse");
			return;
		}
		Response response;
		try {
			WSTrustLib.init();
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element elem = f.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlResponse))).getDocumentElement();
			response = (Response) XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(elem).unmarshall(elem);
		} catch (Exception e) {
			rsp.sendError(HttpServletResponse.SC_BAD_REQUEST, "no SAML response: " + e.getMessage());
			return;
		}
		rsp.setContentType("text/html;charset=UTF-8");
		PrintWriter out = rsp.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>SAML receiver (stand-in)</title></head><body>");
		out.println("<h1>SAML response received</h1>");
		out.println("<p id=\"status\">status: " + esc(response.getStatus().getStatusCode().getValue()) + "</p>");
		for (Assertion a : response.getAssertions()) {
			out.println("<div class=\"assertion\">");
			out.println("<p class=\"issuer\">issuer: " + esc(a.getIssuer().getValue()) + "</p>");
			out.println("<p class=\"subject\">subject: " + esc(a.getSubject().getNameID().getValue()) + "</p>");
			for (AttributeStatement s : a.getAttributeStatements())
				for (Attribute at : s.getAttributes())
					for (XMLObject v : at.getAttributeValues())
						out.println("<p class=\"attribute\">" + esc(at.getName()) + " = " + esc(v instanceof XSString ? ((XSString) v).getValue() : String.valueOf(v)) + "</p>");
			out.println("<p class=\"signature\">signature: " + signatureCheck(a) + "</p>");
			out.println("</div>");
		}
		out.println("</body></html>");
		System.out.println("SAMLReceiverStandIn: received response '" + response.getID() + "' with " + response.getAssertions().size() + " assertion(s)");
	}

	/**
	 * "valid", "unsigned" or "invalid (reason)": the signature checked with the public key of its KeyInfo.
	 */
	private static String signatureCheck(Assertion a) {
		if (a.getSignature() == null) return "unsigned";
		try {
			List<PublicKey> keys = KeyInfoSupport.getPublicKeys(a.getSignature().getKeyInfo());
			if (keys.isEmpty()) return "invalid (no key in KeyInfo)";
			SignatureValidator.validate(a.getSignature(), new BasicCredential(keys.get(0)));
			return "valid";
		} catch (Exception e) {
			return "invalid (" + esc(e.getMessage()) + ")";
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
