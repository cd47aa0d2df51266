package com.lanbelor.cdr.transformation;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.fhir.standin.FhirServerStandIn;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.COBClassModelSoap;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test support: the XDS SOAP service of the shipped configuration cs/CDRXds.xml in the susi stand-in
 * host (free port), whose XdsToFHIRHandler has the given children instead of the XdsFHIRDocs one,
 * writing to the CDR at cdrUrl; the local community has the repository REPOSITORY.
 */
public class XdsFhirHost implements AutoCloseable {

	public static final String REPOSITORY = "1.2.40.0.34.99.27.1";

	private final SusiMain<SusiBaseService> host;
	private final int port;

	public XdsFhirHost(Path dir, String cdrUrl, String children) throws Exception {
		String cfg;
		try (InputStream in = XdsFhirHost.class.getClassLoader().getResourceAsStream("cs/CDRXds.xml")) {
			cfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		cfg = cfg.replace("port=\"8116\"", "port=\"0\"").replace("http://localhost:8115/cdr", cdrUrl).replace("<XdsFHIRDocs key=\"docs\"/>", children)
				.replace("<XdsOnFhir key=\"XdsOnFhir\"/>", "<XdsOnFhir key='XdsOnFhir' privateSlotNames='urn:test:private'/>");
		Path file = dir.resolve("CDRXds.xml");
		Files.writeString(file, cfg);
		COBClassModelSoap.init();
		COBClassModelCDRCDSTransform.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "CDRXds");
		host.start();
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
	}

	/**
	 * The CDR: the FHIR (DSTU3) server stand-in on a free port.
	 */
	public static FhirServerStandIn cdr() throws Exception {
		return new FhirServerStandIn(FhirContext.forDstu3()).start(0, "/cdr");
	}

	/**
	 * Posts the body as SOAP 1.2 with the action; answers the response.
	 */
	public HttpResponse<String> post(String action, String body) throws Exception {
		String soap = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:wsa='http://www.w3.org/2005/08/addressing'>"
				+ "<s:Header><wsa:Action>" + action + "</wsa:Action></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
		HttpRequest rq = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/xds/"))
				.header("Content-Type", "application/soap+xml; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(soap)).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString());
	}

	@Override
	public void close() {
		host.stop();
	}
}
