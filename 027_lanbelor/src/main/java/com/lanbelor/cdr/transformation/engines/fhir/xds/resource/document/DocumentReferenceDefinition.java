/*
 * Maps XDS document entries (XdsDoc) to FHIR DSTU3 DocumentReference resources and back, as an
 * abstract definition built on BaseFhirDefinition. Paired write methods copy one XDS attribute
 * into the DocumentReference, its context or its first content attachment, and matching read
 * methods pull the value back out, mostly through the inherited factories fac and authorFac. How
 * the attachment payload is stored depends on a static StoreMode shared by every instance, and
 * writeFhirBinary relies on a mime type and resource id set by earlier writes. Slot changes are
 * dispatched by name through reflection, and handleIHElimitations rejects a unique ID already
 * stored with a different hash or size.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.cfg.PrivateSlotHandler;
import com.lanbelor.cdr.transformation.engines.fhir.util.Attachment2PlainText;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.SlotSourcePatientInfo2FHIR;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAndFhirResourceFactory;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthorTypes;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFhirDefinition;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.hl7.fhir.dstu3.model.Attachment;
import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Period;
import org.hl7.fhir.dstu3.model.Reference;

public abstract class DocumentReferenceDefinition extends
		BaseFhirDefinition<DocumentReference> {

	//Document Properties
	public static final String DocLIDSystem="urn:ihe:iti:xds:2017:doclid";
	/**
	 * The LID and the entry UUID both live in identifier.value; only the system code in
	 * identifier.type.coding.code tells them apart, so a lookup on this path alone can match
	 * either kind.
	 */
	public static final String DocLIDFieldName="identifier.value";
	public static final String DocLIDSystemFieldName="identifier.type.coding.code";
	//
	public static final String DocIDSystem="urn:ihe:iti:xds:2017:docid";
	public static final String DocIDFieldName="identifier.value";
	public static final String DocIDSystemFieldName="identifier.type.coding.code";
	//
	public static final String DocUniqueIDSystem="urn:ihe:iti:xds:2017:docuid";
	/**
	 * The unique ID is kept apart from the other two identifiers, in masterIdentifier, so there is
	 * at most one per resource.
	 */
	public static final String DocUniqueIDFieldName="masterIdentifier.value";
	public static final String DocUniqueIDSystemFieldName="masterIdentifier.type.coding.code";

	// StoreModes for the attachment data
	public static final int AttachStoreMode_DocumentReference=1;
	/**
	 * Store modes checked by writeFhirBinary: 1 embeds the bytes in the attachment, 3 stores a
	 * separate Binary resource, and 5 also adds an extracted plain-text extension. Any other value
	 * stores nothing.
	 */
	public static final int AttachStoreMode_Binary=3;
	public static final int AttachStoreMode_BinaryAndPlainText=5;

	@Override
	protected String _getResourceName() {
		return "DocumentReference";
	}

	/**
	 * Maps an XDS stored-query parameter name to the DocumentReference element path it filters on.
	 * Each From/To pair maps to the same path, so which bound is meant is not encoded here. Any
	 * name not listed is returned unchanged, e.g. "$Foo" gives "$Foo".
	 */
	@Override
	protected String _getElementNameByQueryParameterName(String qname) {
		// doc type
		if (qname.equals("$AssociationTypes")) {
			return DocumentReferenceHandler.getPathForAssocType();
		}

		else if (qname.equals("$XDSDocumentEntryCreationTimeFrom")) {
			return "created";
		} else if (qname.equals("$XDSDocumentEntryCreationTimeTo")) {
			return "created";
		} else if (qname.equals("$XDSDocumentEntryServiceStartTimeFrom")) {
			return "context.period.start";
		} else if (qname.equals("$XDSDocumentEntryServiceStartTimeTo")) {
			return "context.period.start";
		} else if (qname.equals("$XDSDocumentEntryServiceStopTimeFrom")) {
			return "context.period.end";
		} else if (qname.equals("$XDSDocumentEntryServiceStopTimeTo")) {
			return "context.period.end";

		} else if (qname.equals("$XDSDocumentEntryStatus")) {
			return "status";
		} else if (qname.equals("$XDSDocumentEntryAuthorPerson")) {
			return "author.display";
		} else if (qname.equals("$XDSDocumentEntryType")) {
			return "content.attachment.size";
		} else if (qname.equals("$XDSDocumentEntryDocumentAvailability")) {
			return "XDSDocumentEntryDocumentAvailability";
		} else if (qname.equals("$OwnDocumentSetId")) {
			return "context.related.identifier";

		} else if (qname.equals("$XDSDocumentEntryPatientId")) {
			return "subject.reference";
		} else if (qname.equals("$XDSDocumentEntryTypeCode")) {
			return "type.coding";
		} else if (qname.equals("$XDSDocumentEntryClassCode")) {
			return "class.coding";
		} else if (qname.equals("$XDSDocumentEntryPracticeSettingCode")) {
			return "context.practiceSetting.coding";
		} else if (qname.equals("$XDSDocumentEntryHealthcareFacilityTypeCode")) {
			return "context.facilityType.coding";
		} else if (qname.equals("$XDSDocumentEntryEventCodeList")) {
			return "context.event.coding";
		} else if (qname.equals("$XDSDocumentEntryConfidentialityCode")) {
			return "securityLabel.coding";
		} else if (qname.equals("$XDSDocumentEntryFormatCode")) {
			return "content.format";

		} else if (qname.equals("$XDSDocumentEntryEntryUUID")) {
			return "identifier.value";
		} else if (qname.equals("$XDSDocumentEntryUniqueId")) {
			return "masterIdentifier.value";
		} else if (qname.equals("$XDSDocumentEntryReferenceIdList")) {
			return "context.related.identifier.type.text";
		} else if (qname.equals("$XDSDocumentEntryLid")) {
			return "id";
		} else if (qname.equals("$XDSDocumentEntryFullText")) {
			return "_text";
		}
		return qname;
	}
	
	// TagStatus and DocumentEntryStatus
	public void setFhirStatus(DocumentReference doc, String code) {
		// The code is only tested with endsWith, so a full ebXML status URN ending in Approved
		// works as well as the bare word.
		Enumerations.DocumentReferenceStatus status = getFhirCodeForObjectStatus(code);
		doc.setStatus(status);
	}

	/**
	 * Inverse of getFhirCodeForObjectStatus, but only CURRENT gives "Approved". SUPERSEDED and
	 * every other status, including null, give "Deprecated".
	 */
	private String _getStatusForCode(Enumerations.DocumentReferenceStatus code) {

		if (code == Enumerations.DocumentReferenceStatus.CURRENT) {
			return "Approved";
		} else {
			return "Deprecated";
		}
	}

	/**
	 * Any code ending in "Approved" gives CURRENT; every other text, such as "...:Deprecated",
	 * gives SUPERSEDED. A null code throws a NullPointerException from endsWith.
	 */
	public Enumerations.DocumentReferenceStatus getFhirCodeForObjectStatus(String code) {
		if (code.endsWith("Approved")) {
			return Enumerations.DocumentReferenceStatus.CURRENT;
		} else {
			return Enumerations.DocumentReferenceStatus.SUPERSEDED;
		}
	}

	// DocID & LID
	@Override
	protected List<Identifier> _getIdentifier(DocumentReference src) {

		// Returns the resource's own identifier list rather than a copy. It holds both the UUID
		// and the LID identifiers, told apart by the systems that _getUUIDSystem and _getLIDSystem
		// return.
		List<Identifier> ids = src.getIdentifier();

		return ids;
	}

	@Override
	protected String _getUUIDSystem() {
		return DocIDSystem;
	}

	@Override
	protected String _getLIDSystem() {
		return DocLIDSystem;
	}

	/**
	 * Adds the entry UUID as an OFFICIAL identifier. Calling it twice adds a second identifier
	 * instead of replacing the first.
	 */
	public void writeFhirUUID(DocumentReference docref, String id)
			throws Exception {
		docref.addIdentifier(fac.createIdentifier(id, _getUUIDSystem(),
				Identifier.IdentifierUse.OFFICIAL));
	}

	/**
	 * The LID becomes both a SECONDARY identifier and the source of the resource id.
	 * writeFhirBinary in DocumentReference mode builds its attachment URL from that id part, so
	 * this call must come first.
	 */
	public void writeFhirLID(DocumentReference docref, String lid)
			throws Exception {
		docref.addIdentifier(fac.createIdentifier(lid, _getLIDSystem(),
				Identifier.IdentifierUse.SECONDARY));
		docref
				.setIdElement(BaseResource2JSONObject.createID(docref
						.getResourceType(), lid, 1));
	}

	// MasterIdentifier Unique ID
	public String readFhirUniqueID(DocumentReference docref) {
		return docref.getMasterIdentifier().getValue();
	}

	public String writeFhirUniqueID(XdsDoc doc, DocumentReference docref)
			throws Exception {

		// The value is prefixed only when it has more than one character and no "urn:" prefix:
		// "1.2.3" becomes "urn:oid:1.2.3", while "urn:oid:1.2.3" and a one-character value stay as
		// they are.
		String id = (String) XdsDoc.T_UniqueID.getXValue(doc).value();
		if (id != null && id.length() > 1 && !id.startsWith("urn:")) {
			id = "urn:oid:" + id;
		}
		String idDomain = null;
		// Everything after the first caret becomes the id domain, and the caret part stays in the
		// id too: "1.2^dom" gives id "urn:oid:1.2^dom" and idDomain "dom". With no caret the
		// domain stays null.
		if (id != null && id.indexOf("^") != -1) {
			idDomain = id.substring(id.indexOf("^") + 1);

		}
		// The returned value is read again from the XdsDoc, so callers get the raw unique ID
		// without the urn:oid: prefix added above.
		docref
				.setMasterIdentifier(fac.createIdentifier(id, idDomain,
						DocUniqueIDSystem, Identifier.IdentifierUse.USUAL));// DocUniqueID
																			// ist
																			// ein
																			// OID
																			// mit
																			// urn-Prefix
		return (String) XdsDoc.T_UniqueID.getXValue(doc).value();
	}

	// PatID
	public String readFhirPatId(DocumentReference docref) {
		// Returns the full reference text, e.g. "Patient/123", as writeFhirPatId builds it, not
		// just the bare patient id.
		return docref.getSubject().getReference();
	}

	/**
	 * Writes the XDS patient id as a relative reference to a Patient resource, with no escaping or
	 * validation of the id text.
	 */
	public void writeFhirPatId(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.getSubject().setReference(
				"Patient/" + (String) XdsDoc.T_PatId.getXValue(doc).value());
	}

	// TypeCode
	public List<XdsValueClassification> readFhirTypeCode(DocumentReference docref)
			throws Exception {
		return fac.readFhirCodeableConcept(docref.getType());
	}

	/**
	 * The type code, class code, practice-setting code and facility-type code are each replaced as
	 * a whole, while event codes and security labels are appended.
	 */
	public void writeFhirTypeCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.setType(fac.createFhirCodeableConcept(XdsDoc.T_TypeCode.getXValue(
				doc)));
	}

	// ClassCode
	public List<XdsValueClassification> readFhirClassCode(DocumentReference docref)
			throws Exception {
		return fac.readFhirCodeableConcept(docref.getClass_());

	}

	public void writeFhirClassCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.setClass_(fac.createFhirCodeableConcept(XdsDoc.T_ClassCode
				.getXValue(doc)));
	}

	// indexedTime
	public Date readFhirIndexedTime(DocumentReference docref) {
		return DateTimeUtil.readTimeStamp(docref.getIndexedElement());
	}

	/**
	 * Takes no value from the XDS document; the indexed time comes only from
	 * DateTimeUtil.createTimeStamp() with no argument.
	 */
	public void writeFhirIndexedTime(DocumentReference docref) {

		docref.setIndexedElement(DateTimeUtil.createTimeStamp());
	}

	// created
	public Date readFhirCreationTimee(DocumentReference docref) {
		return DateTimeUtil.readTimeStamp(docref.getCreatedElement());
	}

	/**
	 * The creation time is cast to Date, so the XDS tag value must already be parsed as a Date
	 * rather than kept as text.
	 */
	public void writeFhirCreationTime(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref
				.setCreatedElement(DateTimeUtil
						.createTimeStamp((Date) XdsDoc.T_CreationTime.getXValue(
								doc).value()));
	}

	// status
	public String readFhirDocumentStatus(DocumentReference docref) {

		return _getStatusForCode(docref.getStatus());
	}

	/**
	 * Uses the document's deprecated flag, not a status string, so a document that is not
	 * deprecated always becomes CURRENT.
	 */
	public void writeFhirDocumentStatus(XdsDoc doc, DocumentReference docref)
			throws SException {

		if (doc.isDeprecated()) {
			docref.setStatus(Enumerations.DocumentReferenceStatus.SUPERSEDED);
		} else {
			docref.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);
		}
	}

	// Name-Titel
	public String readFhirName(DocumentReference docref) throws Exception {
		return docref.getDescription();
	}

	public void writeFhirName(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.setDescription((String) XdsDoc.T_Name.getXValue(doc).value());
	}

	// ConfCode
	public List<XdsValueClassification> readFhirConfidentialityCode(
			DocumentReference docref) throws Exception {
		return fac.readFhirCodeableConcept(docref.getSecurityLabel());
	}

	/**
	 * Adds a security label for the first confidentiality classification only; any further entries
	 * in the list are ignored, and an empty list makes get(0) throw.
	 */
	public void writeFhirConfidentialityCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref
				.addSecurityLabel(fac
						.createFhirCodeableConcept((XdsValueClassification) ((ArrayList) XdsDoc.T_ConfidentialityCode
								.getXValue(doc).value()).get(0)));

	}

	// MimeType
	public String getFhirMimeType(Attachment attach)
			throws Exception {
		return attach.getContentType();
	}

	/**
	 * The content type set here is what writeFhirBinary later reads to tag the Binary and to
	 * choose the plain-text conversion, so it must be written before the binary.
	 */
	public void writeFhirMimeType(XdsDoc doc, Attachment attach)
			throws Exception {
		attach.setContentType((String) XdsDoc.T_MimeType.getXValue(doc).value());
	}

	// LanguageCode
	public String readFhirLanguageCode(Attachment attach)
			throws Exception {
		return attach.getLanguage();
	}

	public void writeFhirLanguageCode(XdsDoc doc, Attachment attach)
			throws Exception {
		attach.setLanguage((String) XdsDoc.T_LanguageCode.getXValue(doc)
				.value());
	}

	// unsignedInt Size
	public int readFhirSize(Attachment attach)
			throws Exception {
		return attach.getSize();
	}

	public void writeFhirSize(XdsDoc doc, Attachment attach)
			throws Exception {
		// The XDS size is held as text. A null size leaves the attachment size unset, and text
		// that is not a plain integer makes parseInt throw NumberFormatException.
		String docSizeS = (String) XdsDoc.T_Size.getXValue(doc).value();
		if (docSizeS != null) {
			int docsize = Integer.parseInt(docSizeS);
			attach.setSize(docsize);
		}
	}

	// base64Binary Hash
	public byte[] readFhirHash(Attachment attach)
			throws Exception {
		return attach.getHash();
	}

	/**
	 * Stores the bytes of the hash text in the platform default charset; the text is not decoded.
	 * handleIHElimitations compares these bytes.
	 */
	public void writeFhirHash(XdsDoc doc, Attachment attach)
			throws Exception {
		String hash = (String) XdsDoc.T_Hash.getXValue(doc).value();
		if (hash != null) {
			attach.setHash(hash.getBytes());
		}
	}

	// string repositoryUniqueId
	public String readFhirRepositoryUniqueId(Attachment attach)
			throws Exception {
		return attach.getUrl();
	}

	/**
	 * Unlike writeFhirUniqueID, "urn:oid:" is prepended without checking for an existing prefix.
	 * writeFhirBinary later overwrites this URL through the String overload.
	 */
	public void writeFhirRepositoryUniqueId(XdsDoc doc, Attachment attach)
			throws Exception {
		attach.setUrl("urn:oid:"
				+ (String) XdsDoc.T_RepositoryUniqueId.getXValue(doc).value());
	}

	/**
	 * Sets the URL as given; writeFhirBinary uses it to point the attachment at the stored Binary
	 * or at the DocumentReference itself.
	 */
	public void writeFhirRepositoryUniqueId(String value,Attachment attach)
	throws Exception {
		attach.setUrl(value);
}
	
	// freetext Description
	public String readFhirDescription(Attachment attach) {
		return attach.getTitle();
	}

	/**
	 * The XDS description text goes to the attachment title, not to DocumentReference.description,
	 * which holds the XDS name.
	 */
	public void writeFhirDescription(XdsDoc doc, Attachment attach)
			throws Exception {
		attach.setTitle((String) XdsDoc.T_Description.getXValue(doc).value());
	}

	// FormatCode
	public XdsValueClassification readFhirFormatCode(DocumentReference docref)
			throws Exception {
		return fac.readFhirCoding(docref.getContentFirstRep().getFormat());
	}

	/**
	 * getContentFirstRep creates the first content entry if none exists, so the format code and
	 * the attachment writes share one content element.
	 */
	public void writeFhirFormatCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.getContentFirstRep().setFormat(
				fac.createFhirCoding(XdsDoc.T_FormatCode.getXValue(doc)));
	}

	//EventCode
	public List<XdsValueClassification> readFhirEventCode(DocumentReference doc)
	throws Exception {
return fac.readFhirCodeableConcept(doc.getContext().getEvent());
}

	/**
	 * Each event classification becomes its own CodeableConcept appended to context.event; a null
	 * list adds nothing, and existing events are kept.
	 */
	public void writeFhirEventCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		ArrayList<XdsValueClassification> cllist = (ArrayList<XdsValueClassification>) XdsDoc.T_EventCode
				.getXValue(doc).value();
		if (cllist != null) {
			for (XdsValueClassification cl : cllist) {
				docref.getContext()
						.addEvent(fac.createFhirCodeableConcept(cl));
			}
		}
	}

	//ServiceStartTime
	public Date readFhirServiceStartTime(DocumentReference docref) {

		Period period = docref.getContext().getPeriod();
		return DateTimeUtil.readTimeStamp(period.getStartElement());
	}

	//ServiceStoppTime
	public Date readFhirServiceStopTime(DocumentReference docref) {
		
		Period period = docref.getContext().getPeriod();
		return DateTimeUtil.readTimeStamp(period.getEndElement());
	}

	/**
	 * Builds a new Period from both the start and stop time and replaces any period already on the
	 * context, so both times must be written together in this one call.
	 */
	public void writeFhirServiceTime(XdsDoc doc, DocumentReference docref)
			throws Exception {
		Period period = new Period();
		period.setStartElement(DateTimeUtil
				.createTimeStamp((Date) XdsDoc.T_ServiceStartTime.getXValue(doc)
						.value()));
		period
				.setEndElement(DateTimeUtil
						.createTimeStamp((Date) XdsDoc.T_ServiceStopTime
								.getXValue(doc).value()));
		docref.getContext().setPeriod(period);
	}

	//PSCode
	public List<XdsValueClassification> readFhirPracticeSettingCode(
			DocumentReference doc) throws Exception {
		return fac.readFhirCodeableConcept(doc.getContext().getPracticeSetting());
	}

	public void writeFhirPracticeSettingCode(XdsDoc doc, DocumentReference docref)
			throws Exception {
		docref.getContext()
				.setPracticeSetting(
						fac
								.createFhirCodeableConcept(XdsDoc.T_PracticeSettingCode
										.getXValue(doc)));

	}

	//HCTyp Code
	public List<XdsValueClassification> readFhirHealthcareFacilityTypeCode(
			DocumentReference doc) throws Exception {
		return fac.readFhirCodeableConcept(doc.getContext().getFacilityType());
	}

	public void writeFhirHealthcareFacilityTypeCode(XdsDoc doc,
			DocumentReference docref) throws Exception {
		docref.getContext().setFacilityType(
				fac.createFhirCodeableConcept(XdsDoc.T_HealthcareFacilityTypeCode
						.getXValue(doc)));

	}

	// ReferenceIDList
	public List<String> readFhirReferenceIdList(DocumentReference doc)
			throws Exception {
		// Builds one string per related entry in context order, using the factory to turn each
		// related identifier back into reference-ID-list text.
		ArrayList<String> idsL = new ArrayList<String>();
		List<DocumentReference.DocumentReferenceContextRelatedComponent> list = doc.getContext()
				.getRelated();
		for (DocumentReference.DocumentReferenceContextRelatedComponent tmp : list) {
			String value = fac.readReferenceIdListIdentifier(tmp.getIdentifier());
			idsL.add(value);
		}
		return idsL;
	}

	public void writeFhirReferenceIdList(XdsDoc doc, DocumentReference docref)
			throws Exception {
		// Each reference ID becomes its own context.related entry holding only an identifier; a
		// null list from the factory means nothing is added.
		ArrayList<Identifier> list = fac.createReferenceIdListIdentifier((List) XdsDoc.T_RefIdList
				.getXValue(doc).value());
		if (list == null) {
			return;
		}
		for (Identifier identifierDt : list) {
			DocumentReference.DocumentReferenceContextRelatedComponent tmp = new DocumentReference.DocumentReferenceContextRelatedComponent()
					.setIdentifier(identifierDt);
			docref.getContext().addRelated(tmp);
		}
	}
	
	//SourcePatientID & Info
	public void writeFhirSourcePatientIDAndInfo(XdsDoc doc,
			DocumentReference docref) throws Exception {
		// Source patient info is only written when the info list is present; a source patient id
		// with no info list is dropped here.
		String sourcePatID = (String) XdsDoc.T_SourcePatientId
				.getXValue(doc).value();
		List<String> stringL = (List) XdsDoc.T_SourcePatientInfo
				.getXValue(doc).value();
		if (stringL != null) {
			SlotSourcePatientInfo2FHIR pinfo = new SlotSourcePatientInfo2FHIR();
			// The parsed Patient is added as a contained resource and referenced locally as "#"
			// plus its id, so it travels inside this DocumentReference rather than as a separate
			// resource.
			Patient sourcepat = pinfo.parse(fac, stringL, sourcePatID);
			docref.getContained().add(sourcepat);
			docref.getContext().setSourcePatientInfo(new Reference("#" + sourcepat.getId()));
			// Pat target : wird hier gesetzt für den ResourceBuilder
			docref.getContext().setSourcePatientInfoTarget(sourcepat);
		}
	}

	// Author Liste
	public List<XdsAuthor> readFhirAuthors(BaseFHIRResource<?> myfhir) {
		// Returns only the entries registered as type Author, leaving out the legal authenticator
		// that shares the same registry on the wrapper.
		List<XdsAuthor> authL = myfhir.getAuthorsByType(XdsAuthorTypes.Author);
		return authL;
	}
	
