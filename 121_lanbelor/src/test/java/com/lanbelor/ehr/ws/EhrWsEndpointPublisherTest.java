/*
 * Starts the test web application once and posts hand-built SOAP 1.2 envelopes to the services it
 * publishes. The checks look for substrings in the raw response text.
 */
package com.lanbelor.ehr.ws;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.test.WebAppTestServer;
import com.lanbelor.ehr.ws.remoting.EhrWsClient;
import com.lanbelor.releaseinfo.spiritehrwsremoting.AppReleaseInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web services as the started web application publishes them (EhrWsEndpointPublisher, at the address of its
 * web.xml), called over SOAP 1.2.
 */
public class EhrWsEndpointPublisherTest {
	/**
	 * The base address of the published services, as given by EhrWsClient.
	 */
	private static String address;

	@BeforeAll
	static void start() throws Exception {
		WebAppTestServer.start();
		address = EhrWsClient.address();
	}

	/**
	 * Wraps the body in a SOAP 1.2 envelope that binds the prefix ns to the namespace and posts it
	 * to the address plus "/" plus the service. The body is returned whatever the HTTP status, so
	 * a fault shows up in the failed assertion's message.
	 */
	private static String call(String service, String namespace, String body) throws Exception {
		String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ns=\"" + namespace + "\"><s:Body>"
				+ body + "</s:Body></s:Envelope>";
		HttpRequest rq = HttpRequest.newBuilder(URI.create(address + "/" + service))
				.header("Content-Type", "application/soap+xml; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(envelope)).build();
		return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString()).body();
	}

	private static String validateBuild(String version, String buildNumber) throws Exception {
		return call("EhrWSZZZTheLast", "http://remoting.ws.ehr.lanbelor.com/", "<ns:validateBuild><arg0><clientVersion>" + version
				+ "</clientVersion><clientBuildNumber>" + buildNumber + "</clientBuildNumber></arg0></ns:validateBuild>");
	}

	@Test
	void validateBuildComparesVersionAndBuildNumberWithTheServers() throws Exception {
		AppReleaseInfo info = new AppReleaseInfo();
		String rsp = validateBuild(info.getVersion(), info.getBuildNumber());
		assertTrue(rsp.contains("<versionMatch>true</versionMatch>") && rsp.contains("<buildNumberMatch>true</buildNumberMatch>"), rsp);

		// Appending "0" changes the build number but not the version.
		rsp = validateBuild(info.getVersion(), info.getBuildNumber() + "0");
		assertTrue(rsp.contains("<versionMatch>true</versionMatch>") && rsp.contains("<buildNumberMatch>false</buildNumberMatch>"), rsp);

		// With a different version, the build number counts as not matching even when it equals
		// the server's.
		rsp = validateBuild("0.0", info.getBuildNumber());
		assertTrue(rsp.contains("<versionMatch>false</versionMatch>") && rsp.contains("<buildNumberMatch>false</buildNumberMatch>"), rsp);
	}

	@Test
	void trcStoreAnswersQueries() throws Exception {
		// An empty query argument must still be answered with SUCCESS.
		String rsp = call("TRCWSStore", "http://trc.remoting.ws.ehr.lanbelor.com/", "<ns:queryTRC><arg0/></ns:queryTRC>");
		assertTrue(rsp.contains("<rspStatus>SUCCESS</rspStatus>"), rsp);
	}
}
