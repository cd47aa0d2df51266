/*
 * Calls single segment converters directly on parsed segments, without building a bundle, to check
 * mapping field by field. The tests cover EVN and PV1 into a header and encounter, and the PV1
 * temporary location and hospitalization codes. They also cover PID telecom and name parts under
 * two configurations, the SPM body-site fallback, and location roles taken from the person
 * location type.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import static org.junit.jupiter.api.Assertions.*;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.OruR01Sample;
import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.LocationExtractor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.ContactPoint;
import org.hl7.fhir.r4.model.Encounter;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Location;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Specimen;
import org.junit.jupiter.api.Test;

class SegmentConvertersTest {

	@Test
	void evnAndPv1SegmentsFillHeaderAndEncounter() throws Exception {
		// An inline ADT message whose EVN and PV1 carry fields the lab sample lacks: the EVN-4
		// reason, the EVN-5 operator, and a PV1-3 with building and floor. The 41 pipes after
		// PV1-3 put the admit and discharge times in PV1-44 and PV1-45.
		Message adt = OruR01Sample.parse("MSH|^~\\&|ADT|HOSPITAL|EHR|CLINIC|20240315103000||ADT^A01^ADT_A01|MSG00002|P|2.5\r"
				+ "EVN|A01|20240315103000||01|OP1^Operator^Olga^^^^^^&1.2.3.10\r"
				+ "PID|1||123456\r"
				+ "PV1|1|E|ER^12^3^^^^MAIN^1" + "|".repeat(41) + "20240315070000|20240316120000\r");
		// Paths here have no group names because ADT^A01 keeps these segments at the top level;
		// the ORU paths below need them.
		Terser terser = new Terser(adt);

		MessageHeader header = new MessageHeader();
		EVNConverter.convert(terser.getSegment("/EVN"), header, new HL7v2FhirConfiguration());
		assertEquals("01", header.getReason().getCodingFirstRep().getCode());
		Practitioner operator = (Practitioner) header.getEntererTarget();
		assertEquals("OP1", operator.getIdentifierFirstRep().getValue());
		// The operator's ninth component holds only the assigning authority's universal id, as
		// subcomponent two, which becomes the OID system.
		assertEquals("urn:oid:1.2.3.10", operator.getIdentifierFirstRep().getSystem());
		assertEquals("Operator", operator.getNameFirstRep().getFamily());

		Encounter encounter = new Encounter();
		PV1Converter.convert(terser.getSegment("/PV1"), encounter, new HL7v2FhirConfiguration());
		assertEquals("EMER", encounter.getClass_().getCode());
		// The person location becomes a chain bed -> room -> floor -> point of care -> building.
		Location bed = (Location) encounter.getLocationFirstRep().getLocation().getResource();
		assertEquals(Encounter.EncounterLocationStatus.ACTIVE, encounter.getLocationFirstRep().getStatus());
		assertEquals("3", bed.getName());
		Location room = (Location) bed.getPartOf().getResource();
		assertEquals("12", room.getName());
		Location floor = (Location) room.getPartOf().getResource();
		assertEquals("1", floor.getName());
		Location wing = (Location) floor.getPartOf().getResource();
		assertEquals("ER", wing.getName());
		// PV1-3 components used: 1 point of care, 2 room, 3 bed, 7 building, 8 floor; each
		// Location's partOf holds the next one up.
		assertEquals("MAIN", ((Location) wing.getPartOf().getResource()).getName());
		assertEquals(2024, encounter.getPeriod().getStartElement().getYear());
		assertEquals(16, encounter.getPeriod().getEndElement().getDay());
	}

	/** PV1-11 becomes a location after the current one of PV1-3, PV1-13 the re-admission and PV1-14 the admit source. */
	@Test
	void pv1TemporaryLocationReAdmissionAndAdmitSourceGoToTheirOwnFields() throws Exception {
		// The same edit as in the message test: PV1-11 becomes ER^12^3, PV1-13 R and PV1-14 7,
		// with the visit number still at PV1-19.
		Segment pv1 = new Terser(OruR01Sample.parse(OruR01Sample.ORU_R01.replace("Dr" + "|".repeat(12) + "V1001", "Dr||||ER^12^3||R|7|||||V1001")))
				.getSegment("/PATIENT_RESULT/PATIENT/VISIT/PV1");
		Encounter encounter = new Encounter();
		PV1Converter.convert(pv1, encounter, new HL7v2FhirConfiguration());
		assertEquals(2, encounter.getLocation().size());
		// Index 1 follows the current location from PV1-3; its target is named from component 3.
		assertEquals("3", ((Location) encounter.getLocation().get(1).getLocationTarget()).getName());
		assertEquals("R", encounter.getHospitalization().getReAdmission().getCodingFirstRep().getCode());
		assertEquals("emd", encounter.getHospitalization().getAdmitSource().getCodingFirstRep().getCode());
	}

	@Test
	void pidTelecomAndDegreeFollowTheConfiguration() throws Exception {
		Segment pid = new Terser(OruR01Sample.parse(OruR01Sample.ORU_R01)).getSegment("/PATIENT_RESULT/PATIENT/PID");

		HL7v2FhirConfiguration plain = new HL7v2FhirConfiguration();
		Patient patient = new Patient();
		PIDConverter.convert(pid, patient, plain);
		// Without multiple fields only the e-mail is found; the phone sits in area code and number.
		assertEquals(Arrays.asList("john.doe@example.org"), values(patient.getTelecom()));
		// The email entry is still marked home use.
		assertEquals(ContactPoint.ContactPointUse.HOME, patient.getTelecomFirstRep().getUse());
		HumanName name = patient.getNameFirstRep();
		// Name type L in component 7 maps to official use.
		assertEquals(HumanName.NameUse.OFFICIAL, name.getUse());
		assertEquals("Dr", name.getPrefixAsSingleString());
		// Without configured degrees, the degree component counts as a suffix beside Jr.
		assertEquals("Jr PhD", name.getSuffixAsSingleString());

		HL7v2FhirConfiguration configured = new HL7v2FhirConfiguration();
		configured.setUseMutipleFields(true);
		configured.setAcademicDegreePrefixes(Arrays.asList("PhD"));
		patient = new Patient();
		PIDConverter.convert(pid, patient, configured);
		// With multiple fields on, component 5 is empty, so components 6 and 7 join with a single
		// hyphen. The phone comes before the email from the second repetition.
		assertEquals(Arrays.asList("555-1234567", "john.doe@example.org"), values(patient.getTelecom()));
		assertEquals(ContactPoint.ContactPointSystem.PHONE, patient.getTelecomFirstRep().getSystem());
		// A degree listed in academicDegreePrefixes moves from the suffixes to the prefixes.
		assertEquals("Dr PhD", patient.getNameFirstRep().getPrefixAsSingleString());
		assertEquals("Jr", patient.getNameFirstRep().getSuffixAsSingleString());
	}

	@Test
	void spmWithoutSourceSiteTakesTheBodySiteFromSpm9() throws Exception {
		// Moves the site code from SPM-8 to SPM-9 while keeping three pipes, so later fields such
		// as SPM-12 keep their positions.
		Segment spm = new Terser(OruR01Sample.parse(OruR01Sample.ORU_R01.replace("|LACF^Left antecubital fossa^HL70163||", "||LACF^Left antecubital fossa^HL70163|")))
				.getSegment("/PATIENT_RESULT/ORDER_OBSERVATION/SPECIMEN/SPM");
		Specimen specimen = new Specimen();
		SPMConverter.convert(spm, specimen, new HL7v2FhirConfiguration());
		assertEquals("LACF", specimen.getCollection().getBodySite().getCodingFirstRep().getCode());
	}

	@Test
	void personLocationTypeGivesTheLocationItsRole() throws Exception {
		Segment pv1 = new Terser(OruR01Sample.parse("MSH|^~\\&|ADT|HOSPITAL|EHR|CLINIC|20240315103000||ADT^A01^ADT_A01|MSG00003|P|2.5\r"
				+ "EVN|A01|20240315103000\rPID|1||123456\rPV1|1|O|OPD^^^^^C" + "|".repeat(8) + "HOME^^^^^H\r")).getSegment("/PV1");
		// clinic -> outpatient facility, home -> patient's residence
		assertEquals("OF", LocationExtractor.extractLocation(pv1, 3, 0).getTypeFirstRep().getCodingFirstRep().getCode());
		assertEquals("PTRES", LocationExtractor.extractLocation(pv1, 11, 0).getTypeFirstRep().getCodingFirstRep().getCode());
	}

	/**
	 * Keeps list order, so the assertions also check the order of entries.
	 */
	private static List<String> values(List<ContactPoint> telecom) {
		return telecom.stream().map(ContactPoint::getValue).collect(Collectors.toList());
	}
}
