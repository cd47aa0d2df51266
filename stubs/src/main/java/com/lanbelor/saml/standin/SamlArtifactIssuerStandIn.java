/*
 * Stand-in for the outside SAML artifact service that SamlArtifiactIssueClient (saml/) has issue artifacts (118's
 * user profile plug-in: the confirmation links of phone number and e-mail changes). The real one can't be had: a small
 * HTTP server on localhost (JDK HTTP server). A POST of a SAML 2 Response keeps its assertion under a new SAML 2
 * artifact (type 0x0004: the SHA-1 of the issuer and a random handle, Base64) and answers, as text, the link to the
 * assertion consumer service that the assertion's subject confirmation names (its "SAMLart" parameter the artifact),
 * or the artifact alone where none is named; such a POST with the parameter SAMLart keeps its assertion under that
 * artifact instead, in place of the one kept (an unknown artifact is answered 404); a GET with the parameter SAMLart
 * answers the kept assertion, and so does a SAML 2 ArtifactResolve over SOAP (SamlArtifactResolveClient, with or without
 * the caller's assertions in its WS-Security header), in an ArtifactResponse.
 */
package com.lanbelor.saml.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SamlArtifactIssuerStandIn implements AutoCloseable
{
	private static final String SAML = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> assertions = new ConcurrentHashMap<String, String>();

	public SamlArtifactIssuerStandIn(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/artifact", this::handle);
		server.start();
	}

	/** The issue (and resolve) endpoint. */
	public String url()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/artifact";
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String answer;
		try
		{
			byte[] request = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes() : null;
			if (request != null && new String(request, StandardCharsets.UTF_8).contains("ArtifactResolve"))
			{
				answer = resolve(request);
				exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
				status = answer.contains("Fault>") ? 500 : 200;
				byte[] b = answer.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(status, b.length);
				exchange.getResponseBody().write(b);
				exchange.close();
				return;
			}
			String query = exchange.getRequestURI().getRawQuery();
			String artifact = query != null && query.startsWith("SAMLart=") ? URLDecoder.decode(query.substring(8), StandardCharsets.UTF_8) : null;
			answer = artifact != null && !assertions.containsKey(artifact) ? null : request != null ? issue(request, artifact) : assertions.get(artifact);
			if (answer == null)
			{
				status = 404;
				answer = "unknown artifact";
			}
		}
		catch (Exception e)
		{
			status = 400;
			answer = e.toString();
		}
		byte[] b = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 && answer.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, b.length);
		exchange.getResponseBody().write(b);
		exchange.close();
	}

	/** Keeps the request's assertion under the artifact (a new one when null); the artifact or the link carrying it. */
	private String issue(byte[] request, String artifactId) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element assertion = (Element) document.getElementsByTagNameNS(SAML, "Assertion").item(0);
		if (assertion == null)
		{
			throw new IllegalArgumentException("no assertion");
		}
		String issuer = assertion.getElementsByTagNameNS(SAML, "Issuer").item(0).getTextContent();

		if (artifactId == null)
		{
			byte[] artifact = new byte[44];
			artifact[1] = 0x04;
			System.arraycopy(MessageDigest.getInstance("SHA-1").digest(issuer.getBytes(StandardCharsets.UTF_8)), 0, artifact, 4, 20);
			byte[] handle = new byte[20];
			random.nextBytes(handle);
			System.arraycopy(handle, 0, artifact, 24, 20);
			artifactId = Base64.getEncoder().encodeToString(artifact);
		}

		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(assertion), new StreamResult(xml));
		assertions.put(artifactId, xml.toString());

		Element confirmation = (Element) assertion.getElementsByTagNameNS(SAML, "SubjectConfirmationData").item(0);
		String recipient = confirmation != null ? confirmation.getAttribute("Recipient") : "";
		if (recipient.isEmpty())
		{
			return artifactId;
		}
		return recipient + (recipient.contains("?") ? "&" : "?") + "SAMLart=" + URLEncoder.encode(artifactId, StandardCharsets.UTF_8);
	}

	/**
	 * The SOAP answer to an ArtifactResolve: the ArtifactResponse with the kept assertion (none for an
	 * unknown artifact).
	 */
	private String resolve(byte[] request) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		String soapNs = document.getDocumentElement().getNamespaceURI();
		String env = "<env:Envelope xmlns:env=\"" + soapNs + "\"><env:Body>";
		String artifact = document.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:protocol", "Artifact").item(0).getTextContent().trim();
		String assertion = assertions.get(artifact);
		if (assertion != null && assertion.startsWith("<?xml"))
		{
			assertion = assertion.substring(assertion.indexOf("?>") + 2);
		}
		return env + "<samlp:ArtifactResponse xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_" + Long.toHexString(random.nextLong())
				+ "\" Version=\"2.0\" IssueInstant=\"" + java.time.Instant.now() + "\"><samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/>"
				+ "</samlp:Status>" + (assertion == null ? "" : assertion) + "</samlp:ArtifactResponse></env:Body></env:Envelope>";
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/** Runs the stand-in on the port (default 8138) until the process ends. */
	public static void main(String[] args) throws Exception
	{
		SamlArtifactIssuerStandIn standIn = new SamlArtifactIssuerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8138);
		System.out.println("SAML artifact issuer stand-in at " + standIn.url());
	}
}
