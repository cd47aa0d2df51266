/*
 * Maps XDS submission-set metadata onto a FHIR DSTU3 DocumentManifest and back. Each write method
 * takes one value from an XdsSubSet through its T_ accessor and sets the matching manifest
 * element, and each read method takes that element back out. The abstract class also turns XDS
 * query parameter names into manifest element paths and converts ebXML status codes to and from
 * DocumentReferenceStatus. It fixes the identifier systems that tell the entry UUID, logical ID
 * and unique ID apart. Authors and intended recipients go both onto the manifest and into a
 * wrapping DocumentManifestFhirResource.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthorTypes;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFhirDefinition;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Narrative;
import org.hl7.fhir.dstu3.model.Reference;

/**
 * Abstract, so DocumentManifestHandler in this package supplies the concrete instance, adding
 * relation handling and the full build of a submission.
 */
public abstract class DocumentManifestDefinition extends BaseFhirDefinition<DocumentManifest>{
	/**
	 * Each system URI is paired with the element paths where its identifier lives. The LID and the
	 * entry UUID both sit in identifier and are told apart only by system, while the unique ID
	 * sits in masterIdentifier.
	 */
	public final static String SubmissionLIDSystem="urn:ihe:iti:xds:2017:sublid";
	public final static String SubmissionLIDFieldName="identifier.value";
	public final static String SubmissionLIDSystemFieldName="identifier.type.coding.code";
	
	public final static String SubmissionIDSystem="urn:ihe:iti:xds:2017:subid";
	public final static String SubmissionIDSystemFieldName="identifier.type.coding.code";
	public final static String SubmissionIDFieldName="identifier.value";	

	public final static String SubmissionUniqueIDSystem="urn:ihe:iti:xds:2017:subuid";
	public final static String SubmissionUniqueIDSystemFieldName="masterIdentifier.type.coding.code";
	public final static String SubmissionUniqueIDFieldName="masterIdentifier.value";


	@Override
	protected String _getResourceName() {
		return "DocumentManifest";
	}


	/**
	 * A name not listed comes back unchanged, so callers can use the result as an element path
	 * either way. The submission time From and To bounds both resolve to created, so the path
	 * alone does not say which end of the range is meant.
	 */
	@Override
	protected String _getElementNameByQueryParameterName(String qname) {
		if (qname.equals("$XDSSubmissionSetEntryUUID"))
			return "identifier.value";
		if (qname.equals("$XDSSubmissionSetUniqueId"))
			return "masterIdentifier.value";
		if (qname.equals("$XDSSubmissionSetSubmissionTimeFrom"))
			return "created";
		if (qname.equals("$XDSSubmissionSetSubmissionTimeFrom"))
			return "created";
		if (qname.equals("$XDSSubmissionSetSubmissionTimeTo"))
			return "created";
		if (qname.equals("$XDSSubmissionSetAuthorPerson"))
			return "author.display";
		if (qname.equals("$XDSSubmissionSetSourceId"))
			return "source";

		if (qname.equals("$XDSSubmissionSetPatientId"))
			return "subject.reference";
		if (qname.equals("$XDSSubmissionSetContentType"))
			return "type.coding";
		// Full-text search is pointed at the narrative, which writeFhirDescription fills.
		if (qname.equals("$XDSSubmissionSetFullText"))
			return "_text";

		return qname;
	}

	public void writeFhirStatus(DocumentManifest docman,String code) {
		Enumerations.DocumentReferenceStatus status=this._getCodeForObjectStatus(code);
		docman.setStatus(status);
	}
	
	/**
	 * Only codes ending in "Approved" become CURRENT. Any other code, for example one ending in
	 * "Deprecated", becomes SUPERSEDED.
	 */
	private Enumerations.DocumentReferenceStatus  _getCodeForObjectStatus(String code) {
		if (code.endsWith("Approved"))
			return Enumerations.DocumentReferenceStatus.CURRENT; 
		return Enumerations.DocumentReferenceStatus.SUPERSEDED; 
	}

	/**
	 * Reverse of the mapping above, but it returns the bare words "Approved" or "Deprecated", not
	 * the full ebXML URN. Any status other than CURRENT, null included, reads as "Deprecated".
	 */
	private String  _getStatusForCode(Enumerations.DocumentReferenceStatus code) {
		if (code == Enumerations.DocumentReferenceStatus.CURRENT)
			return "Approved";
		return "Deprecated";
	}



