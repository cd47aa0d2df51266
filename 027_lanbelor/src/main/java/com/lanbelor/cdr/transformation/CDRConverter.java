/*
 * Converts a parsed CDA XML document into FHIR DSTU2 resources and writes each of them to a FHIR
 * server through the XdsFHIRObj handle. The constructor drives the whole run. After checking the
 * patient ID, it may write a Patient resource, then builds a Composition whose sections reference
 * newly written Observation and AllergyIntolerance resources. Last, it deletes the parent
 * document's Composition together with every resource that Composition's sections reference. Each
 * resource is built as a FHIR XML DOM, turned into JSON by the HAPI parser in toJSONObject,
 * stamped with resourceType and id in update, and then sent. The subject reference chosen in the
 * constructor is shared by every resource built afterwards, so it is set before createComposition
 * runs.
 */
package com.lanbelor.cdr.transformation;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.parser.IParser;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Allergy;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.cda.base.data.entry.Reaction;
import com.lanbelor.cda.base.data.section.AcuityAssessmentSection;
import com.lanbelor.cda.base.data.section.AllergiesSection;
import com.lanbelor.cda.base.data.section.CodedVitalSignsSection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.convert.CdaConverter;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.SusiUtil;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.joda.time.DateTime;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CDRConverter extends FHIRContentBase {
    /**
     * Source of the document id, effective time, code, title, confidentiality, sections and
     * patient data; it is created only after the patient ID check passes.
     */
    private CdaConverter objCdaConverter;
    /**
     * Server handle used for every read, update and delete in this class.
     */
    private XdsFHIRObj objFHIRBase;
    /**
     * Transaction whose stl() logger receives the info, debug and warn messages.
     */
    private XdsTransactionInstance objTrans;
    /**
     * When false, an AllergiesSection still gets its section element with title and code, but
     * createSectionEntries adds no entries to it.
     */
    private boolean bolEnableAllergy;

    /**
     * Reference placed in the subject of the Composition and Observations and in the patient of
     * AllergyIntolerance. It holds the value returned by createPatient or the patient ID as given.
     */
    private String strSubjectReference;

    /**
     * Constructor (create now patient)
     * <p>
     * Create composition, sections and entries
     * </p>
     * 
     * @param objTrans
     * @param xmlDocument Document
     * @param objFHIRBase HTTP REST FHIR
     * @param strPatientID PIN-Alpha
     * @param strDocUUID
     * @throws Exception
     */
    public CDRConverter(XdsTransactionInstance objTrans, Document xmlDocument, XdsFHIRObj objFHIRBase, boolean bolCreatePatientResource, String strPatientID, String strDocUUID, String strParentUUID, boolean bolEnableAllergy)
        throws Exception {
        this.objFHIRBase = objFHIRBase;
        this.objTrans = objTrans;
        this.bolEnableAllergy = bolEnableAllergy;

        // Precondition: the patient ID must be non-null and non-empty; otherwise an SException is
        // thrown and nothing is read, written or deleted.
        if (strPatientID != null && !strPatientID.equals("")) {
            // Built first because createPatient and createComposition both read from this
            // converter.
            objCdaConverter = new CdaConverter(xmlDocument);
            if (bolCreatePatientResource)
                strSubjectReference = createPatient(strPatientID);
            else
                strSubjectReference = strPatientID;
            // The new Composition and its entries are written before the parent is deleted, so any
            // exception here leaves the parent document's resources untouched.
            createComposition(strDocUUID);
            // A null or empty parent UUID makes this a no-op apart from the info log line.
            deleteComposition(strParentUUID);
        } else
            throw new SException(SExceptionInfoCDR.IDMustNotBeNull, "PatientID must not be null or empty.", CDRConverter.class.getSimpleName());
    }

    /**
     * update
     * <p>
     * Updates resource
     * </p>
     * 
     * @param xmlResource
     * @throws Exception
     */
    protected void update(Document xmlResource, String strResourceType, String strResourceID)
        throws Exception {

        // Round-trips the DOM through HAPI so the server receives FHIR JSON instead of XML.
        JSONObject jsonObject = toJSONObject(xmlResource);

        // resourceType and id are overwritten in the JSON, so the server addresses the resource by
        // the id chosen in this class.
        SusiUtil.jsonValuePut(jsonObject, "resourceType", strResourceType);
        SusiUtil.jsonValuePut(jsonObject, "id", strResourceID);
        // The extra XML serialization is only paid for when debug logging is enabled.
        if (objTrans.stl().shouldLog().debug()) {
            objTrans.stl().debug("Update resource " + strResourceType + " with ID " + strResourceID + ".\n\n");
            objTrans.stl().debug(jsonObject.toString(3) + "\n\n");
            ByteArrayOutputStream objResourceStream = new ByteArrayOutputStream();
            new XmlSerializer().serialize(xmlResource, objResourceStream);
            objTrans.stl().debug(objResourceStream.toString());
        }
        // Any failure from the server call propagates to the caller and stops the conversion at
        // this resource.
        objFHIRBase.update(jsonObject);
    }

    /**
     * deleteComposition
     * <p>
     * Delete Composition by UUID
     * </p>
     * 
     * @param strDocUUID UUID
     * @throws Exception
     */
    public void deleteComposition(String strDocUUID)
        throws Exception {

        // Logged before the check, so null or empty UUIDs also appear in the log.
        objTrans.stl().info("CDRConverter.deleteComposition: Try to delete composition with document UUID=" + strDocUUID);
        // With no UUID nothing is read or deleted.
        if (strDocUUID != null && !strDocUUID.equals("")) {
            // Same derivation as createComposition, for example UUID 1234 gives resource ID c1234,
            // so the parent Composition written by an earlier run is found under that ID.
            String strResourceID = "c" + strDocUUID;

            // A read failure is not caught here and propagates out of the constructor.
            FHIRRestClient.FHIRRestRsp objFHIRRsp = objFHIRBase.read("Composition", strResourceID);
            JSONObject objOldComposition = objFHIRRsp.jsonData();

            JSONArray jsonSectionArray = (JSONArray) objOldComposition.get("section");
            int intSectSize = jsonSectionArray.length();

            for (int i = 0; i < intSectSize; i++) {
                JSONObject jsonSection = jsonSectionArray.getJSONObject(i);

                // Catches failures per section: a section without entries, or a failing delete,
                // only logs a warning and the loop moves on. A failing delete skips the remaining
                // entries of that section.
                try {
                    JSONArray jsonEntryArray = (JSONArray) jsonSection.get("entry");
                    int intEntrySize = jsonEntryArray.length();

                    for (int j = 0; j < intEntrySize; j++) {
                        JSONObject jsonEntry = jsonEntryArray.getJSONObject(j);

                        // Entry references have the form type/id, for example Observation/<uuid>
                        // as returned by createObservation, and are deleted by that full
                        // reference.
                        String strReferenceValue = (String) jsonEntry.get("reference");
                        objFHIRBase.delete(strReferenceValue);
                        objTrans.stl().debug("CDRConverter.deleteComposition: Resource deleted=" + strReferenceValue);
                    }
                } catch (Exception e) {
                    objTrans.stl().warn("Unable to delete entries for the following section:\n" + jsonSection.toString(3), e);
                }
            }
            // The Composition itself is deleted only after its referenced resources have been
            // attempted.
            objFHIRBase.delete("Composition", strResourceID);
            objTrans.stl().debug("CDRConverter.deleteComposition: Resource Composition deleted=" + strResourceID);
        }
    }

    /**
     * toJSONObject
     * <p>
     * Converts XML document to JSONObject
     * </p>
     * 
     * @param xmlDocument Document
     * @return JSONObject JSONObject
     * @throws SException
     */
    private JSONObject toJSONObject(Document xmlDocument)
        throws SException {

        ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();

        try {
            // Serializes the DOM to bytes so HAPI can parse it as text.
            new XmlSerializer().serialize(xmlDocument, objOutStream);
        } catch (IOException e) {
            // IO failures are wrapped so callers see a single SException type.
            throw new SException(SExceptionInfoCDR.UnableToSerializeXML, e.getMessage(), CDRConverter.class.getSimpleName(), e);
        }

        try {
            IParser parser = FhirContext.forDstu2().newXmlParser();
            // Parses the text as a DSTU2 XML resource, re-encodes it as a JSON string and wraps it
            // in a JSONObject. Only JSONException is wrapped here, so HAPI parse errors propagate
            // unchanged.
            return new JSONObject(FhirContext.forDstu2().newJsonParser().encodeResourceToString(parser.parseResource(objOutStream.toString())));
        } catch (JSONException e) {
            throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), CDRConverter.class.getSimpleName(), e);
        }
    }

    /**
     * createComposition
     * <p>
     * composition
     * </p>
     * 
     * @param strDocuUID UUID
     * @return strResourceID ResourceID
     * @throws Exception
     */
    private String createComposition(String strDocuUID)
        throws Exception {

        // Each resource gets its own DOM document whose root element is the resource type in the
        // FHIR namespace.
        Document xmlComposition = XmlCreator.createDocumentWithNS("Composition", NS_FHIR);
        Element elemComposition = xmlComposition.getDocumentElement();

        String strResourceID = null;

        // The c prefix plus the document UUID makes the ID predictable, which lets
        // deleteComposition find it later. Without a UUID a random one is generated, and no later
        // run can derive that ID.
        if (strDocuUID != null && !strDocuUID.equals(""))
            strResourceID = "c" + strDocuUID;
        else
            strResourceID = CdaUtilities.generateUUID();

        createResource(elemComposition, strResourceID);

        createIdentifier(elemComposition, objCdaConverter.getId());

        // The effective time is required here, because toString is called on the converted value
        // without a null check.
        DateTime datEffectiveTime = convertDateToDateTime(objCdaConverter.getEffectiveTime(), true);
        appendElementNS(elemComposition, NS_FHIR, "date", "value", datEffectiveTime.toString());

        createCodeableConcept(elemComposition, "type", objCdaConverter.getCode(), null);

        String strTitle = objCdaConverter.getTitle();

        // Falls back to the document code's display text when the CDA has no title.
        if (strTitle == null || strTitle.equals(""))
            strTitle = objCdaConverter.getCode().getDisplay();

        appendElementNS(elemComposition, NS_FHIR, "title", "value", strTitle);
        // Status is fixed as preliminary for every Composition written here.
        appendElementNS(elemComposition, NS_FHIR, "status", "value", "preliminary");
        appendElementOnlyWithAttributeNS(elemComposition, NS_FHIR, "confidentiality", "value", objCdaConverter.getConfidentialityCode());

        Element elemSubject = appendElementNS(elemComposition, NS_FHIR, "subject");
        createReference(elemSubject, strSubjectReference);

        // Sections
        for (Section objSection : objCdaConverter.getSectionList()) {
            // Each section writes its entry resources to the server now, so those exist before the
            // Composition that references them is sent.
            createSection(elemComposition, objSection);
        }

        // Sent last, after all section entries, so every reference it holds points at an already
        // written resource.
        update(xmlComposition, "Composition", strResourceID);
        return strResourceID;
    }

    /**
     * createSection
     * <p>
     * Create section resource
     * </p>
     * 
     * @param elemParent
     * @param objSection
     * @throws Exception
     */
    private Element createSection(Element elemParent, Section objSection)
        throws Exception {

        // A null section adds no element and returns null.
        Element elemSection = null;
        if (objSection != null) {

            elemSection = appendElementNS(elemParent, NS_FHIR, "section");

            appendElementOnlyWithAttributeNS(elemSection, NS_FHIR, "title", "value", objSection.getTitle());
            createCodeableConcept(elemSection, "code", objSection.getCode(), null);

            // Only the three handled section types get entries; any other Section keeps just its
            // title and code.
            createSectionEntries(elemSection, objSection);
        }
        return elemSection;
    }

    /**
     * createSectionEntries
     * <p>
     * Convert entries to FHIR
     * </p>
     * 
     * @param elemSection Element
     * @param objSection Section
     * @throws Exception
     */
    private void createSectionEntries(Element elemSection, Section objSection)
        throws Exception {

        // CODED VITAL SIGNS SECTION
        if (objSection instanceof CodedVitalSignsSection) {

            // Each organizer is flattened: its observations become entries of the section
            // directly, with no grouping element.
            for (ObservationOrganizer objCodedVitalSignOrganizer : ((CodedVitalSignsSection) objSection).getEntryList()) {

                // Every vital-sign observation gets the fixed vital-signs category.
                ConceptDescriptor objCategory = new ConceptDescriptor("vital-signs", "vital-signs", "http://hl7.org/fhir/observation-category", "http://hl7.org/fhir/observation-category");

                // An organizer with a null or empty observation list adds no entries.
                if (objCodedVitalSignOrganizer.getObservationList() != null && objCodedVitalSignOrganizer.getObservationList().size() > 0)
                    for (int i = 0; i < objCodedVitalSignOrganizer.getObservationList().size(); i++) {
                        // The cast means every item in the organizer's list must be an
                        // Observation; any other type throws ClassCastException.
                        String strReferenceID = createObservation((Observation) objCodedVitalSignOrganizer.getObservationList().get(i), objCategory);
                        Element elemEntry = appendElementNS(elemSection, NS_FHIR, "entry");
                        createReference(elemEntry, strReferenceID);
                    }
            }
        }
        // ACUITY ASSESSMENT SECTION
        else if (objSection instanceof AcuityAssessmentSection) {
            // Acuity observations are taken directly from the section, each with the
            // acuity-assessment category.
            for (Observation objObservation : ((AcuityAssessmentSection) objSection).getEntryList()) {
                ConceptDescriptor objCategory = new ConceptDescriptor("acuity-assessment", "acuity-assessment", "http://hl7.org/fhir/observation-category", "http://hl7.org/fhir/observation-category");
                String strReferenceID = createObservation(objObservation, objCategory);
                Element elemEntry = appendElementNS(elemSection, NS_FHIR, "entry");
                createReference(elemEntry, strReferenceID);
            }
        }
        // ALLERGIES SECTION
        else if (bolEnableAllergy && objSection instanceof AllergiesSection) {
            // Reached only when allergy conversion is enabled; one AllergyIntolerance resource and
            // one entry per allergy.
            for (Allergy objAllergy : ((AllergiesSection) objSection).getEntryList()) {
                String strReferenceID = createAllergyIntolerance(objAllergy);
                Element elemEntry = appendElementNS(elemSection, NS_FHIR, "entry");
                createReference(elemEntry, strReferenceID);
            }
        }
    }

    /**
     * create Observation
     * <p>
     * Create Observation resource
     * </p>
     * 
     * @param objObservation Observation
     * @param objCategory ConceptDescriptor
     * @throws Exception
     */
    private String createObservation(Observation objObservation, ConceptDescriptor objCategory)
        throws Exception {

        // Null observations and observations without a value write nothing and return null.
        if (objObservation != null && objObservation.hasValue()) {
            Document xmlObservation = XmlCreator.createDocumentWithNS("Observation", NS_FHIR);
            Element elemObservation = xmlObservation.getDocumentElement();

            // Resource ID
            String strResourceID = CdaUtilities.generateUUID();

            // resource
            createResource(elemObservation, strResourceID);

            // identifier
            createIdentifier(elemObservation, objObservation.getId());

            // status
            appendElementNS(elemObservation, NS_FHIR, "status", "value", "final");

            // category
            createCodeableConcept(elemObservation, "category", objCategory, null);

            // observation type
            Element elemCode = createCodeableConcept(elemObservation, "code", objObservation.getObservationType(), null);

            // A missing observation type aborts the whole conversion, because the exception is not
            // caught anywhere in this class.
            if (elemCode == null)
                throw new Exception("No code for observation available. \n" + objObservation);

            // subject
            Element elemSubject = appendElementNS(elemObservation, NS_FHIR, "subject");
            // Uses the shared subject reference, so the patient must already be resolved.
            createReference(elemSubject, strSubjectReference);

            // effectiveDateTime
            createEffectiveDateTime(elemObservation, convertDateToDateTime(objObservation.getEffectiveTime(), false), convertDateToDateTime(objObservation.getEndTime(), false));

            // Value 
            if (objObservation.getObservationValueList() != null && !objObservation.getObservationValueList().isEmpty())
                createValueX(elemObservation, (Value) objObservation.getObservationValueList().get(0));

            // interpretation
            createCodeableConcept(elemObservation, "interpretation", objObservation.getInterpretationCodeList(), null);
            // comment
            appendElementOnlyWithAttributeNS(elemObservation, NS_FHIR, "comments", "value", objObservation.getComment());

            // method
            createCodeableConcept(elemObservation, "method", objObservation.getMethodCode(), null);

            // reference range
            createReferenceRange(elemObservation, objObservation.getReferencedRange());

            // Each Observation is written immediately, before the section that references it is
            // finished.
            update(xmlObservation, "Observation", strResourceID);
            // Returns the type/id form that createSectionEntries stores as the entry reference and
            // deleteComposition later deletes.
            return "Observation/" + strResourceID;
        } else
            return null;
    }

    /**
     * createAllergyIntolerance
     * <p>
     * Create AllergyIntolerance resource
     * </p>
     * 
     * @param objAllergy Allergy
     * @throws Exception
     */
    private String createAllergyIntolerance(Allergy objAllergy)
        throws Exception {

        // Null allergies and allergies without a value write nothing and return null.
        if (objAllergy != null && objAllergy.hasValue()) {
            Document xmlAllergyIntolerance = XmlCreator.createDocumentWithNS("AllergyIntolerance", NS_FHIR);
            Element elemAllergyIntolerance = xmlAllergyIntolerance.getDocumentElement();

            // ResourceID
            String strResourceID = CdaUtilities.generateUUID();

            // resource
            createResource(elemAllergyIntolerance, strResourceID);

            // identifier
            createIdentifier(elemAllergyIntolerance, objAllergy.getId());

            // Agent
            createCodeableConcept(elemAllergyIntolerance, "code", objAllergy.getAgent(), null);

            // patient
            Element elemPatient = appendElementNS(elemAllergyIntolerance, NS_FHIR, "patient");
            // AllergyIntolerance refers to the subject through patient, not subject.
            createReference(elemPatient, strSubjectReference);

            // onset
            String strOnset = convertDateToDateTimeString(objAllergy.getEffectiveTime(), false);
            // The same onset string is reused for every reaction below.
            appendElementOnlyWithAttributeNS(elemAllergyIntolerance, NS_FHIR, "onsetDateTime", "value", strOnset);

            // reactions
            for (Reaction objReaction : objAllergy.getManifestedReactionList()) {

                // A reaction element is added for every manifested reaction, even when it has no
                // code.
                Element elemReaction = appendElementNS(elemAllergyIntolerance, NS_FHIR, "reaction");
                // The code is only written when both the reaction and its value are present.
                if (objReaction.getReaction() != null && objReaction.getReaction().getValue() != null)
                    createCodeableConcept(elemReaction, "code", objReaction.getReaction().getValue(), null);

                // description
                appendElementOnlyWithAttributeNS(elemReaction, NS_FHIR, "description", "value", objReaction.getDescription());

                // onset
                appendElementOnlyWithAttributeNS(elemReaction, NS_FHIR, "onsetDateTime", "value", strOnset);

            }
            // Written before the Allergies section entry that references it.
            update(xmlAllergyIntolerance, "AllergyIntolerance", strResourceID);
            return "AllergyIntolerance/" + strResourceID;
        } else
            return null;
    }

    /**
     * createPatient
     * <p>
     * create patient resource
     * </p>
     * 
     * @param strPatientID strPatientID
     * @return String Resource Id
     * @throws Exception
     */
    private String createPatient(String strPatientID)
        throws Exception {

        String strResourceID = null;

        // Patient data comes from the CDA header, not from the ID passed in.
        EhrPatientClientDto objPatient = objCdaConverter.getPatient();
        // Without patient data in the CDA, no Patient is written and null is returned.
        if (objPatient != null) {

            Document xmlPatient = XmlCreator.createDocumentWithNS("Patient", NS_FHIR);
            Element elemPatient = xmlPatient.getDocumentElement();

            // The resource ID is the caller's patient ID as given, so the Patient is addressed as
            // Patient/<that ID>.
            strResourceID = strPatientID;
            createResource(elemPatient, strResourceID);

            // One identifier element is added per patient ID in the list.
            for (EhrPIDClientDto objPID : objPatient.getPIPIDs())
                createIdentifier(elemPatient, objPID);

            // family name, given names, prefixes, sufixes...
            createHumanName(elemPatient, "name", objPatient);

            // gender
            appendElementOnlyWithAttributeNS(elemPatient, NS_FHIR, "gender", "value", mapGenderCode(objPatient.getSex()));

            DateTime datBirthDate = convertStringDateToDateTime(objPatient.getBirthdate(), false);
            // A missing or unparseable birth date leaves birthDate out.
            if (datBirthDate != null)
                appendElementNS(elemPatient, NS_FHIR, "birthDate", "value", datBirthDate.toString());

            // Written before the Composition, so the subject reference resolves when the
            // Composition and its entries are sent.
            update(xmlPatient, "Patient", strResourceID);
        }
        return strResourceID;
    }
}
