/*
 * Document model that fixes realm "US" and language "en-US" and passes every other header and body
 * argument unchanged to CdaLevel3Document. Both constructors end in the protected one, which
 * always supplies this class's constant template id. Subclasses such as C32Document, CRDocument
 * and DSCDocument call the protected constructor to add their own constant ids after it. The
 * public constructor adds none.
 */
package com.lanbelor.cda.ccd.base;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.Date;
import java.util.List;

/**
 * An HL7 continuity of care document (CCD, US realm, en-US); the base of the documents built on the
 * CCD, which add their own template ids.
 */
public class CCDDocument extends CdaLevel3Document {

	public CCDDocument(Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode, EhrPatientClientDto patient,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer, IOrganization custodian,
			List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator, List<MedicalPerson> participantList,
			List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf, List<RelatedDocument> relatedDocumentList,
			EncompassingEncounter encounter, String level2Config, List<Section> sectionList) {
		// An empty array rather than null, so no ids are added beyond the base one that the
		// protected constructor supplies.
		this(id, typeCode, title, effectiveTime, confidentialityCode, patient, guardianList, authorDevice, authorList, dataEnterer, custodian,
				informationRecipientList, legalAuthenticator, participantList, inFulfillmentOfList, documentationOf, relatedDocumentList, encounter,
				level2Config, sectionList, new String[0]);
	}

	/**
	 * A document on the CCD with these further template ids.
	 */
	protected CCDDocument(Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode, EhrPatientClientDto patient,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer, IOrganization custodian,
			List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator, List<MedicalPerson> participantList,
			List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf, List<RelatedDocument> relatedDocumentList,
			EncompassingEncounter encounter, String level2Config, List<Section> sectionList, String... templateIds) {
		// Realm and language are fixed here, and the two null arguments are passed on unchanged.
		// The fixed template id goes first, and the subclass ids follow it in the combined list.
		super("US", id, typeCode, title, effectiveTime, confidentialityCode, "en-US", null, null, patient,
				templateIds(templateIds("2.16.840.1.113883.10.20.1"), templateIds), guardianList, authorDevice, authorList, dataEnterer, custodian,
				informationRecipientList, legalAuthenticator, participantList, inFulfillmentOfList, documentationOf, relatedDocumentList, encounter,
				level2Config, sectionList);
	}
}