	/**
	 * The XDS description is held in the manifest's narrative, while the XDS name is held in the
	 * manifest's description element (see readFhirName).
	 */
	public String readFhirDescription(DocumentManifest docman) {
		return docman.getText()==null?null:docman.getText().getDivAsString();
	}


	public void writeFhirDescription(XdsSubSet sub, DocumentManifest docman) throws Exception {
		Narrative narr=new Narrative();
		// The slot value is cast to String, so a value of another type fails here with a
		// ClassCastException.
		narr.setDivAsString((String)XdsSubSet.T_Description.getXValue(sub).value());
		docman.setText(narr);
	}
	

	public String  readFhirName(DocumentManifest docman) throws Exception {
		return docman.getDescription();
	}


	public void writeFhirName(XdsSubSet sub, DocumentManifest docman) throws Exception {
		docman.setDescription((String)XdsSubSet.T_Name.getXValue(sub).value());
		
	}

	public String readFhirSubmissionStatus(DocumentManifest docman) {
		return _getStatusForCode(docman.getStatus());
	}


	public String readFhirSourceID(DocumentManifest docman) {
		return docman.getSource();
	}

	public void writeFhirSourceID(XdsSubSet sub, DocumentManifest docman) throws Exception {
		docman.setSource((String)XdsSubSet.T_SourceID.getXValue(sub).value());
		
	}

	public Date readFhirSubmissionTime(DocumentManifest docman) throws Exception {
		return DateTimeUtil.readTimeStamp(docman.getCreatedElement());
	}

	public void writeFhirSubmissionTime(XdsSubSet sub, DocumentManifest docman) throws Exception {
		// The XDS value must be a java.util.Date. DateTimeUtil turns it into the FHIR timestamp,
		// and readFhirSubmissionTime reverses the step.
		docman.setCreatedElement(DateTimeUtil.createTimeStamp((Date)XdsSubSet.T_SubmissionTime.getXValue(sub).value()));
		
	}

	
	
	
	public List<XdsValueClassification> readFhirContentTypeCode(DocumentManifest docman) throws Exception {
		return fac.readFhirCodeableConcept(docman.getType());
	}

	public void writeFhirContentTypeCode(XdsSubSet sub, DocumentManifest docman) throws Exception {
		docman.setType(fac.createFhirCodeableConcept(XdsSubSet.T_ContentTypeCode.getXValue(sub)));
		
	}
	
	public String readFhirPatId(DocumentManifest docman) {
		return docman.getSubject().getReference();
	}
	
	public void writeFhirPatId(XdsSubSet sub, DocumentManifest docman) throws Exception {
		 // Adds a "Patient/" prefix, so a patient id P is stored as "Patient/P". readFhirPatId
		 // returns the full reference, prefix included.
		 docman.getSubject().setReference("Patient/"+(String)XdsSubSet.T_PatId.getXValue(sub).value());
		
	}

	
	public String readFhirUniqueID(DocumentManifest docman) {
		return docman.getMasterIdentifier().getValue();
	}

	public void writeFhirUniqueID(XdsSubSet sub, DocumentManifest docman) throws Exception {
		// Ids longer than one character without a "urn:" prefix get "urn:oid:", so "1.2.3" becomes
		// "urn:oid:1.2.3".
		String id=(String)XdsSubSet.T_UniqueID.getXValue(sub).value();
		if (id!=null && id.length()>1 && !id.startsWith("urn:"))
			id="urn:oid:"+id;
		String idDomain=null;
		
		// Text after the first caret becomes the domain: "1.2.3^X" gives id "urn:oid:1.2.3^X" and
		// domain "X". The stored value keeps the caret part.
		if (id!=null && id.indexOf("^")!=-1) {
			idDomain=id.substring(id.indexOf("^")+1);
		}
		docman.setMasterIdentifier(this.fac.createIdentifier(id, idDomain, "urn:ihe:iti:xds:2017:subuid", Identifier.IdentifierUse.USUAL));
	}

