/*
 * Builds the FHIR resources for submitting one document: createDocumentReference turns a caller's
 * DocumentReference into a new one for a known patient, filling gaps from handler configuration
 * items or built-in defaults, and createDocumentBundle wraps that result, a DocumentManifest and a
 * Binary holding the attachment data into a transaction Bundle. The two run in that order, because
 * the bundle reads the master identifier, id and first content that createDocumentReference sets.
 * Each configuration item is checked with ciExists before getCI, so an absent item falls back to a
 * default instead of failing.
 */
package com.lanbelor.hsb.handler.http;

import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.xds.util.OIDFactory;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Narrative;
import org.hl7.fhir.dstu3.model.Patient;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.codesystems.PractitionerSpecialty;

/**
 * This class provides the necessary functionality for all DocumentCreations
 * 
 */
public class DocumentCreator
{

    /**
     * Creates a new {@link DocumentReference} object based on the given input
     * {@link DocumentReference}
     * 
     * @param handler
     * @param inputDocument
     * @param patient
     * @param patientId
     * @return the new {@link DocumentReference}
     * @throws Exception 
     */
    public static DocumentReference createDocumentReference(SusiHandler handler, 
    		DocumentReference inputDocument, 
    		Patient patient, 
    		Identifier patientId) throws Exception
    {
        // The patient is required because its id becomes the subject reference and the resource
        // itself the source patient info.
        if (patient == null || patient.getIdElement() ==null) 
        	throw new Exception("Patient Resource is null");
        
        DocumentReference documentReference= null;
        DocumentReference.DocumentReferenceContextComponent context = null;      
        
        // The id is a random UUID, reused as the OFFICIAL identifier value and later in the bundle
        // entry fullUrl; the master identifier takes the input's master identifier value or a new
        // OID, with urn:oid: prefixed only when missing, so "1.2.3" and "urn:oid:1.2.3" both
        // become "urn:oid:1.2.3", while uniqueId itself stays as given for the retrieve URL below.
        documentReference = new DocumentReference();
        
        // set the id (Internal for the Server!)
        documentReference.setId(UUID.randomUUID().toString());

        // add the description
        documentReference.setDescription(inputDocument.getDescription());

        // The masterIdentifier is the documentEntry.uniqueId and the identifier
        // element is the documentEntry.entryUUid
        //this will be a unique id for this document, used for retrieval!!
        String uniqueId = (inputDocument.getMasterIdentifier() != null && inputDocument.getMasterIdentifier().getValue() !=null)
        		? inputDocument.getMasterIdentifier().getValue() :
        		OIDFactory.getInstance().newOID();
        
        // input can hold prefix
        documentReference.setMasterIdentifier(BasicDataTypeCreator.createIdentifier(uniqueId.startsWith("urn:oid:") ? uniqueId : "urn:oid:" + uniqueId, "urn:ietf:rfc:3986", null));
        
        // the identifier is the generated entry uuid
        documentReference.setIdentifier(Arrays.asList(BasicDataTypeCreator.createIdentifier(documentReference.getId(), "urn:ietf:rfc:3986", Identifier.IdentifierUse.OFFICIAL)));
       
        // set the subject
        documentReference.setSubject(new Reference(patient.getIdElement()));
        
        // Authors come from the input; a default Practitioner is appended only when none of them
        // holds an inline Practitioner resource, so references that name a practitioner only by id
        // or URL still lead to the default being added.
        documentReference.setAuthor(inputDocument.getAuthor());
        //check if we got valid authors!
        if(documentReference.getAuthor().stream().filter(x -> x.getResource() instanceof Practitioner).count() == 0){
        	// Each default name and email item is optional; the default author is added only if at
        	// least one of the three is configured, because createPractitioner returns null when
        	// family, given and email are all null.
        	String practitionerFamilyName = null;
            String practitionerGivenName = null;
            String practitionerEmail = null;
            if(handler.ciExists("defaultPractitionerFamilyName"))
        		practitionerFamilyName = handler.getCI("defaultPractitionerFamilyName").getValue();
        	if(handler.ciExists("defaultPractitionerGivenName"))
        		practitionerGivenName = handler.getCI("defaultPractitionerGivenName").getValue();
        	if(handler.ciExists("defaultPractitionerEmail"))
        		practitionerEmail = handler.getCI("defaultPractitionerEmail").getValue();
        	
        	
        	// Without a configured qualification item the SYSARCH practitioner specialty is used;
        	// a configured item fills the coding from its code, codeSystem and display sub-items
        	// where present.
        	CodeableConcept practitionerQualificationCode = null;
        	if(handler.ciExists("defaultPractitionerQualificationCode"))
        		practitionerQualificationCode = BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultPractitionerQualificationCode"));
        	else
        		practitionerQualificationCode = BasicDataTypeCreator.createCodeableConcept(PractitionerSpecialty.SYSARCH.toCode(), 
        				PractitionerSpecialty.SYSARCH.getSystem(), null);
        	
        	Practitioner practitioner = BasicDataTypeCreator.createPractitioner(practitionerFamilyName, practitionerGivenName, practitionerEmail, practitionerQualificationCode);
        	if(practitioner != null)
        		documentReference.getAuthor().add(new Reference(practitioner));
        }
        
        // set the timestamp
        documentReference.setIndexed(inputDocument.getCreated() != null ? inputDocument.getCreated() : new Date());

        // set the status
        documentReference.setStatus(inputDocument.getStatus() != null ? inputDocument.getStatus() : Enumerations.DocumentReferenceStatus.CURRENT);

        // instantiate the context
        documentReference.setContext(context = new DocumentReference.DocumentReferenceContextComponent());

        // add the sourcePatientInfo
        context.setSourcePatientInfo(new Reference(patient));
        
        // Only the first content element is used and any further ones are ignored; a missing
        // content or attachment throws after the new resource has been partly built but before
        // anything is returned.
        if (inputDocument.getContent() == null || 
        		inputDocument.getContent().size()== 0 ||
        		inputDocument.getContent().get(0).getAttachment() == null) 	
        	throw new Exception("No Attatchement found!!!");

        // input_content is the input document's own component, so the title, URL, language,
        // content type and format written below also change the caller's inputDocument.
        DocumentReference.DocumentReferenceContentComponent input_content = inputDocument.getContent().get(0);
        
        // handle title in case it is null
        if (input_content.getAttachment().getTitle()==null)
        	input_content.getAttachment().setTitle(UUID.randomUUID().toString());
               
        // The configured base is concatenated directly, so it needs its own trailing separator:
        // base "B/" and uniqueId "1.2.3" give "B/Binary/1.2.3", and without the item the URL is
        // the relative "Binary/1.2.3"; a uniqueId that already had the urn:oid: prefix keeps it
        // here.
        String retrieveURL = (handler.ciExists("publicRetrieveBaseURL") ? handler.getCI("publicRetrieveBaseURL").getValue() : "") + "Binary/" + uniqueId;

        // add the url to retrieve the doc from the backend
        input_content.getAttachment().setUrl(retrieveURL);

        // add the content
        documentReference.addContent(input_content);

        // The narrative carries the attachment title as its div text with status EMPTY plus one
        // extension with a fixed URL; createDocumentManifest copies this div text into the
        // manifest narrative.
        Narrative txt = new Narrative();
        Extension ext = new Extension();
        ext.setUrl("http://somewhere.over.the.rainbow");
        txt.addExtension(ext);
        txt.setStatus(Narrative.NarrativeStatus.EMPTY);
        txt.setDivAsString(input_content.getAttachment().getTitle());
        documentReference.setText(txt);

        // now check if all necessary fields are set and replace with defaults they are not
        
        // Set Language
        if (input_content.getAttachment().getLanguage() == null) {
        	// Language, content type and format are defaulted only when absent on the attachment
        	// or content, first from the handler items and then from the fixed fallbacks.
        	if(handler.ciExists("defaultLanguage"))
        		input_content.getAttachment().setLanguage(handler.getCI("defaultLanguage").getValue());
        	else
        		input_content.getAttachment().setLanguage("de-at");
        }
       
        // Set ContentType?
        if (input_content.getAttachment().getContentType() == null) {
        	if(handler.ciExists("defaultContentType"))
        		input_content.getAttachment().setContentType(handler.getCI("defaultContentType").getValue());
        	else
        		input_content.getAttachment().setContentType("text/plain");
        }
                
        // Check Coding - setFormat
        if (input_content.getFormat() == null || input_content.getFormat().isEmpty() ) {
        	// 1.3.6.1.4.1.19376.1.2.3
        	if(handler.ciExists("defaultFormat"))
        		input_content.setFormat(BasicDataTypeCreator.createCoding(handler.getCI("defaultFormat")));
        	else
        		input_content.setFormat(BasicDataTypeCreator.createCoding("urn:ihe:pcc:xphr:2007","1.3.6.1.4.1.19376.1.2.3", "urn:ihe:pcc:xphr:2007"));
        }
        
        // Security Label    
        if(handler.ciExists("defaultSecurityLabel"))
        	documentReference.addSecurityLabel(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultSecurityLabel")));
        else
        	documentReference.addSecurityLabel(BasicDataTypeCreator.createCodeableConcept("N", "2.16.840.1.113883.5.25", "Normal"));
        
        // class
        if(handler.ciExists("defaultDocumentClass"))
        	documentReference.setClass_(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultDocumentClass")));
        else
        	documentReference.setClass_(BasicDataTypeCreator.createCodeableConcept("DEMO-Pt Mgmt","1.3.6.1.4.1.21367.100.1", "Patient Management"));
        
        // facilityType
        if(handler.ciExists("defaultFacilityType"))
        	documentReference.getContext().setFacilityType(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultFacilityType")));
        else
        	documentReference.getContext().setFacilityType(BasicDataTypeCreator.createCodeableConcept("Outpatient", "Connect-a-thon healthcareFacilityTypeCodes 2", "Outpatient"));
        
        // practice setting
        if(handler.ciExists("defaultPracticeSetting"))
        	documentReference.getContext().setPracticeSetting(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultPracticeSetting")));
        else
        	documentReference.getContext().setPracticeSetting(BasicDataTypeCreator.createCodeableConcept("Home", "Connect-a-thon practiceSettingCodes", "Home"));
        
        
        // type
        if(inputDocument.getType() != null)
        	// if there is already something specified we take that!
        	documentReference.setType(inputDocument.getType());
        else if(handler.ciExists("defaultDocumentTypeCode"))
        	documentReference.setType(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultDocumentTypeCode")));
        else
            documentReference.setType(inputDocument.getType() != null ? inputDocument.getType() : 
            	BasicDataTypeCreator.createCodeableConcept("34117-2", "2.16.840.1.113883.6.1", "History&Physical"));
                    
        // Type precedence is the input type, then the configured item, then the fixed fallback;
        // security label, class, facility type and practice setting never come from the input but
        // always from the configured item or its fallback.
        return documentReference;
    }
    
    /**
     * Creates a new transaction-{@link Bundle} object based on the given
     * {@link DocumentReference} object
     * 
     * @param handler
     * @param documentReference
     * @param patient
     * @param patientId
     * @return the transaction {@link Bundle}
     * @throws Exception 
     */
    public static Bundle createDocumentBundle(SusiHandler handler, DocumentReference documentReference, Patient patient, Identifier patientId) throws Exception {

        // The IHE ITI-65 profile and TRANSACTION type mark the bundle as a document submission
        // transaction.
        Bundle metadataBundle = new Bundle();
        metadataBundle.getMeta().addProfile("http://ihe.net/fhir/tag/iti-65");
        metadataBundle.setType(Bundle.BundleType.TRANSACTION);

        // point the attachment to the binary entry of the bundle
        DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();
        // Overwrites the URL set by createDocumentReference with a bundle-local reference: master
        // identifier "urn:oid:1.2.3" gives "Binary/1.2.3", the same string used as the Binary
        // entry's fullUrl below, which is how the attachment points at its content.
        content.getAttachment().setUrl("Binary/" + documentReference.getMasterIdentifier().getValue().replace("urn:oid:", ""));
        
        Bundle.BundleEntryComponent bundleEntryDocumentReference = metadataBundle.addEntry();
        // Entries are added in the order DocumentReference, DocumentManifest, Binary; these
        // fullUrls put urn:oid: in front of the plain UUID or manifest id.
        bundleEntryDocumentReference.setFullUrl("DocumentReference/urn:oid:" + documentReference.getId());
        bundleEntryDocumentReference.setResource(documentReference);

        // The manifest is built after the URL change; it references this documentReference object
        // and copies its narrative text and description.
        DocumentManifest documentManifest = createDocumentManifest(handler, documentReference, patient);
        Bundle.BundleEntryComponent bundleEntryManifest = metadataBundle.addEntry();
        bundleEntryManifest.setFullUrl("DocumentManifest/urn:oid:" + documentManifest.getId());
        bundleEntryManifest.setResource(documentManifest);
        
        Binary binary = new Binary();
        // The Binary id comes from the master identifier stripped of its prefix; content type and
        // data are read from the first attachment.
        binary.setId(documentReference.getMasterIdentifier().getValue().replace("urn:oid:", ""));
        binary.setContentType(documentReference.getContent().get(0).getAttachment().getContentType());
        binary.setContent(documentReference.getContent().get(0).getAttachment().getData());
        Bundle.BundleEntryComponent bundleEntryComponentBinary = metadataBundle.addEntry();
        bundleEntryComponentBinary.setFullUrl("Binary/" + documentReference.getMasterIdentifier().getValue().replace("urn:oid:", ""));
        bundleEntryComponentBinary.setResource(binary);
        
        return metadataBundle;
    }
    
    /**
     * Creates a new {@link DocumentManifest} object
     * 
     * @param handler
     * @param documentReference
     * @param patientResource
     * @return the {@link DocumentManifest}
     * @throws Exception 
     */
    public static DocumentManifest createDocumentManifest(SusiHandler handler, 
    		DocumentReference documentReference,
    		Patient patientResource) throws Exception {
    	
    	if (patientResource == null) throw new Exception("Patient Resource is null");
    	
        DocumentManifest documentManifest = new DocumentManifest();
        // Two separate OIDs are drawn: one, stripped of urn:oid:, becomes the resource id, and
        // another, prefixed with urn:oid:, becomes the master identifier, so they come from
        // different calls.
        documentManifest.setId(new IdType(OIDFactory.getInstance().newOID().replace("urn:oid:", "")));
        
        if (documentReference == null) throw new Exception("Document Resource is null");

        DocumentManifest.DocumentManifestContentComponent content = new DocumentManifest.DocumentManifestContentComponent();
        content.setP(new Reference(documentReference));
        documentManifest.addContent(content);

        Narrative txt = new Narrative();
        Extension ext = new Extension();
        ext.setUrl("http://somewhere.over.the.rainbow");
        txt.addExtension(ext);
        txt.setStatus(Narrative.NarrativeStatus.EMPTY);
        // Reuses the document's narrative text, which createDocumentReference set to the
        // attachment title; the fixed text applies only when the document has no narrative.
        txt.setDivAsString(documentReference.getText() != null ? documentReference.getText().getDivAsString() : "Acme Test SubmissionSet");
        documentManifest.setText(txt);
        //this is used for the title of the submission set element
        documentManifest.setDescription(documentReference.getDescription());
        documentManifest.setMasterIdentifier(BasicDataTypeCreator.createIdentifier("urn:oid:" + OIDFactory.getInstance().newOID(), "urn:ietf:rfc:3986", null));
        documentManifest.setSubject(new Reference(patientResource));
        
        // Type is the configured item or else the fixed fallback; the created time is the current
        // moment, while source and status are fixed values.
        if(handler.ciExists("defaultDocumentManifestType"))
        	documentManifest.setType(BasicDataTypeCreator.createCodeableConcept(handler.getCI("defaultDocumentManifestType")));
        else
        	documentManifest.setType(BasicDataTypeCreator.createCodeableConcept("34117-2", "2.16.840.1.113883.6.1", "History&Physical"));
        
        documentManifest.setCreated(Calendar.getInstance().getTime());

        documentManifest.setSource("1.3.6.1.4.1.21367.2009.1.2.190");
        documentManifest.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);
        
        return documentManifest;
    }
}
