/*
 * Each test builds a document from in-memory data, takes its DOM with getCda, and either reads it
 * back with CdaConverter or searches the DOM directly. It then compares what comes out with what
 * went in. The helpers supply a fresh patient and an author whose login organisation also serves
 * as custodian. Template ids are looked up by root only. The tests cover a level 3 summary with
 * entries and level 2 text, a lab report, a level 1 document with a file body, two pharmacy types,
 * and one coded attribute of a specimen.
 */
package com.lanbelor.cda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.entry.Specimen;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.lab.LabDocument;
import com.lanbelor.cda.lab.data.LaboratoryReportItem;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.cda.level1.CdaLevel1Document;
import com.lanbelor.cda.pharm.dis.DispensationDocument;
import com.lanbelor.cda.pharm.padv.PharmAdviceDocument;
import com.lanbelor.cda.xdsms.discharge.DischargeSummary;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The CDA document builders write CDA R2 that the CDA converter reads back: header, template ids of
 * the type, sections with their entries and level 2 text, or the non-XML body of a file.
 */
class CdaDocumentsTest {

	/**
	 * A new patient on each call, so no test can change another's data. The logical id is compared
	 * later as the whole string, so it is expected back unchanged.
	 */
	private static EhrPatientClientDto patient() {
		EhrPatientClientDto p = new EhrPatientClientDto();
		p.setLogicalId("4711^^^&1.2.3.4.2&ISO");
		p.setFamilyName("Muster");
		p.setGivenName("Max");
		return p;
	}

