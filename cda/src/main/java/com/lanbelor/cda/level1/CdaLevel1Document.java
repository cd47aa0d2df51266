/*
 * Builds a document whose body is a file and its media type, not sections. Both constructors end
 * in the base constructor that takes a file, with the level 2 configuration and section list null.
 * Before that call, scanned makes sure the template ids include the scanned-document id. The
 * user-based constructor takes the author, the custodian and the time from the logged-in user.
 */
package com.lanbelor.cda.level1;

import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.DocumentationOf;
import com.lanbelor.cda.base.data.EncompassingEncounter;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.InFulfillmentOf;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.RelatedDocument;
import com.lanbelor.cda.level3.CdaLevel3Document;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.Date;
import java.util.List;

/**
 * A CDA level 1 document: the header and a file (PDF, text, image, ...) as non-XML body, an IHE
 * scanned document (XDS-SD) with the template ids given.
 */
public class CdaLevel1Document extends CdaLevel3Document {

	/**
	 * Unlike the single-type documents, this constructor lets the caller set the set id, the
	 * version and the template ids.
	 */
	public CdaLevel1Document(String countryCode, Identifier id, String typeCode, String title, Date effectiveTime, String confidentialityCode,
			String locale, Identifier setId, String version, EhrPatientClientDto patient, List<Identifier> templateIds,
			List<MedicalPerson> guardianList, Device authorDevice, List<MedicalPerson> authorList, MedicalPerson dataEnterer,
			IOrganization custodian, List<MedicalPerson> informationRecipientList, MedicalPerson legalAuthenticator,
			List<MedicalPerson> participantList, List<InFulfillmentOf> inFulfillmentOfList, DocumentationOf documentationOf,
			List<RelatedDocument> relatedDocumentList, EncompassingEncounter encounter, byte[] file, String mediaType) {
		// documentationOf is wrapped only when it is present, because List.of(null) would throw.
		// The null level 2 configuration and sections leave the file as the only body content.
		super(countryCode, id, typeCode, title, effectiveTime, confidentialityCode, locale, setId, version, patient, scanned(templateIds),
				guardianList, authorDevice, authorList, dataEnterer, custodian, informationRecipientList, legalAuthenticator, participantList,
				inFulfillmentOfList, documentationOf != null ? List.of(documentationOf) : null, relatedDocumentList, encounter, null, null,
				file, mediaType);
	}

	/**
	 * The file of the user (author, and with the login organisation custodian), now.
	 */
	public CdaLevel1Document(SpiritUserClientDto user, EhrPatientClientDto patient, List<Identifier> templateIds, String countryCode,
			String locale, String typeCode, String title, String confidentialityCode, byte[] file, String mediaType) {
		// new Date() is called twice, for the document time and for the author's time, so the two
		// can differ by a few milliseconds. user must not be null: it supplies both the author and
		// the login organisation used as custodian.
		this(countryCode, null, typeCode, title, new Date(), confidentialityCode, locale, null, null, patient, templateIds, null, null,
				List.of(new MedicalPerson(new Date(), user)), null, user.getLoginOrganisation(), null, null, null, null, null, null, null, file,
				mediaType);
	}

	/**
	 * Returns the given list unchanged when it already holds the scanned-document id; otherwise it
	 * passes the list and that id to templateIds.
	 */
	private static List<Identifier> scanned(List<Identifier> templateIds) {
		// A null list skips the search. For example, [A, SCANNED_DOCUMENT] is returned as it is,
		// while [A] and null both go on to templateIds.
		if (templateIds != null)
			for (Identifier t : templateIds)
				if (SCANNED_DOCUMENT.equals(t.getRoot())) return templateIds;
		// Reached when the scanned-document id was not found, so it is not added twice.
		return templateIds(templateIds, SCANNED_DOCUMENT);
	}
}
