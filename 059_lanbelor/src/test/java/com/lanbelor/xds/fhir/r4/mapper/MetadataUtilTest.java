/*
 * Tests MetadataUtil's conversions between FHIR Patient, Practitioner and Organization resources
 * and the caret-separated CX, XCN, XON and XTN strings XDS uses. It also merges a practitioner and
 * an organization into one AuthorMetadata and splits it back into two references.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.metadata.AuthorMetadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.junit.jupiter.api.Test;

class MetadataUtilTest
{
	@Test
	void xdsPatientIdFromPatientIdentifierOfTheDomain() throws Exception
	{
		Patient patient = XdsTestData.patient();
		assertEquals("4711^^^&1.2.40.0.34.1&ISO", MetadataUtil.getXdsPatientID("1.2.40.0.34.1", patient));

		// The patient has no identifier in domain 1.2.40.0.34.2, so the lookup throws instead of
		// returning null.
		Exception e = assertThrows(Exception.class, () -> MetadataUtil.getXdsPatientID("1.2.40.0.34.2", patient));
		assertTrue(e.getMessage().startsWith("Found no Patient.identifier with system"));
	}

	@Test
	void practitionerAndOrganizationAsXcnXonXtnAndBack()
	{
		Practitioner practitioner = new Practitioner();
		practitioner.addIdentifier().setSystem("1.2.40.0.34.4").setValue("123");
		practitioner.addName().setFamily("Huber").addGiven("Franz").addPrefix("Dr");
		practitioner.addTelecom().setSystem(ContactPoint.ContactPointSystem.EMAIL).setValue("huber@example.org");
		practitioner.addTelecom().setSystem(ContactPoint.ContactPointSystem.PHONE).setValue("+43 1 234");
		Organization organization = new Organization().setName("Klinik Nord");
		organization.addIdentifier().setSystem("1.2.40.0.34.3").setValue("42");

		// The identifier system is copied as written into the assigning authority, with no
		// urn:oid: prefix added.
		assertEquals("123^Huber^Franz^^^Dr^^^1.2.40.0.34.4", MetadataUtil.getPractitionerPersonXCN(practitioner));
		// Only the email becomes an XTN, as ^^Internet^address; the phone entry does not appear.
		assertEquals(Collections.singletonList("^^Internet^huber@example.org"), MetadataUtil.getPractitionerTelecomXTN(practitioner));
		assertEquals("Klinik Nord^^^^^1.2.40.0.34.3^^^^42", MetadataUtil.getOrganizationXON(organization));
		// An Organization with neither name nor identifier yields null.
		assertNull(MetadataUtil.getOrganizationXON(new Organization()));

		// practitioner and authorOrg merge into one author, which maps back to both resources
		AuthorMetadata author = MetadataUtil.getAuthorMetadata(new Reference(practitioner), new STL());
		// The overload taking an existing author adds the organization to it as an institution.
		author = MetadataUtil.getAuthorMetadata(new Reference(organization), author, new STL());
		assertEquals("123^Huber^Franz^^^Dr^^^1.2.40.0.34.4", author.getAuthorPerson());
		assertEquals(Collections.singletonList("Klinik Nord^^^^^1.2.40.0.34.3^^^^42"), author.getAuthorInstitution());

		List<Reference> refs = new ArrayList<Reference>();
		// Splits the author into a Practitioner reference first and an Organization reference
		// second.
		MetadataUtil.addAuthor(refs, author);
		assertEquals(2, refs.size());
		assertEquals("Huber", ((Practitioner) refs.get(0).getResource()).getNameFirstRep().getFamily());
		Organization org = (Organization) refs.get(1).getResource();
		// Coming back from XON, the identifier system gains a urn:oid: prefix that the input did
		// not have.
		assertEquals("urn:oid:1.2.40.0.34.3", org.getIdentifierFirstRep().getSystem());
		assertEquals("42", org.getIdentifierFirstRep().getValue());
	}
}