	/**
	 * One user with a single uid and surname and a login organisation named "Hospital". The tests
	 * pass that same organisation as custodian, so the custodian name and the author uid "dr1"
	 * both come from this one object.
	 */
	private static MedicalPerson author() {
		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { "dr1" });
		user.setSurname(new String[] { "Huber" });
		SpiritOrganisationClientDto org = new SpiritOrganisationClientDto();
		org.setOid("1.2.3.org");
		org.setOrganisationName("Hospital");
		user.setLoginOrganisation(org);
		return new MedicalPerson(new Date(), user);
	}

	/**
	 * True when any template id read back has this root. Extensions are not compared, so a
	 * template that carries an extension still matches on its root alone.
	 */
	private static boolean hasTemplate(CdaConverter cda, String root) {
		return cda.getTemplateIds().stream().anyMatch(t -> root.equals(t.getRoot()));
	}

	@Test
	void aDischargeSummaryReadsBackWithItsSectionEntriesAndLevel2Text() {
		// One medications section holding one entry: a product coded B01AC06 with a dose of 100
		// mg. These values are checked after the read-back.
		MedicationsSection meds = new MedicationsSection();
		meds.setCode(new ConceptDescriptor("10160-0", "Medications", "2.16.840.1.113883.6.1", "LOINC"));
		meds.setTitle("Medication");
		Medication m = new Medication();
		Product product = new Product();
		product.setMedication(new ConceptDescriptor("B01AC06", "Aspirin", "2.16.840.1.113883.6.73", "ATC"));
		m.setMedication(product);
		m.setDoseQuanityValue(new Value("PQ", "100", "mg"));
		meds.getEntryList().add(m);
		MedicalPerson author = author();

		// Id, data enterer, recipients, legal authenticator and the other optional parts are null.
		// Only patient, author, custodian, the level 2 config and the one section are given. The
		// test still expects an id with a non-empty extension to come back.
		Document doc = new DischargeSummary("AT", null, "18842-5", "Discharge summary", new Date(), "N", "de-AT", patient(), null, null,
				List.of(author), null, author.getPerson().getLoginOrganisation(), null, null, null, null, null, null, null, "Level2.xml",
				List.<Section>of(meds)).getCda();
		CdaConverter cda = new CdaConverter(doc);

		// Of the three ids DischargeSummary passes, only its third is checked, since
		// ReferralSummary passes the other two as well.
		assertTrue(hasTemplate(cda, "1.3.6.1.4.1.19376.1.5.3.1.1.4"));
		assertEquals("18842-5", cda.getTypeCode());
		assertFalse(cda.getId().getExtension().isEmpty());
		assertEquals("4711^^^&1.2.3.4.2&ISO", cda.getPatient().getLogicalId());
		assertEquals("Hospital", cda.getCustodian().getOrganisationName());
		assertEquals("dr1", cda.getAuthorList().get(0).getPerson().getUid()[0]);
		// The cast and index 0 expect the single section back as a MedicationsSection at the head
		// of the list. Any other section class there fails the test with a ClassCastException.
		MedicationsSection read = (MedicationsSection) cda.getSectionList().get(0);
		assertEquals("B01AC06", read.getEntryList().get(0).getMedication().getMedication().getCode());
		// The dose is compared as the display text "100" of the read-back value, not as a number.
		assertEquals("100", read.getEntryList().get(0).getDoseQuanityValue().getValue().getDisplay());
		// the narrative table of the level 2 template of the medications section
		assertTrue(read.getNarrativeText().contains("Aspirin"), read.getNarrativeText());
	}

	@Test
	void aLabReportReadsBackItsSpecialityAndResultsAndALevel1DocumentItsFile() {
		// Four levels nest here: the speciality holds one report item, which holds one organizer,
		// which holds one glucose observation. The read-back below walks the same four levels at
		// index 0.
		LaboratorySpeciality chemistry = new LaboratorySpeciality();
		chemistry.setCode(new ConceptDescriptor("18719-5", "Chemistry studies", "2.16.840.1.113883.6.1", "LOINC"));
		chemistry.setTitle("Chemistry");
		ObservationOrganizer battery = new ObservationOrganizer();
		Observation glucose = new Observation();
		glucose.setObservationType(new ConceptDescriptor("2345-7", "Glucose", "2.16.840.1.113883.6.1", "LOINC"));
		glucose.getObservationValueList().add(new Value("PQ", "95", "mg/dL"));
		battery.getObservationList().add(glucose);
		LaboratoryReportItem item = new LaboratoryReportItem();
		item.getObservationOrganizerList().add(battery);
		chemistry.getEntryList().add(item);
		MedicalPerson author = author();

		// LabDocument takes the single speciality as its own argument, not as a section list. The
		// test expects it as the first section read back.
		CdaConverter lab = new CdaConverter(new LabDocument("AT", "11502-2", "Laboratory report", "N", "de-AT", patient(), author,
				author.getPerson().getLoginOrganisation(), null, null, chemistry, null).getCda());
		assertTrue(hasTemplate(lab, "1.3.6.1.4.1.19376.1.3.3"));
		LaboratorySpeciality read = (LaboratorySpeciality) lab.getSectionList().get(0);
		Observation result = read.getEntryList().get(0).getObservationOrganizerList().get(0).getObservationList().get(0);
		assertEquals("2345-7", result.getObservationType().getCode());
		assertEquals("95", result.getObservationValueList().get(0).getValue().getDisplay());

		// Arbitrary bytes with a PDF media type. The body is expected back base64 encoded, so
		// decoding it must give the very same bytes.
		byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
		CdaConverter level1 = new CdaConverter(new CdaLevel1Document(author.getPerson(), patient(), List.of(new Identifier("1.2.40.0.34.11.1")), "AT",
				"de-AT", "11502-2", "Scanned report", "N", pdf, "application/pdf").getCda());
		// The first template id is expected even though the test never passes it. The second is
		// the one given in the identifier list. So the document must carry both.
		assertTrue(hasTemplate(level1, "1.3.6.1.4.1.19376.1.2.20"));
		assertTrue(hasTemplate(level1, "1.2.40.0.34.11.1"));
		assertEquals("application/pdf", level1.getNonXmlBody().getObjMultimedia().getMediaType());
		assertArrayEquals(pdf, Base64.getDecoder().decode(level1.getNonXmlBody().getObjMultimedia().getEncodedContent()));
	}

	@Test
	void aDispensationAndAPharmaceuticalAdviceCarryTheTemplateIdOfTheirType() {
		// Both documents get the same arguments and an empty section list, so only the class
		// decides their template ids. Each must carry its own id and not the other's.
		MedicalPerson author = author();
		CdaConverter dis = new CdaConverter(new DispensationDocument("AT", null, "60593-1", "Dispense", new Date(), "N", "de-AT", patient(), null,
				null, List.of(author), null, author.getPerson().getLoginOrganisation(), null, null, null, null, null, null, null, null,
				List.<Section>of()).getCda());
		CdaConverter padv = new CdaConverter(new PharmAdviceDocument("AT", null, "61356-2", "Advice", new Date(), "N", "de-AT", patient(), null,
				null, List.of(author), null, author.getPerson().getLoginOrganisation(), null, null, null, null, null, null, null, null,
				List.<Section>of()).getCda());
		assertTrue(hasTemplate(dis, "1.3.6.1.4.1.19376.1.9.1.1.3"));
		assertFalse(hasTemplate(dis, "1.3.6.1.4.1.19376.1.9.1.1.2"));
		assertTrue(hasTemplate(padv, "1.3.6.1.4.1.19376.1.9.1.1.2"));
		assertFalse(hasTemplate(padv, "1.3.6.1.4.1.19376.1.9.1.1.3"));
	}

	@Test
	void aReceivedSpecimenIsWrittenWithTheActCodeSystemOfItsCode() {
		// Only a received date is set on the specimen. The test expects that alone to produce a
		// code element with code SPRECEIVE.
		Specimen specimen = new Specimen();
		specimen.setReceivedDateTime(new Date());
		LaboratoryReportItem item = new LaboratoryReportItem();
		item.getSpecimenList().add(specimen);
		LaboratorySpeciality chemistry = new LaboratorySpeciality();
		chemistry.setCode(new ConceptDescriptor("18719-5", "Chemistry studies", "2.16.840.1.113883.6.1", "LOINC"));
		chemistry.getEntryList().add(item);
		MedicalPerson author = author();

		// The namespace "*" matches code elements in any namespace, in document order.
		NodeList codes = new LabDocument("AT", "11502-2", "Laboratory report", "N", "de-AT", patient(), author,
				author.getPerson().getLoginOrganisation(), null, null, chemistry, null).getCda().getElementsByTagNameNS("*", "code");
		// Stays null when no SPRECEIVE code is written, which fails the assertion. If several
		// match, the codeSystem of the last one is kept.
		String codeSystem = null;
		for (int i = 0; i < codes.getLength(); i++)
			if ("SPRECEIVE".equals(((Element) codes.item(i)).getAttribute("code"))) codeSystem = ((Element) codes.item(i)).getAttribute("codeSystem");
		assertEquals("1.3.6.1.4.1.19376.1.5.3.2", codeSystem);
	}
}
