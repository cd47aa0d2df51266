/*
 * Posts two Provide and Register requests to a host whose handler is XdsFHIRCdaAll. The first CDA
 * becomes the Composition "c" plus the entry id, with its vital sign Observation. The second
 * submission replaces the first through an RPLC association; afterwards the first Composition and
 * its Observation are gone and the second Composition exists.
 */
package com.lanbelor.cdr.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanbelor.fhir.standin.FhirServerStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.hl7.fhir.dstu3.model.Composition;
import org.hl7.fhir.dstu3.model.Observation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CDA handler in the susi host: a provided CDA document becomes a Composition with its vital
 * sign Observations; a replacement deletes them again.
 */
public class XdsFHIRCdaAllTest {

	@TempDir
	Path dir;

	/**
	 * Builds a CDA with one section holding an organizer with a single heart rate observation. The
	 * argument is used both as the id extension and as the measured value, so cda("72") gives
	 * identifier 72 and a reading of 72 /min.
	 */
	static byte[] cda(String value) {
		return ("<ClinicalDocument xmlns='urn:hl7-org:v3'><id root='1.2.40.0.34.99.9' extension='" + value + "'/>"
				+ "<code code='11490-0' codeSystem='2.16.840.1.113883.6.1' displayName='Entlassungsbrief'/><title>Brief</title>"
				+ "<effectiveTime value='20250301101500'/><confidentialityCode code='N' codeSystem='2.16.840.1.113883.5.25'/>"
				+ "<component><structuredBody><component><section><code code='8716-3' codeSystem='2.16.840.1.113883.6.1' displayName='Vitalparameter'/>"
				+ "<title>Vitalparameter</title><entry><organizer classCode='CLUSTER' moodCode='EVN'><statusCode code='completed'/>"
				+ "<effectiveTime value='20250301100000'/><component><observation classCode='OBS' moodCode='EVN'>"
				+ "<code code='8867-4' codeSystem='2.16.840.1.113883.6.1' displayName='Herzfrequenz'/><statusCode code='completed'/>"
				+ "<effectiveTime value='20250301100000'/><value xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='PQ' value='" + value
				+ "' unit='/min'/></observation></component></organizer></entry></section></component></structuredBody></component></ClinicalDocument>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Unique ids are derived from uid: the set gets uid + ".1" and the document uid + ".2", so two
	 * submissions with different uids do not collide. The HasMember id is sub + "_hm".
	 */
	static String submission(String sub, String doc, String uid, String replaced) {
		String objects = XdsMetadata.submissionSet(sub, uid + ".1") + XdsMetadata.document(doc, uid + ".2", "Brief")
				+ XdsMetadata.hasMember(sub + "_hm", sub, doc);
		// When an entry is being replaced, an RPLC association with id doc + "_rplc" is added; its
		// source is the new entry and its target the old one.
		if (replaced != null)
			objects += "<rim:Association id='" + doc + "_rplc' associationType='urn:ihe:iti:2007:AssociationType:RPLC' sourceObject='" + doc
					+ "' targetObject='" + replaced + "'/>";
		return objects;
	}

	@Test
	public void cdaBecomesCompositionAndReplacementDeletesIt() throws Exception {
		try (FhirServerStandIn cdr = XdsFhirHost.cdr(); XdsFhirHost host = new XdsFhirHost(dir, cdr.url(), "<XdsFHIRCdaAll key='cda'/>")) {
			String pnr = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
			// The first submission has no replacement, so only the new Composition and its
			// Observation are written.
			assertEquals(200, host.post(pnr, XdsMetadata.provideAndRegister(submission("Submission01", "Document01", "1.2.40.0.34.99.8", null), "Document01", cda("72"))).statusCode());
			// The Composition id is "c" followed by the entry UUID: "Document01" gives
			// "cDocument01".
			Composition c = (Composition) cdr.get("Composition", "cDocument01");
			assertNotNull(c, "composition of the document");
			assertEquals("Brief", c.getTitle());
			// The Composition identifier takes the extension of the CDA id, which here is the same
			// "72" that cda() also writes as the value.
			assertEquals("72", c.getIdentifier().getValue(), "the document id's extension");
			String obsRef = c.getSectionFirstRep().getEntryFirstRep().getReference();
			// The entry reference is cut after its first '/', so a reference of the form
			// "Observation/x" gives the id "x" for the lookup.
			Observation obs = (Observation) cdr.get("Observation", obsRef.substring(obsRef.indexOf('/') + 1));
			assertEquals("8867-4", obs.getCode().getCodingFirstRep().getCode());

			// A different uid base keeps the unique ids distinct, and the association names
			// Document01 as the entry being replaced.
			assertEquals(200, host.post(pnr, XdsMetadata.provideAndRegister(submission("Submission02", "Document02", "1.2.40.0.34.99.9", "Document01"), "Document02", cda("80"))).statusCode());
			assertNull(cdr.get("Composition", "cDocument01"), "the replaced composition is deleted");
			// The same Observation id as before must now find nothing, which shows the delete
			// reached the Composition's section entries too.
			assertNull(cdr.get("Observation", obsRef.substring(obsRef.indexOf('/') + 1)), "with its entries");
			assertNotNull(cdr.get("Composition", "cDocument02"));
		}
	}
}
