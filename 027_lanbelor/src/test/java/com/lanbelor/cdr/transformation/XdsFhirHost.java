package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.SusiMain;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.soap.SusiSoapService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test support: an XDS SOAP service in the susi stand-in host whose handler is XdsToFHIRHandler
 * with the XdsFHIRDocs child (and the given further children), writing to the CDR at cdrUrl; the
 * local community has the repository 1.2.3.4.5.
 */
public class XdsFhirHost implements AutoCloseable {

	public static final String REPOSITORY = "1.2.3.4.5";

	private final SusiMain<SusiBaseService> host;
	private final int port;

	public XdsFhirHost(Path dir, String cdrUrl, String children) throws Exception {
		String cfg = "<SusiCfg key='CDRXds'>"
				+ "<Communities key='Communities'><Community key='local' local='true' communityID='urn:oid:1.2.3'>"
				+ "<XdsRepository key='repo' repositoryUniqueId='" + REPOSITORY + "'/></Community></Communities>"
				+ "<XdsSoapService key='XdsOnFhirService' host='localhost' port='0' path='/xds' logLevel='DEBUG'>"
				+ "<WSE key='cdrWSE' url='" + cdrUrl + "'/>"
				+ "<XdsOnFhir key='XdsOnFhir' privateSlotNames='urn:test:private'/>"
				+ "<Handler key='ToFHIR' executionClass='" + XdsToFHIRHandler.class.getName() + "'>" + children + "</Handler>"
				+ "</XdsSoapService></SusiCfg>";
		Path file = dir.resolve("CDRXds.xml");
		Files.writeString(file, cfg);
		COBClassModel.instance().addClassDef("XdsSoapService", SusiSoapService.class, true, "an XDS SOAP service");
		COBClassModelCDRCDSTransform.init();
		host = new SusiMain<SusiBaseService>(new String[] {file.toString()}, SusiBaseService.class, "CDRXds");
		host.start();
		port = host.services().stream().filter(s -> s instanceof SusiHttpService).map(s -> ((SusiHttpService) s).port()).findFirst().get();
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
