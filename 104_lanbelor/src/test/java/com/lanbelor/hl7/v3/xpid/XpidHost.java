/*
 * Builds the ITI-44 messages the XPID tests post and runs the XPID service. The constructor writes
 * a configuration into the given directory, registers the class models, starts a SusiMain host
 * from that file and reads the port of its HTTP service. post wraps a message in a SOAP 1.2
 * envelope and sends it to that port, and close stops the host. The three CX constants are the ids
 * carried by the message from message(), so the tests compare parsed ids and registry entries with
 * them.
 */
package com.lanbelor.hl7.v3.xpid;

import com.lanbelor.hl7.v3.COBClassModelHL7V3;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Test support: ITI-44 duplicates resolved messages, and the XPID service started in the susi stand-in
 * host from a configuration whose handlers are given.
 */
public class XpidHost implements AutoCloseable {

	/**
	 * Each constant matches an id in message(): extension, three empty components, then &root&ISO.
	 */
	public static final String NEW_XPID = "NEWX^^^&1.2.40.0.34.99.1&ISO";
	public static final String PREV_XPID = "OLDX^^^&1.2.40.0.34.99.1&ISO";
	public static final String SRC_PID = "LOC1^^^&1.2.3.4.5.6&ISO";

	private final SusiMain<SusiBaseService> host;
	private final int port;

	/**
	 * Adds no further configuration elements.
	 */
	XpidHost(Path dir, String registryUrl, String handlers) throws Exception {
		this(dir, registryUrl, handlers, "");
	}

	/**
	 * @param handlers the Handler elements of the service
	 * @param resources further elements of the configuration root (the DTO data source: mainCfgDir is
	 *            011_com's resources)
	 */
	public XpidHost(Path dir, String registryUrl, String handlers, String resources) throws Exception {
		// The local community and both service WSEs point at the same registry URL, and port 0
		// lets the host pick one; the Parse handler always comes before the given handlers.
		String cfg = "<SusiCfg key='XPIDManager' mainCfgDir='011_com/src/main/resources'>" + resources
				+ "<Communities key='Communities'><Community key='local' local='true'><WSE key='xdsRegistryWSE' url='" + registryUrl + "'/></Community></Communities>"
				+ "<V3XPIDService key='XPIDService' host='localhost' port='0' path='/XPID' logLevel='DEBUG'>"
				+ "<WSE key='registryWSEQuery' url='" + registryUrl + "'/><WSE key='registryWSEStorno' url='" + registryUrl + "'/>"
				+ "<Attr key='refIdIdentifierType' value='urn:elga:iti:xds:2014:ownDocument_setId'/>"
				+ "<Handler key='Parse' executionClass='com.lanbelor.hl7.v3.xpid.handler.XPIDParsingHandler'/>" + handlers
				+ "</V3XPIDService></SusiCfg>";
		Path file = dir.resolve("XPIDManager.xml");
		Files.writeString(file, cfg);
		// The init calls run the classes' static registration blocks before the host reads the
		// configuration.
		COBClassModelHL7V3.init();
		COBClassModelHL7V3XPID.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "XPIDManager");
		host.start();
		// With port 0 the real port is known only after start; it is taken from the first
		// SusiHttpService, and get() throws if there is none.
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	public static String message(String reasonCode, String msgId) {
		return "<PRPA_IN201304UV02 xmlns='urn:hl7-org:v3' ITSVersion='XML_1.0'>"
				+ "<id root='1.2.3.99' extension='" + msgId + "'/><creationTime value='20250101120000'/>"
				+ "<interactionId root='2.16.840.1.113883.1.6' extension='PRPA_IN201304UV02'/><processingCode code='P'/>"
				+ "<processingModeCode code='T'/><acceptAckCode code='AL'/>"
				+ "<receiver typeCode='RCV'><device classCode='DEV' determinerCode='INSTANCE'><id root='1.2.3.10'/><asAgent classCode='AGNT'>"
				+ "<representedOrganization classCode='ORG' determinerCode='INSTANCE'><id root='1.2.3.11'/></representedOrganization></asAgent></device></receiver>"
				+ "<sender typeCode='SND'><device classCode='DEV' determinerCode='INSTANCE'><id root='1.2.3.20'/><asAgent classCode='AGNT'>"
				+ "<representedOrganization classCode='ORG' determinerCode='INSTANCE'><id root='1.2.3.21'/></representedOrganization></asAgent></device></sender>"
				+ "<controlActProcess classCode='CACT' moodCode='EVN'><code code='PRPA_TE201304UV02' codeSystem='2.16.840.1.113883.1.6'/>"
				+ "<reasonCode code='" + reasonCode + "'/><subject typeCode='SUBJ'><registrationEvent classCode='REG' moodCode='EVN'>"
				+ "<statusCode code='active'/><subject1 typeCode='SBJ'><patient classCode='PAT'>"
				+ "<id root='1.2.40.0.34.99.1' extension='NEWX'/><id root='1.2.3.4.5.6' extension='LOC1'/><statusCode code='active'/></patient></subject1>"
				+ "<replacementOf typeCode='RPLC'><priorRegistration classCode='REG' moodCode='EVN'><statusCode code='obsolete'/>"
				+ "<subject1 typeCode='SBJ'><priorRegisteredRole classCode='PAT'><id root='1.2.40.0.34.99.1' extension='OLDX'/></priorRegisteredRole></subject1>"
				+ "</priorRegistration></replacementOf></registrationEvent></subject></controlActProcess></PRPA_IN201304UV02>";
	}

	public static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for the tests' getElementsByTagNameNS lookups in the v3
		// namespace.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Posts the message as SOAP 1.2 with the ITI-44 action; answers the response.
	 */
	public HttpResponse<String> post(String message) throws Exception {
		return post(message, "");
	}

	/**
	 * Posts the message with these further SOAP header elements (e.g. a WS-Security header).
	 */
	public HttpResponse<String> post(String message, String header) throws Exception {
		// The WS-Addressing Action is the ITI-44 duplicates resolved id that
		// HL7Handler.isPIXMergeAction compares with.
		String soap = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:wsa='http://www.w3.org/2005/08/addressing'>"
				+ "<s:Header><wsa:Action>urn:hl7-org:v3:PRPA_IN201304UV02</wsa:Action>" + header + "</s:Header><s:Body>" + message + "</s:Body></s:Envelope>";
		HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/XPID/")).header("Content-Type", "application/soap+xml; charset=UTF-8")
				.POST(HttpRequest.BodyPublishers.ofString(soap)).build();
		// Uses a new client for each call; send blocks until the whole response body is read as a
		// string.
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}

	@Override
	public void close() {
		host.stop();
	}
}