// StoreMode festlegen
	private static int StoreMode=AttachStoreMode_BinaryAndPlainText;
	/**
	 * StoreMode is static, so a change through setStoreMode applies to every instance and thread,
	 * including writes already in progress.
	 */
	public static int getStoreMode() {
		return StoreMode;
	}
	public static void setStoreMode(int storeMode) {
		StoreMode = storeMode;
	}

	//Binary
	public void writeFhirBinary(XdsDoc doc,
			DocumentReferenceFhirResource myfhir, byte[] data,
			Set<String> mimeTypesForStringL, Set<String> mimeTypesForTikaL,
			STL log) throws Exception {
		// Null data returns before any attachment or Binary is touched, so the attachment URL
		// keeps whatever was written before.
		if (data==null){
			return;
		}
		// Writes into the first content attachment, the same one the mime type, size and hash
		// writes use.
		Attachment attach = myfhir.getFhir().getContentFirstRep().getAttachment();
		if (StoreMode == AttachStoreMode_Binary
				||StoreMode==AttachStoreMode_BinaryAndPlainText) {// Store
																			// as
																			// Binary
																			// with
																			// Ref
																			// (optional:Plaintext)
			String mimeType = getFhirMimeType(attach);
			// The Binary is built from the wrapper's unique ID and the attachment's content type,
			// so writeFhirMimeType has to have run first or the mime type passed on is null.
			String id = myfhir.getUniqueID();
			Binary binary = new XdsAndFhirResourceFactory()
					.createFhirBinaryResource(id, mimeType, data);
			myfhir.setBinary(binary);
			// The attachment URL is replaced with a relative reference to the new Binary, e.g.
			// "Binary/abc" when the Binary's id part is abc.
			writeFhirRepositoryUniqueId("Binary/"
					+ binary.getIdElement().getIdPart(), attach);
			if (StoreMode==AttachStoreMode_BinaryAndPlainText){//Add plain text to Extension
				// Plain text is extracted from the raw bytes using the mime type and the two
				// mime-type sets that decide how the conversion is done.
				String plaintext=new Attachment2PlainText().convert(data, mimeType,
						 mimeTypesForStringL, mimeTypesForTikaL, log);
// A null conversion result adds no extension, so the freetext extension only exists when text
// could be extracted.
if (plaintext!=null){
	Extension ext=fac.createStringExtension("urn.spirit.xds.freetext",plaintext);
	attach.addExtension(ext);
}				
			}
		} else if (StoreMode == AttachStoreMode_DocumentReference) {// Store as plain data with ref #me
			// In this mode no Binary is created: the bytes are embedded in the attachment and the
			// URL points back at this DocumentReference's own id.
			attach.setData(data);
			writeFhirRepositoryUniqueId("DocumentReference/"// Fhir-UniqueId muss die LID sein !!!
					+ myfhir.getFhir().getIdElement().getIdPart(), attach);
		}
	}