	public void writeFhirLID(DocumentManifest docman, String lid) throws Exception {
		// The LID is added as a SECONDARY identifier under the sublid system. It also becomes the
		// resource id through createID, with version 1.
		docman.addIdentifier(this.fac.createIdentifier(lid,_getLIDSystem(),Identifier.IdentifierUse.SECONDARY));
		docman.setIdElement(BaseResource2JSONObject.createID(docman.getResourceType(), lid, 1));

	}


	@Override
	protected List<Identifier> _getIdentifier(DocumentManifest src) {
		return src.getIdentifier();
	}


	@Override
	protected String _getUUIDSystem(){
		return "urn:ihe:iti:xds:2017:subid";
	}


	@Override
	protected String _getLIDSystem(){
		return "urn:ihe:iti:xds:2017:sublid";
	}

	public void writeFhirUUID(DocumentManifest docman, String id) throws Exception {
		// The entry UUID is stored as the OFFICIAL identifier under the subid system returned by
		// _getUUIDSystem.
		docman.addIdentifier(this.fac.createIdentifier(id,_getUUIDSystem(),Identifier.IdentifierUse.OFFICIAL));
	}
	
	public List<XdsAuthor> readFhirAuthors(BaseFHIRResource<?> myfhir) {
		List<XdsAuthor> authL=myfhir.getAuthorsByType(XdsAuthorTypes.Author);
		return authL;
	}


	/**
	 * Each author built from the classification list is added both as a reference in
	 * manifest.author and to the wrapper. readFhirAuthors later gets the same authors back from
	 * the wrapper by type.
	 */
	public void writeFhirAuthors(XdsSubSet sub, DocumentManifestFhirResource myfhir) throws Exception {
		@SuppressWarnings("unchecked")
		ArrayList<XdsValueClassification> cllist=(ArrayList<XdsValueClassification>)XdsSubSet.T_Authors.getXValue(sub).value();
		
		List<XdsAuthor> authL=authorFac.writeFhirAuthors(sub,cllist,XdsAuthorTypes.Author);
		for (XdsAuthor xdsAuthor : authL) {
			myfhir.getFhir().getAuthor().add(xdsAuthor.getFhirReference());
			myfhir.addAuthor(xdsAuthor);
		}
	}


	/**
	 * Recipients come first and authors second. Both kinds of reference are returned as author
	 * references.
	 */
	public List<Reference> getReferencedAuthorIDs(DocumentManifest docman) {
		ArrayList<Reference> list=new ArrayList<Reference>();
		list.addAll(docman.getRecipient());
		list.addAll(docman.getAuthor());
		return list;
	}


	public List<XdsAuthor> readFhirIntendedRecipient(BaseFHIRResource<?> myfhir) {
		List<XdsAuthor> authL=myfhir.getAuthorsByType(XdsAuthorTypes.IntendedRecipient);
		return authL;
	}
	
	public void writeFhirIntendedRecipient(XdsSubSet sub, DocumentManifestFhirResource myfhir) throws Exception {
		
		// Unchecked cast: the intended-recipient slot is expected to hold a list of strings.
		List<String> intendedRecipientList=(List<String>)XdsSubSet.T_IntendedRecipient.getXValue(sub).value();
		List<XdsAuthor> authL=authorFac.writeFhirAuthors(intendedRecipientList,XdsAuthorTypes.IntendedRecipient);
		for (XdsAuthor xdsAuthor : authL) {
			myfhir.getFhir().getRecipient().add(xdsAuthor.getFhirReference());
			myfhir.addAuthor(xdsAuthor);
		}
	}


	/**
	 * Rejects the manifest when any stored resource already has its unique ID. A null or empty
	 * list lets it through.
	 */
	public void handleIHElimitations(List<BaseFHIRResource<?>> sameUniqueIDL, DocumentManifest docman,
			PersistanceEngine fetcher, STL log) throws Exception {
		String uniqueID = this.readFhirUniqueID(docman);

		if (sameUniqueIDL!=null && sameUniqueIDL.size()>0) {//only one submission set per UniqueID may be stored
			throw new Exception("Submission Resource with UniqueID ("+uniqueID+") already stored !");
		}
	}


	/**
	 * No slot name has a FHIR modifier, so a slot update in DocumentManifestFhirResource changes
	 * only the ebXML side.
	 */
	@Override
	public Method getModifyMethodForSlotName(String slotName) throws Exception {
		return null;
	}


}
