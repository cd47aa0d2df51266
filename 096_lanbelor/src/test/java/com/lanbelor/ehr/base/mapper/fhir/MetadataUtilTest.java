/*
 * Checks the static conversions in MetadataUtil between FHIR Patient, Organization and
 * Practitioner resources and the caret-separated strings used in XDS metadata: CX patient IDs,
 * XON, XTN and XCN. Most conversions are run in both directions and the results compared. A second
 * test builds a mixed Bundle to check the per-type filters and the UUID check in FhirUtil.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import static com.lanbelor.ehr.base.mapper.fhir.MhdTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.xds.metadata.AuthorMetadata;

import java.util.Arrays;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class MetadataUtilTest
{
	@Test
	void resourcesToXcnXonXtnAndBack() throws Exception
	{
		// The domain must carry the urn:oid prefix to match the patient identifier's system; a
		// bare OID finds no identifier and throws.
		assertEquals("4711^^^&" + XDS_DOMAIN + "&ISO", MetadataUtil.getXdsPatientID("urn:oid:" + XDS_DOMAIN, patient()));
		Exception e = assertThrows(Exception.class, () -> MetadataUtil.getXdsPatientID("1.2.3.4", patient()));
		assertEquals("Found no Patient.identifier with system: 1.2.3.4 (xdsDomain)!", e.getMessage());

		Organization clinic = new Organization();
		clinic.setName("Klinik Nord");
		// The identifier system is a bare OID here. The identical XON produced after switching to
		// urn:oid: below shows that the prefix makes no difference when building the XON.
		clinic.addIdentifier().setSystem("1.2.40.0.34").setValue("1.2.40.0.34.3.1.7");
		clinic.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setValue("+43 1 234");
		clinic.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue("office@klinik-nord.example");
		// XON layout traced: name in component 1, assigning authority OID in component 6 after
		// five separators, organization ID in component 10 after four more.
		String xon = MetadataUtil.getOrganizationXON(clinic);
		assertEquals("Klinik Nord^^^^^1.2.40.0.34^^^^1.2.40.0.34.3.1.7", xon);
		// Only the email contact point becomes an XTN; the phone entry is dropped, giving a
		// one-element list.
		assertEquals(Arrays.asList("^^Internet^office@klinik-nord.example"), MetadataUtil.getOrganizationTelecomXTN(clinic));
		// An organization with neither a name nor an identifier yields null rather than an empty
		// XON.
		assertNull(MetadataUtil.getOrganizationXON(new Organization()));

		// Parsing the XON back adds the urn:oid prefix to the identifier system.
		Organization back = MetadataUtil.getOrganization(xon, "^^Internet^office@klinik-nord.example");
		assertEquals("urn:oid:1.2.40.0.34", back.getIdentifierFirstRep().getSystem());
		assertEquals("1.2.40.0.34.3.1.7", back.getIdentifierFirstRep().getValue());
		assertEquals("office@klinik-nord.example", back.getTelecomFirstRep().getValue());
		clinic.getIdentifierFirstRep().setSystem("urn:oid:1.2.40.0.34");
		assertEquals(xon, MetadataUtil.getOrganizationXON(clinic));

		// XCN components traced: 1 ID, 2 family, 3 given, 4 empty, 5 suffix MSc, 6 prefix Dr;
		// rendering it back pads the string to nine components.
		Practitioner huber = MetadataUtil.getPractitioner("123^Huber^Franz^^MSc^Dr", null);
		assertEquals("Huber", huber.getNameFirstRep().getFamily());
		assertEquals("MSc", huber.getNameFirstRep().getSuffixAsSingleString());
		assertEquals("123^Huber^Franz^^MSc^Dr^^^", MetadataUtil.getPractitionerPersonXCN(huber));
		// A practitioner with no telecom gives null, not an empty list.
		assertNull(MetadataUtil.getPractitionerTelecomXTN(huber));
		// the organization author merged with the practitioner author keeps its institution
		AuthorMetadata author = MetadataUtil.getAuthorMetadata(new Reference(huber), MetadataUtil.getAuthorMetadata(new Reference(clinic)));
		assertEquals(Arrays.asList(xon), author.getAuthorInstitution());
	}

	@Test
	void bundleHelpers()
	{
		// The Bundle holds one List, one Patient and two DocumentReferences, so each filter has a
		// distinct expected count.
		Bundle bundle = new Bundle();
		bundle.addEntry().setResource(new ListResource());
		bundle.addEntry().setResource(patient());
		bundle.addEntry().setResource(new DocumentReference());
		bundle.addEntry().setResource(new DocumentReference());

		assertEquals(2, FhirUtil.getDocumentReferences(bundle).size());
		assertEquals(1, FhirUtil.getListResources(bundle).size());
		assertEquals("Muster", FhirUtil.getPatients(bundle).get(0).getNameFirstRep().getFamily());
		assertTrue(FhirUtil.getBinaries(bundle).isEmpty());
		// A null bundle yields an empty list instead of an exception.
		assertTrue(FhirUtil.getDocumentReferences(null).isEmpty());

		// Only the bare lowercase UUID form is accepted; both the upper-case form and the
		// urn:uuid-prefixed form are rejected.
		assertTrue(FhirUtil.isUUIDValid("3f2504e0-4f89-11d3-9a0c-0305e82c3301"));
		assertFalse(FhirUtil.isUUIDValid("3F2504E0-4F89-11D3-9A0C-0305E82C3301"));
		assertFalse(FhirUtil.isUUIDValid(DOC_UUID));
	}
}
