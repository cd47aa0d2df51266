/*
 * Runs create, read, conditional update, version read, history, delete, search, paging,
 * _revinclude and metadata requests against one CDR over HTTP, and checks the status codes and
 * FHIR JSON that come back. start() brings the shared server up once; every request then goes
 * through CDRTestServer.call, which returns the status, the parsed body and the connection's
 * headers. Each test creates its own patients under a family name of its own, so its searches only
 * count what it wrote itself.
 */
package com.lanbelor.cdr;

import static com.lanbelor.cdr.CDRTestServer.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cdr.CDRTestServer.Rsp;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The CDR (shipped configuration cs/SpiritCDR.xml) in the susi host, on an Elasticsearch 7 node run
 * in this JVM on 127.0.0.1 (free ports): CDRTestServer.
 */
@Timeout(value = 5, unit = TimeUnit.MINUTES)
class CDRBaseAppTest {

	/**
	 * base() starts the CDR and its Elasticsearch node only on its first call, so the tests below
	 * reuse the running server.
	 */
	@BeforeAll
	static void start() throws Exception {
		CDRTestServer.base();
	}

	@Test
	void createReadUpdateVreadDeletePatient() throws Exception {
		Rsp created = call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"gender\":\"female\",\"name\":[{\"family\":\"Muster\",\"given\":[\"Eva\"]}]}", null);
		assertEquals(201, created.status);
		String location = created.conn.getHeaderField("Location");
		// The id lies between "/Patient/" (9 characters) and "/_history": for
		// ".../Patient/abc/_history/1" it is "abc". Without "/_history" in the header, indexOf
		// gives -1 and substring throws.
		String id = location.substring(location.indexOf("/Patient/") + 9, location.indexOf("/_history"));

		Rsp read = call("GET", "/Patient/" + id, null, null);
		assertEquals(200, read.status);
		assertEquals("Muster", ((JSONObject) ((JSONArray) read.json().get("name")).get(0)).get("family"));
		assertEquals("1", ((JSONObject) read.json().get("meta")).get("versionId"));
		assertEquals("W/\"1\"", read.conn.getHeaderField("ETag"));

		String update = "{\"resourceType\":\"Patient\",\"id\":\"" + id + "\",\"gender\":\"female\",\"name\":[{\"family\":\"Muster-Berg\"}]}";
		// The resource is at version 1, so an If-Match of version 7 must be refused with 409 and
		// an OperationOutcome, while W/"1" is accepted.
		Rsp wrong = call("PUT", "/Patient/" + id, update, "W/\"7\"");
		assertEquals(409, wrong.status);
		assertEquals("OperationOutcome", wrong.json().get("resourceType"));
		assertEquals(200, call("PUT", "/Patient/" + id, update, "W/\"1\"").status);

		Rsp v1 = call("GET", "/Patient/" + id + "/_history/1", null, null);
		assertEquals(200, v1.status);
		assertEquals("Muster", ((JSONObject) ((JSONArray) v1.json().get("name")).get(0)).get("family"));
		// the history copy is written without refresh: Elasticsearch finds it within its refresh interval (1 s)
		Rsp history = call("GET", "/Patient/" + id + "/_history", null, null);
		// The loop waits at most 30 × 200 ms = 6 s for both versions (the created one and the
		// update) to show up in the history.
		for (int i = 0; i < 30 && history.json().getInt("total") < 2; i++) {
			Thread.sleep(200);
			history = call("GET", "/Patient/" + id + "/_history", null, null);
		}
		assertEquals("history", history.json().get("type"));
		assertEquals(2, history.json().getInt("total"));

