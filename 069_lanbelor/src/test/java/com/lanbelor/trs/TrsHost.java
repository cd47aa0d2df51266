/*
 * Loads cs/TRS.xml from the classpath and rewrites its listener port to 0, its GDA index URL and
 * its work directory. It writes the result into the given folder and starts a SusiMain host from
 * that file. The actual port is read back from the running WSTService to build the service URL
 * used by clients and raw posts. Static helpers build unsigned SAML caller assertions as
 * namespace-aware DOM elements.
 */
package com.lanbelor.trs;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.hpd.susi.COBClassModelHPDC;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.daemon.SusiTimerDaemon;
import com.lanbelor.susi.security.wst.WSTService;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.wst.client.trs.TRSSoapClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Test support: the TRS service of the shipped cs/TRS.xml in the susi stand-in host, on a free port,
 * its GDA index at the given url and its files in the given folder; clients with a caller assertion.
 */
public class TrsHost implements AutoCloseable {

	/**
	 * XSPA attribute names under which the assertion carries the organisation and the patient.
	 */
	public static final String ORG_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
	public static final String RESOURCE_ID = "urn:oasis:names:tc:xspa:1.0:resource:resource-id";

	private final SusiMain<SusiBaseService> host;
	private final String url;

	public TrsHost(Path dir, String gdaIndexUrl) throws Exception {
		String cfg;
		// getResourceAsStream returns null when the resource is missing, so readAllBytes would
		// then throw a NullPointerException.
		try (InputStream in = TrsHost.class.getResourceAsStream("/cs/TRS.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Each replace needs an exact text match in the shipped file; when nothing matches, that
		// setting keeps its shipped value without any error. Port 0 lets the OS choose.
		cfg = cfg.replace("port=\"8120\"", "port=\"0\"").replace("http://localhost:8121/gdaiws", gdaIndexUrl)
				.replace("mainWrkDir=\"target\"", "mainWrkDir=\"" + dir + "\"");
		Path file = Files.writeString(dir.resolve("TRS.xml"), cfg);
		// Both class models are initialised before SusiMain reads the configuration file.
		COBClassModelTRS.init();
		COBClassModelHPDC.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "TRS");
		host.start();
		// findFirst().get() throws NoSuchElementException when no WSTService is running; otherwise
		// the URL uses its bound port.
		url = "http://localhost:" + host.services().stream().filter(s -> s instanceof WSTService).map(s -> ((WSTService) s).port()).findFirst().get() + "/TRS";
	}

	public String url() {
		return url;
	}

	public WSE wse() {
		return new WSEImpl(url);
	}

	public SusiTimerDaemon daemon() {
		// Throws when the host runs no SusiTimerDaemon.
		return (SusiTimerDaemon) host.services().stream().filter(s -> s instanceof SusiTimerDaemon).findFirst().get();
	}

	/**
	 * A client whose requests carry the assertion of the organisation for the patient.
	 */
	public TRSSoapClient client(String org, String patientId) throws Exception {
		// Each client sends one assertion with no local organisation id, together with a new
		// STLSoap.
		return new TRSSoapClient(wse(), new Element[] {assertion(org, patientId, null)}, new STLSoap());
	}

	/**
	 * A caller assertion (unsigned) with the organisation, the patient and, when given, the local
	 * organisation id.
	 */
	public static Element assertion(String org, String patientId, String localOrgId) throws Exception {
		// The ID is taken from System.nanoTime, so assertions built one after another get
		// different IDs.
		String xml = "<saml2:Assertion xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion' ID='a-" + System.nanoTime() + "'><saml2:AttributeStatement>"
				+ attribute(ORG_ID, org) + attribute(RESOURCE_ID, patientId)
				+ (localOrgId != null ? attribute("urn:tiani-spirit:bes:2013:local-organization-id", localOrgId) : "") + "</saml2:AttributeStatement></saml2:Assertion>";
		return parse(xml);
	}

	public static String attribute(String name, String value) {
		// Only & in the value is escaped; the name and other special characters are inserted as
		// given.
		return "<saml2:Attribute Name='" + name + "'><saml2:AttributeValue>" + value.replace("&", "&amp;") + "</saml2:AttributeValue></saml2:Attribute>";
	}

	public static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// Namespace awareness keeps the saml2 namespace on the parsed elements.
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Override
	public void close() {
		// Only the host is stopped; JUnit removes the TempDir folder.
		host.stop();
	}
}
