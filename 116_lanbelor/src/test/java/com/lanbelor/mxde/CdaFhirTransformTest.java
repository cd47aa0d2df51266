/*
 * Tests the mapping of a CDA document from the test resources to FHIR R4 resources and back again.
 * cda parses a file namespace-aware, and transform loads the mXDE test configuration before each
 * conversion and passes fixed patient, repository and document ids. The tests pick resources by
 * type from the returned list. The round trip wraps them in a Bundle for the reverse transform and
 * queries the result with XPath on local-name(), so namespace prefixes do not matter.
 */
package com.lanbelor.mxde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.exception.SException;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.mxde.fhir.r4.transform.CdaToFhirTransform;
import com.lanbelor.mxde.fhir.r4.transform.FhirToCdaTransform;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Composition;
import org.hl7.fhir.r4.model.Condition;
import org.hl7.fhir.r4.model.Provenance;
import org.hl7.fhir.r4.model.Resource;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The CDA to FHIR R4 mapper (CdaToFhirTransform) and back (FhirToCdaTransform), with the mXDE
 * configuration of the test CDR.
 */
public class CdaFhirTransformTest {

	static Document cda(String name) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		// The path is relative, so the tests must run from the directory that contains the module
		// folder.
		return f.newDocumentBuilder().parse(new File("116_lanbelor/src/test/resources/cda/" + name));
	}

	static List<IBaseResource> transform(String name) throws Exception {
		return transform(cda(name));
	}

	static List<IBaseResource> transform(Document cda) throws Exception {
		// Runs before every transform, because the transform receives the configuration singleton.
		MxdeTestSupport.config();
		// The patient id reappears at the end of the Composition subject reference, the second id
		// as the provenance entity's identifier system, and the third id as the provenance id, as
		// cdaToFhirAndBack checks.
		return new CdaToFhirTransform(cda, "P-100^^^&1.2.40.0.34.99.111.1.3&ISO", "1.2.3.4.5", "1.2.40.0.34.99.111.1.1.DOC-4711",
				new Date(), MXDEConfiguration.getInstance(), new STL()).getResources();
	}

	@Test
	public void cdaToFhirAndBack() throws Exception {
		List<IBaseResource> resources = transform("discharge-summary.xml");
		// findFirst().get() throws when no Composition was produced, which fails the test.
		Composition c = (Composition) resources.stream().filter(Composition.class::isInstance).findFirst().get();
		assertEquals("Entlassungsbrief", c.getTitle());
		assertEquals("11490-0", c.getType().getCodingFirstRep().getCode());
		assertEquals("http://loinc.org", c.getType().getCodingFirstRep().getSystem());
		assertEquals(Composition.DocumentConfidentiality.N, c.getConfidentiality());
		assertEquals("de-AT", c.getLanguage());
		assertTrue(c.getSubject().getReference().endsWith("/Patient/P-100^^^&1.2.40.0.34.99.111.1.3&ISO"), c.getSubject().getReference());
		// the problem list: a section with its List
		assertEquals("11450-4", c.getSectionFirstRep().getCode().getCodingFirstRep().getCode());
		// the problem a Condition with the observation's code, its OID code system given as the FHIR system (cs/CDA.xml)
		assertTrue(resources.stream().anyMatch(r -> r instanceof Condition && "282291009".equals(((Condition) r).getCode().getCodingFirstRep().getCode())
				&& "http://snomed.info/sct".equals(((Condition) r).getCode().getCodingFirstRep().getSystem())), "the problem");
		// the provenance under the document's unique id names the document at the repository
		Provenance provenance = (Provenance) resources.stream().filter(Provenance.class::isInstance).findFirst().get();
		assertEquals("1.2.40.0.34.99.111.1.1.DOC-4711", provenance.getIdElement().getIdPart());
		assertEquals("1.2.3.4.5", provenance.getEntityFirstRep().getWhat().getIdentifier().getSystem());

		Bundle bundle = new Bundle();
		// The list holds IBaseResource, while Bundle entries need an R4 Resource, hence the cast.
		for (IBaseResource r : resources) bundle.addEntry().setResource((Resource) r);
		Document back = new FhirToCdaTransform(bundle, new STL()).getCda();
		XPath xp = XPathFactory.newInstance().newXPath();
		assertEquals("Entlassungsbrief", xp.evaluate("/*[local-name()='ClinicalDocument']/*[local-name()='title']", back));
		assertEquals("de-AT", xp.evaluate("/*/*[local-name()='languageCode']/@code", back));
		// The effective time, as CdaConverter reads it, must match between the source document and
		// the regenerated one.
		assertEquals(new CdaConverter(cda("discharge-summary.xml")).getEffectiveTime(), new CdaConverter(back).getEffectiveTime());
	}

	@Test
	public void aCompositionWithoutConfidentialityMapsBack() throws Exception {
		List<IBaseResource> resources = transform("discharge-summary.xml");
		Bundle bundle = new Bundle();
		for (IBaseResource r : resources) bundle.addEntry().setResource((Resource) r);
		// With confidentiality removed from the Composition, the back transform must still produce
		// a document with the title.
		resources.stream().filter(Composition.class::isInstance).forEach(r -> ((Composition) r).setConfidentiality(null));
		Document back = new FhirToCdaTransform(bundle, new STL()).getCda();
		assertEquals("Entlassungsbrief", XPathFactory.newInstance().newXPath().evaluate("/*[local-name()='ClinicalDocument']/*[local-name()='title']", back));
	}

	@Test
	public void referralAndPlanOfCareSectionsMap() throws Exception {
		// the reason for visit section of the summary, coded as reason for referral, then as plan of care
		for (String[] section : new String[][] {{"42349-1", "ServiceRequest"}, {"18776-5", "CarePlan"}}) {
			// The document is parsed again on each round because the loop below rewrites its
			// codes.
			Document d = cda("discharge-summary.xml");
			// The "*" namespace matches code elements in any namespace.
			NodeList codes = d.getElementsByTagNameNS("*", "code");
			for (int i = 0; i < codes.getLength(); i++)
				if ("29299-5".equals(((Element) codes.item(i)).getAttribute("code"))) ((Element) codes.item(i)).setAttribute("code", section[0]);
			assertTrue(transform(d).stream().anyMatch(r -> section[1].equals(r.fhirType())), section[1]);
		}
	}

	@Test
	public void aCdaWithoutItsCodeIsRejected() throws Exception {
		// The exception is expected to wrap an SException as its cause; the cause is printed in
		// the failure message.
		Exception e = assertThrows(Exception.class, () -> transform("discharge-summary-no-code.xml"));
		assertTrue(e.getCause() instanceof SException, String.valueOf(e.getCause()));
	}
}
