/*
 * Builds a cancer registry report in one of two ways. One takes a full set of header fields and
 * sections; the other makes a scanned document for a user, carrying a file and its media type as
 * the body. Both hand their values to CdaLevel3Document and keep no state, and both send PRPH_CA
 * as a template id.
 */
package com.lanbelor.cda.prphca;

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
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;
import java.util.List;

/**
 * An IHE PRPH-Ca document (physician reporting to a public health repository, cancer registry),
 * structured, or a scanned document (XDS-SD) of the user with the file as non-XML body.
 */
public class PRPHCaDocument extends CdaLevel3Document {

	/**
	 * The two constructors share this constant so they always send the same template id.
	 */
	private static final String PRPH_CA = "1.3.6.1.4.1.19376.1.7.3.1.1.14.1";

	public PRPHCaDocument(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, EhrPatientClientDto patient, List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList,
			MedicalPerson dataEnterer, IOrganization custodian, List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator,
			List<MedicalPerson> participantList, List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf,
			List<RelatedDocument> relatedDocumentList, EncompassingEncounter encounter, String level2Config, List<Section> sectionList) {
		// All arguments are forwarded unchanged, with PRPH_CA as the single template id.
		super(countryCode, id, typeCode, title, effectiveTime, confidentialityCode, locale, null, null, patient, templateIds(PRPH_CA),
				guardianList, authorDevice, authorList, dataEnterer, custodian, informationRecipientList, legalAuthenticator, participantList,
				inFulfillmentOfList, documentationOf, relatedDocumentList, encounter, level2Config, sectionList);
	}

	/**
	 * The scanned document of the user (author, and with the login organisation custodian), now.
	 */
	public PRPHCaDocument(String countryCode, String typeCode, String title, String confidentialityCode, String locale, EhrPatientClientDto patient,
			SpiritUserClientDto user, DocumentationOf documentationOf, EncompassingEncounter encounter, byte[] file, String mediaType) {
		// user must not be null, since its login organisation is read for the custodian.
		// documentationOf is wrapped only when present, because List.of throws a
		// NullPointerException on a null element. The effective time and the author time come from
		// separate new Date() calls, so they may differ slightly. The id and the unused header
		// slots are null, and file and mediaType are appended last.
		super(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient,
				templateIds(PRPH_CA, SCANNED_DOCUMENT), null, null, List.of(new MedicalPerson(new Date(), user)), null,
				user.getLoginOrganisation(), null, null, null, null, documentationOf != null ? List.of(documentationOf) : null, null, encounter,
				null, null, file, mediaType);
	}
}