// Author Liste erzeugen falls vorhanden und in den myfhir eintragen
	public List<XdsAuthor> writeFhirAuthor(XdsDoc doc,
			DocumentReferenceFhirResource myfhir) throws Exception {
		List<XdsValueClassification> sourceList = (List<XdsValueClassification>) XdsDoc.T_Authors
				.getXValue(doc).value();
		// authorFac builds the XdsAuthor objects, with their FHIR references, from the XDS author
		// classifications.
		List<XdsAuthor> authL = authorFac.writeFhirAuthors(doc, sourceList, // Fhir-Author
																// wird dabei
																// erzeugt
				XdsAuthorTypes.Author);
		// Each author is added twice: as a reference on the DocumentReference and to the wrapper's
		// author registry that readFhirAuthors queries by type.
		for (XdsAuthor xdsAuthor : authL) {
			Reference ref = xdsAuthor.getFhirReference();
			myfhir.getFhir().addAuthor(ref);
			myfhir.addAuthor(xdsAuthor);
		}
		return authL;
	}

	// ObjectRefIDs: Authenticator und Authoren für die RemoteRef-Auflösung ermitteln
	public List<Reference> getReferencedAuthorIDs(DocumentReference docman) {
		ArrayList<Reference> list = new ArrayList<Reference>();
		// LAuthor
		Reference ref = docman.getAuthenticator();
		// The authenticator goes first, and only when it is not empty; then every author reference
		// is appended, so the list can be empty.
		if (!ref.isEmpty()) {
			list.add(ref);
		}
		// Authors
		list.addAll(docman.getAuthor());
		return list;
	}

	// Legal Auth
	public List<XdsAuthor> readFhirLegalAuthenticator(
			DocumentReferenceFhirResource myfhir) {
		List<XdsAuthor> authL = myfhir
				.getAuthorsByType(XdsAuthorTypes.LegalAuthenticator);
		return authL;
	}

