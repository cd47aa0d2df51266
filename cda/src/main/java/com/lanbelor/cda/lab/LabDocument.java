/*
 * Builds a laboratory report through three constructors that all call the level 3 base. The first
 * puts a file, with its media type, in the document body and adds the scanned-document template
 * id. The other two write a structured report whose only section is the LaboratorySpeciality
 * prepared by sections. The first two constructors stamp the current time and take one author and
 * an optional related document; the third takes the full header. sections changes the speciality
 * it is given by adding the section template id when it is missing.
 */
package com.lanbelor.cda.lab;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.lab.data.LaboratorySpeciality;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.Date;
import java.util.List;

/**
 * An IHE XD-LAB laboratory report: one laboratory speciality section with its report items
 * (specimens and result batteries), or a report file as non-XML body (a scanned document, XDS-SD).
 */
public class LabDocument extends CdaLevel3Document {

	/**
	 * The document template id given to every constructor.
	 */
	private static final String XD_LAB = "1.3.6.1.4.1.19376.1.3.3";
	/**
	 * Root that sections looks for and, if it is missing, adds to the speciality's template ids.
	 */
	private static final String SPECIALITY_SECTION = "1.3.6.1.4.1.19376.1.3.3.2.1";

	/**
	 * The report file of the author (now), its custodian.
	 */
	public LabDocument(String countryCode, String typeCode, String title, String confidentialityCode, String locale, EhrPatientClientDto patient,
			MedicalPerson author, IOrganization custodian, RelatedDocument relatedDocument, EncompassingEncounter encounter, byte[] file,
			String mediaType) {
		// The level 2 configuration and sections are null, and the file and media type fill the
		// last two slots, so the body is the file alone. A null related document becomes a null
		// list, because List.of(null) would throw.
		super(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient, templateIds(XD_LAB, SCANNED_DOCUMENT),
				null, null, List.of(author), null, custodian, null, null, null, null, null, relatedDocument != null ? List.of(relatedDocument) : null,
				encounter, null, null, file, mediaType);
	}

	/**
	 * The report of the author (now) with the speciality, its custodian.
	 */
	public LabDocument(String countryCode, String typeCode, String title, String confidentialityCode, String locale, EhrPatientClientDto patient,
			MedicalPerson author, IOrganization custodian, RelatedDocument relatedDocument, EncompassingEncounter encounter,
			LaboratorySpeciality speciality, String level2Config) {
		// The trailing file and media type are null, so the body is made from the speciality
		// section. The related document is wrapped in a list only when present, for the same
		// reason as in the file variant.
		super(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient, templateIds(XD_LAB), null, null,
				List.of(author), null, custodian, null, null, null, null, null, relatedDocument != null ? List.of(relatedDocument) : null, encounter,
				level2Config, sections(speciality), null, null);
	}

	/**
	 * Full-header variant. It has no guardian, legal authenticator or related documents; those
	 * slots are passed as null.
	 */
	public LabDocument(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, String versionId, EhrPatientClientDto patient, Device authorDevice, List<MedicalPerson> authorList,
			MedicalPerson dataEnterer, IOrganization custodian, List<MedicalPerson> informationRecipientList, List<MedicalPerson> participantList,
			List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf, EncompassingEncounter encounter,
			LaboratorySpeciality speciality, String level2Config) {
		// documentationOf is wrapped in a list only when it is present, because List.of(null)
		// would throw a NullPointerException.
		super(countryCode, id, typeCode, title, effectiveTime, confidentialityCode, locale, null, versionId, patient, templateIds(XD_LAB), null,
				authorDevice, authorList, dataEnterer, custodian, informationRecipientList, null, participantList, inFulfillmentOfList,
				documentationOf != null ? List.of(documentationOf) : null, null, encounter, level2Config, sections(speciality), null, null);
	}

	/**
	 * The speciality as the one section, with the template id of a speciality section.
	 */
	private static List<Section> sections(LaboratorySpeciality speciality) {
		// A null speciality gives an empty section list, not null.
		if (speciality == null) return List.of();
		boolean templated = false;
		// Checks every template id without stopping early; once a match is found, |= keeps the
		// flag true.
		for (Identifier t : speciality.getTemplateIdList()) templated |= SPECIALITY_SECTION.equals(t.getRoot());
		// This changes the caller's speciality. For example, ids [X] become [X,
		// SPECIALITY_SECTION]. If a second document is built from the same speciality, the id is
		// found and not added again.
		if (!templated) speciality.getTemplateIdList().add(new Identifier(SPECIALITY_SECTION));
		// The explicit type argument makes this a List of Section holding the speciality.
		return List.<Section>of(speciality);
	}
}
