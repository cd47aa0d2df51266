/*
 * Stand-in for the authentication client library (the sign-in service's WS-Trust client), which is not part of this
 * project: it asks the STS of an XUA client configuration for an XUA assertion with a WS-Trust 1.3 Issue request
 * carrying the user's WS-Security UsernameToken (SOAP 1.2 over the STS url) and returns the SAML 2 assertion of the
 * answer. The STS checks the credentials.
 */
package com.lanbelor.authentication;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AuthenticationUtilsClient {

	private final ArchiveLogMessage log;
	private final String configurationName;

	public AuthenticationUtilsClient(ArchiveLogMessage log, String configurationName) {
		this.log = log;
		this.configurationName = configurationName;
	}

	/**
	 * @param onBehalfOf true asks for an assertion that acts on behalf of the user (ActAs), false for the user's own
	 * @throws Exception when the STS answers with a fault or without an assertion
	 */
	public Assertion obtainXUAAssertion(String user, String password, boolean onBehalfOf) throws Exception {
		String url = ClientXUAConfiguration.getInstance().getConfigurationFor(configurationName).getSts_url();
		log.info("asking " + url + " for the XUA assertion of " + user);
		String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\""
				+ " xmlns:wst=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\"><s:Header><wsse:Security><wsse:UsernameToken>"
				+ "<wsse:Username>" + escape(user) + "</wsse:Username><wsse:Password>" + escape(password)
				+ "</wsse:Password></wsse:UsernameToken></wsse:Security></s:Header><s:Body><wst:RequestSecurityToken>"
				+ "<wst:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</wst:RequestType>"
				+ "<wst:TokenType>http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0</wst:TokenType>"
				+ (onBehalfOf ? "<wst:ActAs/>" : "") + "</wst:RequestSecurityToken></s:Body></s:Envelope>";
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in != null)
				in.transferTo(answer);
		}
		NodeList assertions = new XmlReader().read(answer.toByteArray()).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
		if (status >= 400 || assertions.getLength() == 0)
			throw new Exception("no XUA assertion from " + url + " (HTTP " + status + "): " + answer.toString(StandardCharsets.UTF_8));
		return (Assertion) SAML2Utilities.fromElement((Element) assertions.item(0));
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
