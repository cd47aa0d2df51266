/*
 * Runs the sample message through the STU3 mapper and checks the message bundle it returns:
 * header, patient, encounter, request, report, observation and specimen. It also checks that the
 * report's references point at the same objects that sit in the bundle. The second test edits the
 * sample's visit segment and checks the encounter's extra location and its hospitalization codes.
 */
package com.lanbelor.hl7.mapping.messages;

import static org.junit.jupiter.api.Assertions.*;

import com.lanbelor.hl7.mapping.OruR01Sample;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.DiagnosticReport;
import org.hl7.fhir.dstu3.model.Encounter;
import org.hl7.fhir.dstu3.model.Location;
import org.hl7.fhir.dstu3.model.MessageHeader;
import org.hl7.fhir.dstu3.model.Observation;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.ProcedureRequest;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.Specimen;
import org.junit.jupiter.api.Test;

class UnsolicitedObservationMapperTest {

	/**
	 * Collects the bundle's resources of one type in entry order, so get(0) is the first such
	 * entry.
	 */
	private static <T extends Resource> List<T> all(Bundle bundle, Class<T> type) {
		return bundle.getEntry().stream().map(Bundle.BundleEntryComponent::getResource)
				.filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	@Test
	void oruR01BecomesAnStu3MessageBundle() throws Exception {
		Bundle bundle = new UnsolicitedObservationMapper(new HL7v2FhirConfiguration())
				.convert(OruR01Sample.parse(OruR01Sample.ORU_R01));

		assertEquals(Bundle.BundleType.MESSAGE, bundle.getType());
		// A message bundle has its MessageHeader as first entry; the header id comes from the
		// control id in MSH-10.
		MessageHeader header = (MessageHeader) bundle.getEntry().get(0).getResource();
		assertEquals("MSG00001", header.getIdElement().getIdPart());
		assertEquals("LAB", header.getSource().getName());

		Patient patient = all(bundle, Patient.class).get(0);
		assertEquals("123456", patient.getIdentifierFirstRep().getValue());
		assertEquals("Doe", patient.getNameFirstRep().getFamily());
		Encounter encounter = all(bundle, Encounter.class).get(0);
		assertEquals("IMP", encounter.getClass_().getCode());

		ProcedureRequest request = all(bundle, ProcedureRequest.class).get(0);
		// In the sample, ORC-5 carries CM and OBR-25 carries F.
		assertEquals(ProcedureRequest.ProcedureRequestStatus.COMPLETED, request.getStatus());
		DiagnosticReport report = all(bundle, DiagnosticReport.class).get(0);
		assertEquals(DiagnosticReport.DiagnosticReportStatus.FINAL, report.getStatus());
		// assertSame, not assertEquals: the references must hold the very resource instances added
		// to the bundle, not copies.
		assertSame(encounter, report.getContext().getResource());
		assertSame(request, report.getBasedOnFirstRep().getResource());
		assertEquals("Brown", ((Practitioner) report.getPerformerFirstRep().getActor().getResource()).getNameFirstRep().getFamily());

		Observation cholesterol = all(bundle, Observation.class).get(0);
		// compareTo ignores scale, so a stored 185 or 185.0 both pass, where equals would reject
		// 185.0.
		assertEquals(0, new BigDecimal("185").compareTo(cholesterol.getValueQuantity().getValue()));
		assertEquals("N", cholesterol.getInterpretation().getCodingFirstRep().getCode());
		// The NTE segment after the first OBX supplies this comment.
		assertEquals("Fasting sample", cholesterol.getComment());

		Specimen specimen = all(bundle, Specimen.class).get(0);
		assertEquals("BLD", specimen.getType().getCodingFirstRep().getCode());
		assertSame(specimen, report.getSpecimenFirstRep().getResource());
	}

	/** The visit's temporary location (PV1-11) follows its current one; PV1-13 gives the re-admission, PV1-14 the admit source. */
	@Test
	void visitTemporaryLocationReAdmissionAndAdmitSourceGoToTheEncounter() throws Exception {
		Bundle bundle = new UnsolicitedObservationMapper(new HL7v2FhirConfiguration())
				.convert(OruR01Sample.parse(OruR01Sample.ORU_R01.replace("Dr" + "|".repeat(12) + "V1001", "Dr||||ER^12^3||R|7|||||V1001")));
		Encounter encounter = all(bundle, Encounter.class).get(0);
		assertEquals(2, encounter.getLocation().size());
		assertEquals("3", ((Location) encounter.getLocation().get(1).getLocationTarget()).getName());
		assertEquals("R", encounter.getHospitalization().getReAdmission().getCodingFirstRep().getCode());
		assertEquals("emd", encounter.getHospitalization().getAdmitSource().getCodingFirstRep().getCode());
	}
}
