/*
 * Checks the R4 mapper end to end on the sample message and guards its input. The first test walks
 * each kind of resource in the bundle and the source field of each checked value. The second
 * expects IllegalArgumentException for a non-ORU message and for a missing configuration.
 */
package com.lanbelor.hl7.mapping.v2fhir.messages;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.hl7.mapping.OruR01Sample;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Resource;
import org.hl7.fhir.r4.model.ServiceRequest;
import org.hl7.fhir.r4.model.Specimen;
import org.junit.jupiter.api.Test;

class UnsolicitedObservationMapperTest {

	private static <T extends Resource> List<T> all(Bundle bundle, Class<T> type) {
		return bundle.getEntry().stream().map(Bundle.BundleEntryComponent::getResource)
				.filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	@Test
	void oruR01BecomesAnR4MessageBundle() throws Exception {
		Bundle bundle = new UnsolicitedObservationMapper(new HL7v2FhirConfiguration())
				.convert(OruR01Sample.parse(OruR01Sample.ORU_R01));

		assertEquals(Bundle.BundleType.MESSAGE, bundle.getType());
		MessageHeader header = (MessageHeader) bundle.getEntry().get(0).getResource();
		assertEquals("MSG00001", header.getIdElement().getIdPart());
		assertEquals("LAB", header.getSource().getName());
		// MSH-3 names the source and MSH-5 the destination.
		assertEquals("EHR", header.getDestinationFirstRep().getName());

		Patient patient = all(bundle, Patient.class).get(0);
		// The system is the universal id of PID-3's assigning authority, written as an OID URN.
		assertEquals("urn:oid:1.2.3.4", patient.getIdentifierFirstRep().getSystem());
		assertEquals("123456", patient.getIdentifierFirstRep().getValue());
		// Index 1 relies on order: PID-3 identifiers are added before the PID-18 account number.
		assertEquals("ACC-9", patient.getIdentifier().get(1).getValue());
		assertEquals("Doe", patient.getNameFirstRep().getFamily());
		// Given name and middle name both become given parts; prefix, suffix and degree are
		// checked in SegmentConvertersTest.
		assertEquals("John Q", patient.getNameFirstRep().getGivenAsSingleString());
		assertEquals(Enumerations.AdministrativeGender.MALE, patient.getGender());
		assertEquals("Springfield", patient.getAddressFirstRep().getCity());
		assertEquals("62701", patient.getAddressFirstRep().getPostalCode());
		assertEquals("M", patient.getMaritalStatus().getCodingFirstRep().getCode());

		Encounter encounter = all(bundle, Encounter.class).get(0);
		assertEquals("IMP", encounter.getClass_().getCode());
		// The visit number comes from PV1-19 and the participant from the attending doctor in
		// PV1-7.
		assertEquals("V1001", encounter.getIdentifierFirstRep().getValue());
		assertEquals("Smith", ((Practitioner) encounter.getParticipantFirstRep().getIndividualTarget()).getNameFirstRep().getFamily());

		ServiceRequest request = all(bundle, ServiceRequest.class).get(0);
		assertEquals(ServiceRequest.ServiceRequestStatus.COMPLETED, request.getStatus());
		// The placer number is added before the filler number, so it comes first; the requester is
		// the ORC-12 ordering provider.
		assertEquals("PLC-100", request.getIdentifierFirstRep().getValue());
		assertEquals("Brown", ((Practitioner) request.getRequester().getResource()).getNameFirstRep().getFamily());

		DiagnosticReport report = all(bundle, DiagnosticReport.class).get(0);
		assertEquals(DiagnosticReport.DiagnosticReportStatus.FINAL, report.getStatus());
		assertEquals("24331-1", report.getCode().getCodingFirstRep().getCode());
		assertSame(patient, report.getSubject().getResource());
		assertSame(request, report.getBasedOnFirstRep().getResource());
		// Both OBX segments become results of the one report.
		assertEquals(2, report.getResult().size());

		List<Observation> observations = all(bundle, Observation.class);
		assertEquals(2, observations.size());
		Observation cholesterol = observations.get(0);
		assertEquals("2093-3", cholesterol.getCode().getCodingFirstRep().getCode());
		assertEquals(0, new BigDecimal("185").compareTo(cholesterol.getValueQuantity().getValue()));
		// The quantity code is OBX-6 component 1; component 2 gives the unit text.
		assertEquals("mg/dL", cholesterol.getValueQuantity().getCode());
		assertEquals(Observation.ObservationStatus.FINAL, cholesterol.getStatus());
		assertEquals("<200", cholesterol.getReferenceRangeFirstRep().getText());
		assertEquals("Fasting sample", cholesterol.getNoteFirstRep().getText());
		// The responsible observer becomes a Practitioner entry of its own.
		Practitioner observer = (Practitioner) cholesterol.getPerformerFirstRep().getResource();
		// Identity comparison: the same Practitioner object must be both referenced by the
		// observation and held as a bundle entry, since OBXConverter leaves adding entries to its
		// caller.
		assertTrue(bundle.getEntry().stream().anyMatch(e -> e.getResource() == observer));
		assertEquals("9999", observer.getIdentifierFirstRep().getValue());
		// The second OBX has value type ST, which falls through to a plain string value.
		assertEquals("Hemolysed", observations.get(1).getValueStringType().getValue());

		Specimen specimen = all(bundle, Specimen.class).get(0);
		assertSame(specimen, report.getSpecimenFirstRep().getResource());
		assertEquals("SPC-1", specimen.getIdentifierFirstRep().getValue());
		// SPM-2 carries its identifier as subcomponents, with the value first and the universal id
		// third.
		assertEquals("urn:oid:1.2.3.9", specimen.getIdentifierFirstRep().getSystem());
		assertEquals("BLD", specimen.getType().getCodingFirstRep().getCode());
		assertEquals("VENIP", specimen.getCollection().getMethod().getCodingFirstRep().getCode());
		// SPM-12 gives the collected amount.
		assertEquals(0, new BigDecimal("2.5").compareTo(specimen.getCollection().getQuantity().getValue()));
	}

	@Test
	void onlyOruR01WithAConfigurationIsMapped() throws Exception {
		String adt = "MSH|^~\\&|ADT|HOSPITAL|EHR|CLINIC|20240315103000||ADT^A01^ADT_A01|MSG00002|P|2.5\rEVN|A01|20240315103000\rPID|1||123456\rPV1|1|I\r";
		// An ADT^A01 message is refused even when a configuration is given.
		assertThrows(IllegalArgumentException.class,
				() -> new UnsolicitedObservationMapper(new HL7v2FhirConfiguration()).convert(OruR01Sample.parse(adt)));
		// Parsing and construction both run inside the lambda, so the exception may come from the
		// constructor or from convert.
		assertThrows(IllegalArgumentException.class,
				() -> new UnsolicitedObservationMapper(null).convert(OruR01Sample.parse(OruR01Sample.ORU_R01)));
	}
}
