/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http.hapi;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.translog.soap.STLSoapSysOut;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * What a SusiHapiHttpServer hands its resource providers with each request.
 */
public class SusiUtil {

	/** the request attribute holding the request's transaction log (STLSoap) */
	public static final String LOGGER = "LOGGER";
	static final String SERVICE_CFG = SusiUtil.class.getName() + ".serviceCfg";

	private SusiUtil() {
	}

	/**
	 * The configuration of the susi service that runs the server.
	 */
	public static SusiBaseServiceImpl getServiceCfg(HttpServletRequest request) {
		return (SusiBaseServiceImpl) request.getAttribute(SERVICE_CFG);
	}

	/**
	 * The request's transaction log (a new one on System.out when the request has none), noting the
	 * operation.
	 */
	public static STLSoap getSTL(String operation, HttpServletRequest request) {
		Object logger = request.getAttribute(LOGGER);
		STLSoap stl = logger instanceof STLSoap ? (STLSoap) logger : new STLSoapSysOut();
		stl.info(operation + ": " + request.getMethod() + " " + request.getRequestURI());
		return stl;
	}

	/**
	 * The SAML assertion the request carries in its "Authorization" header ("&lt;scheme&gt;
	 * &lt;Base64 of the assertion&gt;"), when one is required: it must be there and, when a token
	 * issuer is given, be issued by it. Null when none is required.
	 */
	public static Element[] getAssertion(boolean assertionRequired, String tokenIssuer, HttpServletRequest request, STL stl) throws Exception {
		if (!assertionRequired) return null;
		String header = request.getHeader("Authorization");
		if (header == null || header.trim().indexOf(' ') < 0) throw new SecurityException("no assertion in the Authorization header");
		String encoded = header.trim().substring(header.trim().indexOf(' ') + 1).trim();
		byte[] xml = encoded.contains("-") || encoded.contains("_") ? Base64.getUrlDecoder().decode(encoded) : Base64.getDecoder().decode(encoded);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element assertion = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		if (tokenIssuer != null) {
			NodeList issuers = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer");
			String issuer = issuers.getLength() > 0 ? issuers.item(0).getTextContent().trim() : null;
			if (!tokenIssuer.equals(issuer)) throw new SecurityException("the assertion is issued by '" + issuer + "', not by '" + tokenIssuer + "'");
		}
		stl.info("assertion of the request accepted");
		return new Element[] {assertion};
	}
}