// LegalAuthenticator als XDSAuthor
	public void writeFhirLegalAuthenticator(XdsDoc doc,
			DocumentReferenceFhirResource myfhir) throws Exception {
		// The legal authenticator arrives as a list of strings and goes through the string
		// overload of writeFhirAuthors.
		List<String> sourceList = (List<String>) XdsDoc.T_LegalAuthenticator
				.getXValue(doc).value();

		List<XdsAuthor> authL = authorFac.writeFhirAuthors(sourceList,
				XdsAuthorTypes.LegalAuthenticator);
		// No authenticator leaves the resource unchanged; more than one throws, so only exactly
		// one entry reaches setAuthenticator.
		if (authL.isEmpty()) {
			return;
		} else if (authL.size() != 1) {
			throw new Exception("More than one LegalAuthenticator ! " + authL);
		}
		XdsAuthor auth = authL.get(0);

		// As with authors, the reference goes on the resource and the XdsAuthor is registered on
		// the wrapper under LegalAuthenticator.
		myfhir.getFhir().setAuthenticator(auth.getFhirReference());
		myfhir.addAuthor(auth);
		return;
	}

// PrivateSlots
	public boolean modifyFhirPrivateSlot(DocumentReference docref,
			String slotName, String slotValue) throws Exception {
		new HashMap<String, String>();
		// Finds the extension named by the slot on this resource; the factory then changes its
		// value, and its boolean result is returned to the caller.
		Extension extension = fac.getExtensionByName(docref,
				slotName);
		return fac.modifyExtensionValue(extension, slotValue);
	}

	public void writeFhirPrivateSlots(XdsDoc doc, DocumentReference docref,
			PrivateSlotHandler slotnames) throws Exception {
		List<XdsTagStringList> tagL = slotnames.getPrivateXDSSlotNameTag();
		// Builds one extension per configured private XDS slot; a null result means there is
		// nothing to add. Extensions are appended, so a repeated call adds duplicates.
		List<Extension> extensionL = fac.mapSlots(tagL, doc);
		if (extensionL == null) {
			return;
		}
		docref.getExtension().addAll(extensionL);

	}

	public void modifyElgaHash(DocumentReference docref, String value, STL log)
			throws Exception {
		// Only the matching extension is changed; unlike modifySize, no ebXML slot is updated.
		modifyFhirPrivateSlot(docref,"urn:elga-bes:elgaHash", value);
	}

	public void modifyElgaFlag(DocumentReference docref, String value, STL log)
			throws Exception {
		modifyFhirPrivateSlot(docref,"urn:elga-bes:elgaFlag", value);
	}

	public void modifySize(DocumentReference docref, String value, STL log)
			throws Exception {
		// Size is kept in two places, the extension and the ebXML slot, so both are updated to
		// stay in step.
		modifyFhirPrivateSlot(docref,"size", value);
		updateOrCreateEbxmlSlot("size", value, docref, log);
	}

	public void modifyRepositoryUniqueID(DocumentReference docref, String value,
			STL log) throws Exception {
		// Repository unique ID and hash are changed only in the ebXML slot, not in any extension
		// or attachment field.
		updateOrCreateEbxmlSlot("repositoryUniqueId",
				value, docref, log);
	}

	public void modifyHash(DocumentReference docref, String value, STL log)
			throws Exception {
		updateOrCreateEbxmlSlot("hash", value, docref,
				log);
	}

