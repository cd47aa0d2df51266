/*
 * Variant of CCDDocument whose only constructor forwards every argument untouched. It adds exactly
 * one template id of its own after the base id that CCDDocument supplies. That id is the only
 * thing that sets it apart from a plain CCD.
 */
package com.lanbelor.cda.ccd.crd;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.ccd.base.CCDDocument;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;

import java.util.Date;
import java.util.List;

/**
 * An HL7 consultation note (care record document) on the CCD.
 */
public class CRDocument extends CCDDocument {

	public CRDocument(Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode, EhrPatientClientDto patient,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer, IOrganization custodian,
			List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator, List<MedicalPerson> participantList,
			List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf, List<RelatedDocument> relatedDocumentList,
			EncompassingEncounter encounter, String level2Config, List<Section> sectionList) {
		// Only this constant sets this class apart from the plain CCDDocument constructor.
		// Changing it changes the template ids that every document built through this class
		// carries.
		super(id, typeCode, title, effectiveTime, confidentialityCode, patient, guardianList, authorDevice, authorList, dataEnterer, custodian,
				informationRecipientList, legalAuthenticator, participantList, inFulfillmentOfList, documentationOf, relatedDocumentList, encounter,
				level2Config, sectionList, "2.16.840.1.113883.10.20.4");
	}
}