		// After the delete, a plain read must give 404 with an OperationOutcome body.
		assertEquals(204, call("DELETE", "/Patient/" + id, null, null).status);
		Rsp gone = call("GET", "/Patient/" + id, null, null);
		assertEquals(404, gone.status);
		assertEquals("OperationOutcome", gone.json().get("resourceType"));
	}

	@Test
	void searchObservationsWithParametersAndPaging() throws Exception {
		String patient = "Patient/" + idOf(call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Seeker\"}]}", null));
		// Two observations carry 8867-4 and one carries 9279-1, so filtering by subject and 8867-4
		// gives a total of 2.
		for (String code : new String[] {"8867-4", "8867-4", "9279-1"}) {
			assertEquals(201, call("POST", "/Observation", "{\"resourceType\":\"Observation\",\"status\":\"final\",\"code\":{\"coding\":[{\"system\":\"http://loinc.org\",\"code\":\"" + code
					+ "\"}]},\"subject\":{\"reference\":\"" + patient + "\"}}", null).status);
		}
		// With _count=1 the first page holds one of the two matches, so a "next" link must offer
		// offset 1 (_from=1).
		Rsp page = call("GET", "/Observation?subject=" + patient + "&code=8867-4&_count=1", null, null);
		assertEquals(200, page.status);
		JSONObject bundle = page.json();
		assertEquals("searchset", bundle.get("type"));
		assertEquals(2, bundle.getInt("total"));
		assertEquals(1, ((JSONArray) bundle.get("entry")).length());
		String next = null;
		JSONArray links = (JSONArray) bundle.get("link");
		for (int i = 0; i < links.length(); i++) {
			if ("next".equals(((JSONObject) links.get(i)).get("relation"))) next = (String) ((JSONObject) links.get(i)).get("url");
		}
		assertNotNull(next);
		assertTrue(next.contains("_from=1"), next);

		// A patient with family Seeker already exists, so the create under If-None-Exist is
		// expected to answer 200 and not 201.
		Rsp conditional = call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Seeker\"}]}", null, "If-None-Exist", "family=Seeker");
		assertEquals(200, conditional.status);
	}

	@Test
	void revincludeObservationsOfEveryPatientFound() throws Exception {
		for (int i = 0; i < 2; i++) {
			String patient = "Patient/" + idOf(call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Included\"}]}", null));
			assertEquals(201, call("POST", "/Observation", "{\"resourceType\":\"Observation\",\"status\":\"final\",\"subject\":{\"reference\":\"" + patient + "\"}}", null).status);
		}
		// Two patients plus one observation each should give 4 entries.
		Rsp found = call("GET", "/Patient?family=Included&_revinclude=Observation:patient", null, null);
		assertEquals(200, found.status);
		assertEquals(4, ((JSONArray) found.json().get("entry")).length(), found.body);
	}

	@Test
	void revincludeIsNotCutAtThePageSize() throws Exception {
		String patient = "Patient/" + idOf(call("POST", "/Patient", "{\"resourceType\":\"Patient\",\"name\":[{\"family\":\"Paged\"}]}", null));
		for (int i = 0; i < 2; i++) {
			assertEquals(201, call("POST", "/Observation", "{\"resourceType\":\"Observation\",\"status\":\"final\",\"subject\":{\"reference\":\"" + patient + "\"}}", null).status);
		}
		// _count=1 limits the matched patients to one, but both of its observations must still be
		// included: 1 + 2 = 3 entries.
		Rsp found = call("GET", "/Patient?family=Paged&_count=1&_revinclude=Observation:patient", null, null);
		assertEquals(200, found.status);
		assertEquals(3, ((JSONArray) found.json().get("entry")).length(), found.body);
	}

	@Test
	void unsupportedResourceAndMetadata() throws Exception {
		// Medication is not served, so even a read by id gives 404 with an OperationOutcome.
		Rsp unknown = call("GET", "/Medication/1", null, null);
		assertEquals(404, unknown.status);
		assertEquals("OperationOutcome", unknown.json().get("resourceType"));

		Rsp meta = call("GET", "/metadata", null, null);
		assertEquals(200, meta.status);
		assertEquals("CapabilityStatement", meta.json().get("resourceType"));
	}

	/**
	 * Only works for a Location header of a created Patient, which contains "/Patient/" and
	 * "/_history".
	 */
	private static String idOf(Rsp created) {
		String location = created.conn.getHeaderField("Location");
		return location.substring(location.indexOf("/Patient/") + 9, location.indexOf("/_history"));
	}
}
