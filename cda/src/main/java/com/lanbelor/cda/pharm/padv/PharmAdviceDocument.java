/*
 * Builds a pharmacy pharmaceutical advice by forwarding each header value, the sections and the
 * level 2 setting to CdaLevel3Document, adding only its two template ids. The class adds no fields
 * or behaviour beyond that call.
 */
package com.lanbelor.cda.pharm.padv;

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
 * An IHE pharmacy pharmaceutical advice. The header, sections and entries are written as
 * {@link CdaLevel3Document} writes them, with the template ids of this document type.
 */
public class PharmAdviceDocument extends CdaLevel3Document {

	/**
	 * The parameters are identical in name and order to the dispense and prescription
	 * constructors, so a caller can switch among these documents by choosing a different class.
	 */
	public PharmAdviceDocument(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, EhrPatientClientDto patient, List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList,
			MedicalPerson dataEnterer, IOrganization custodian, List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator,
			List<MedicalPerson> participantList, List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf,
			List<RelatedDocument> relatedDocumentList, EncompassingEncounter encounter, String level2Config, List<Section> sectionList) {
		// Two nulls are passed between locale and patient. Of the two template ids, the first is
		// common to all four of these document classes, and the second one alone tells this
		// document type apart.
		super(countryCode, id, typeCode, title, effectiveTime, confidentialityCode, locale, null, null, patient,
				templateIds("1.3.6.1.4.1.19376.1.5.3.1.1.1", "1.3.6.1.4.1.19376.1.9.1.1.2"), guardianList, authorDevice, authorList, dataEnterer, custodian,
				informationRecipientList, legalAuthenticator, participantList, inFulfillmentOfList, documentationOf, relatedDocumentList,
				encounter, level2Config, sectionList);
	}
}