// für FhirSlotModifikation
	@Override
	public Method getModifyMethodForSlotName(String slotName) throws Exception {
		// Returns the public modify method for a slot name; getMethod only finds public methods on
		// the runtime class, so these must stay public with the signature (DocumentReference,
		// String, STL).
		if ("urn:elga-bes:elgaHash".equals(slotName)) {
			Method m = this.getClass().getMethod("modifyElgaHash",
					DocumentReference.class, String.class, STL.class);// Doc-Specific
			return m;
		} else if ("urn:elga-bes:elgaFlag".equals(slotName)) {
			Method m = this.getClass().getMethod("modifyElgaFlag",
					DocumentReference.class, String.class, STL.class);// Doc-Specific
			return m;
		} else if ("size".equals(slotName)) {
			Method m = this.getClass().getMethod("modifySize",
					DocumentReference.class, String.class, STL.class);// Doc-Specific
			return m;
		} else if ("repositoryUniqueId"
				.equals(slotName)) {
			Method m = this.getClass().getMethod("modifyRepositoryUniqueID",
					DocumentReference.class, String.class, STL.class);// Doc-Specific
			return m;
		} else if ("hash".equals(slotName)) {
			Method m = this.getClass().getMethod("modifyHash",
					DocumentReference.class, String.class, STL.class);// Doc-Specific
			return m;
		}
		// Unknown slot names give null rather than an exception, so callers have to check the
		// result before invoking it.
		return null;
	}

	// IHE

	public void handleIHElimitations(List<BaseFHIRResource<?>>  sameUniqueIDL ,
			DocumentReference docref, PersistanceEngine fetcher,
			STL log) throws Exception {

	String uniqueID=	readFhirUniqueID(docref);
		// A null or empty list means no resource with this unique ID is stored yet, so nothing is
		// checked.
		if (sameUniqueIDL != null && sameUniqueIDL.size() > 0) {
		Attachment attach=	docref.getContentFirstRep().getAttachment();
		// Size and hash are read once from the incoming document and compared against each stored
		// resource with the same unique ID.
		int size=readFhirSize(attach);
		byte[]hash=readFhirHash(attach);
			for (BaseFHIRResource<?> baseFHIRResource : sameUniqueIDL) {
				DocumentReference doc=(DocumentReference) baseFHIRResource.getFhir();
						attach=	doc.getContentFirstRep().getAttachment();
				int oldsize=	readFhirSize(attach);
				byte[] oldhash = readFhirHash(attach);
				// The hash is checked before the size, so a resource that differs in both reports
				// the hash error. Arrays.equals treats two null hashes as equal.
				if (!Arrays.equals(hash, oldhash)) {
					throw new SException(
							SExceptionInfoXDS.IHE_XDSNonIdenticalHash,
							"Document Resource with UniqueID ("+uniqueID+") but different Hash already stored !");
				} 
				 else if (size != oldsize) {
					 // Reached only when the hashes match; identical hash and size let the loop go
					 // on to the next stored resource without error.
					 throw new SException(
								SExceptionInfoXDS.IHE_XDSNonIdenticalSize,
								"Document Resource with UniqueID ("+uniqueID+") but different Size already stored !");				
				}
			}
		}
	}
	

}
