package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Attachment;
import org.hl7.fhir.r4.model.Base64BinaryType;
import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Narrative;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.StringType;
import org.w3c.dom.Element;

/**
 * Maps XDS document metadata to and from FHIR DocumentReference resources.
 */
public class DocumentMetadataFHIRMapper extends MetadataFHIRMapper
{

    private String publicPdqMBaseURL = null;

    private String publicRetrieveBaseURL = null;

    /**
     * When true, the retrieve URL is built from the uniqueId with _home and _repository query
     * parameters instead of from the entry UUID. It starts false, and only
     * setIsHomeCommunityIdParam switches it on.
     */
    private boolean homeCommunityIdParam = false;

    private boolean binaryDataOutputFormat = false;
    /**
     * When true, the id, home community and repository values placed in the retrieve URL are each
     * Base64-encoded with the platform default charset before they are joined.
     */
    private boolean isBase64RetrieveValues = false;

    public DocumentMetadataFHIRMapper(String xdsDomain, Set<String> localPatientDomains, String publicPdqMBaseURL,
            String publicRetrieveBaseURL, Patient patientResource, STL logger)
    {
        // Delegates with both binary output and Base64 retrieve values switched off.
        this(xdsDomain, localPatientDomains, publicPdqMBaseURL, publicRetrieveBaseURL, patientResource, false, false, logger);
    }

    public DocumentMetadataFHIRMapper(String xdsDomain, Set<String> localPatientDomains, String publicPdqMBaseURL,
            String publicRetrieveBaseURL, Patient patientResource, boolean binaryDataOutputFormat, boolean isBase64RetrieveValues, STL logger)
    {
        // The base mapper keeps the XDS domain, the local patient domains and the patient
        // resource; this class reads them back through getXdsDomain, getPatientDomains and
        // getPatientResource.
        super(xdsDomain, localPatientDomains, patientResource);
        this.publicPdqMBaseURL = publicPdqMBaseURL;
        this.publicRetrieveBaseURL = publicRetrieveBaseURL;
        this.binaryDataOutputFormat = binaryDataOutputFormat;
        this.isBase64RetrieveValues = isBase64RetrieveValues;
        // logger is an inherited field; both conversions call startPart and stopActPart on it, so
        // it must be non-null before any conversion runs.
        this.logger = logger;
    }

    /**
     * converts DocumentReference to FhirDocumentMetadata
     */
    public DocumentItem toDocumentMetadata(Element[] assertionElement, boolean isAssertionForward, DocumentReference documentReference) throws Exception{
        // The finally block closes the logger part opened below, even when a required-field check
        // throws part way through.
        try
        {
            logger.startPart(getClass(), "toDocumentMetadata");
            // The metadata object wraps the source resource and is then filled field by field; a
            // missing required XDS field makes the method throw, and no partial result is
            // returned.
            FhirDocumentMetadata documentMetadata = new FhirDocumentMetadata(documentReference);
            // Each nested extension under the custom-slots extension becomes one custom slot named
            // by its URL. Slots whose URL or primitive value is missing are skipped; a
            // non-primitive value counts as missing.
            Extension customSlots = documentReference.getExtensionByUrl("http://visuapps.com/xds/customSlots");
            if(customSlots != null)
            {
                logger.trace("Found CustomSlots for URL:http://visuapps.com/xds/customSlots");
                List<Extension> slotList = customSlots.getExtension();
                logger.trace("Mapping " + slotList.size() + " custom slots");
                for(Extension slot : slotList)
                {
                    String slotName = slot.getUrl();
                    String slotValue = slot.getValueAsPrimitive() != null ? slot.getValueAsPrimitive().getValueAsString() : null;
                    logger.trace("slot name: " + slotName + " value: " + slotValue);
                    if(slotName != null && slotValue != null)
                    {
                        logger.trace("Setting XDS metadata");
                        documentMetadata.addCustomSlot(slotName, slotValue);
                    }
                }
            }

            // The narrative is used only when it is non-empty and its div can be read as a string.
            if(!documentReference.getText().isEmpty() && documentReference.getText().getDiv() != null && documentReference.getText().getDivAsString() != null)
            {
                logger.trace("Found DocumentReference.text");
                // The div wrapper is stripped to get plain text: for a div with any attributes
                // around "Report", the regex removes the opening tag and the replace removes the
                // closing one, leaving "Report". When content has an attachment, its title later
                // overwrites this name.
                String text = documentReference.getText().getDivAsString().replaceAll("<div(\\s[^>]*)?>", "").replace("</div>", "");
                logger.trace("Setting XDS metadata 'name': " + text);
                documentMetadata.setName(text);
            }
            // This if guards only the trace below; the description is copied in every case.
            if(documentReference.getDescription() != null && !documentReference.getDescription().isEmpty())
                logger.trace("Found DocumentReference.description");
            String text = documentReference.getDescription();

            logger.trace("Setting XDS metadata 'description': " + text);
            documentMetadata.setDescription(text);

            // masterIdentifier is the only source of the XDS uniqueId, so it must exist and carry
            // a value.
            if(documentReference.getMasterIdentifier().isEmpty() || !documentReference.getMasterIdentifier().hasValue())
                throw new Exception("DocumentReference contains no masterIdentifier! It is required for a XDS Infrastructure (Document uniqueID)!");

            String uniqueId = documentReference.getMasterIdentifier().getValue();
            // Prefixed values are validated first: a "urn:oid:" value must normalize to a valid
            // OID, and a "urn:uuid:" value to a valid UUID. Values with neither prefix are
            // accepted without a check.
            if(uniqueId.startsWith("urn:oid:") && !OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(uniqueId)))
                throw new MetadataParseException("Found DocumentReference.masterIdentifier but value is not a valid OID (" + uniqueId + ")!");
            if(uniqueId.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uniqueId)))
                throw new MetadataParseException("Found DocumentReference.masterIdentifier but value is not a valid UUID (" + uniqueId + ")!");

            // normalizeURN is applied to every uniqueId, prefixed or not, before it is stored.
            uniqueId = FhirUtil.normalizeURN(uniqueId);

            logger.trace("Setting XDS metadata 'uniqueId': " + uniqueId);
            documentMetadata.setUniqueID(uniqueId);

            // The entry UUID is optional and comes from the single identifier whose use is
            // official; getDocumentUUID throws if there are several.
            String uuid = getDocumentUUID(documentReference);
            if(uuid != null)
            {
                logger.trace("Found DocumentReference.uuid");
                logger.trace("Setting XDS metadata 'uuid': " + uuid);
                documentMetadata.setUUID(uuid);
            }

            // The constructor-supplied patient resource is required. It gives the XDS patient id
            // in the configured domain and is also the fallback source patient further down.
            if(getPatientResource() == null)
                throw new MetadataParseException("No patient passed, unable to build metadata");
            else
            {
                logger.trace("Has Patient resource");
                String xdsId = MetadataUtil.getXdsPatientID(getXdsDomain(), getPatientResource());
                logger.trace("setting XDS metadata 'patientId': " + xdsId);
                documentMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), getPatientResource()));
            }

            // Type, category and securityLabel are mandatory, and so are facilityType and
            // practiceSetting when context exists; each check throws a plain Exception naming the
            // XDS field. Only the first coding of each is mapped.
            if(documentReference.getType().isEmpty() || documentReference.getType().getCoding().isEmpty())
                throw new Exception("DocumentReference contains no type/coding! It is required for a XDS Infrastructure (Document TypeCode)!");

            // getIHEClassification is inherited and maps a coding against the given value set;
            // every coded field below uses it the same way.
            documentMetadata.setTypeCode(getIHEClassification(documentReference.getType().getCodingFirstRep(), SchemeSetDefinition.TypeCodes));

            if(documentReference.getCategory().isEmpty() || documentReference.getCategoryFirstRep().getCoding().isEmpty())
                throw new Exception("DocumentReference contains no class/coding! It is required for a XDS Infrastructure (Document ClassCode)!");

            documentMetadata.setClassCode(getIHEClassification(documentReference.getCategoryFirstRep().getCodingFirstRep(), SchemeSetDefinition.ClassCodes));

            // Each author reference is converted on its own; references for which
            // getAuthorMetadata returns null are left out, so the XDS author list can be shorter
            // than the FHIR one, or even empty.
            if(!documentReference.getAuthor().isEmpty())
            {
                List<Reference> authorReferences = documentReference.getAuthor();
                List<AuthorMetadata> authors = new ArrayList<>();
                logger.trace("Found " + authorReferences.size() + " authors");
                for(Reference authorReference : authorReferences)
                {
                    AuthorMetadata authorMetadata = MetadataUtil.getAuthorMetadata(authorReference, logger);
                    if(authorMetadata != null)
                        authors.add(authorMetadata);
                }
               documentMetadata.setAuthor(authors);
            }

            // The authenticator is used only when its reference holds a resolved Practitioner
            // resource. A bare reference string is ignored, and so is a practitioner for which no
            // XCN string can be built.
            if(!documentReference.getAuthenticator().isEmpty() && documentReference.getAuthenticator().getResource() instanceof Practitioner)
            {
                logger.trace("Found DocumentReference.authenticator");
                Practitioner practitioner = (Practitioner)documentReference.getAuthenticator().getResource();
                String authenticatorPerson = MetadataUtil.getPractitionerPersonXCN(practitioner);
                if(authenticatorPerson != null)
                {
                    logger.trace("Setting XDS metadata 'LegalAuthenticator': " + authenticatorPerson);
                    documentMetadata.setLegalAuthenticator(authenticatorPerson);
                }
            }
            if(documentReference.getDate() != null) {
                // The date is wrapped in a UTC calendar; the instant itself is unchanged, and only
                // the calendar's field view is UTC.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.setTime(documentReference.getDate());
                logger.trace("Setting XDS metadata 'creationTime': " + c.getTime());
                documentMetadata.setCreationTime(c);
            }

            if(documentReference.getSecurityLabel().isEmpty())
                throw new Exception("DocumentReference contains no securityLabel! It is required for a XDS Infrastructure (Document ConfidentialityCode)!");

            // Every security label with at least one coding yields one confidentiality code, taken
            // from its first coding. Labels without codings are skipped, so this list can end up
            // empty even though the securityLabel check passed.
            List<IHEClassification> confidentialityCodes = new ArrayList<>();
            for(CodeableConcept codeableConcept : documentReference.getSecurityLabel())
                if(!codeableConcept.getCoding().isEmpty())
                    confidentialityCodes.add(getIHEClassification(codeableConcept.getCodingFirstRep(), SchemeSetDefinition.ConfidentialityCode));
            documentMetadata.setConfidentialityCode(confidentialityCodes);

            // Context is optional as a whole, but once present it must carry facilityType and
            // practiceSetting; event codes and period stay optional.
            if(!documentReference.getContext().isEmpty())
            {
                if(!documentReference.getContext().getEvent().isEmpty())
                {
                    List<IHEClassification> eventCodes = new ArrayList<>();
                    // Same rule as for confidentiality: one code per event concept, from its first
                    // coding, and concepts without codings are skipped.
                    for(CodeableConcept codeableConcept : documentReference.getContext().getEvent())
                        if(!codeableConcept.getCoding().isEmpty())
                            eventCodes.add(getIHEClassification(codeableConcept.getCodingFirstRep(), SchemeSetDefinition.EventCodes));
                    documentMetadata.setEventCode(eventCodes);
                }
                if(!documentReference.getContext().getPeriod().isEmpty()) {
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Each period bound is copied only when it is present, as a UTC calendar.
                    if(documentReference.getContext().getPeriod().getStart() != null) {
                        c.setTime(documentReference.getContext().getPeriod().getStart());
                        logger.trace("Setting XDS metadata 'serviceStart': " + c.getTime());
                        documentMetadata.setServiceStartTime(c);
                    }
                    if(documentReference.getContext().getPeriod().getEnd() != null) {
                        c.setTime(documentReference.getContext().getPeriod().getEnd());
                        logger.trace("Setting XDS metadata 'serviceStop': " + c.getTime());
                        documentMetadata.setServiceStopTime(c);
                    }
                }
                if(documentReference.getContext().getFacilityType().isEmpty() || documentReference.getContext().getFacilityType().getCoding().isEmpty())
                    throw new Exception("DocumentReference contains no context/facilityType! It is required for a XDS Infrastructure (Document HealthcareFacilityTypeCode)!");
                documentMetadata.setHealthcareFacilityCode(getIHEClassification(documentReference.getContext().getFacilityType().getCodingFirstRep(), SchemeSetDefinition.HealthcareFacilityTypeCode));
                if(documentReference.getContext().getPracticeSetting().isEmpty() || documentReference.getContext().getPracticeSetting().getCoding().isEmpty())
                    throw new Exception("DocumentReference contains no context/practiceSetting! It is required for a XDS Infrastructure (Document PracticeSettingCode)!");
                documentMetadata.setPracticeSettingCode(getIHEClassification(documentReference.getContext().getPracticeSetting().getCodingFirstRep(), SchemeSetDefinition.PracticeSettingCode));
            }

            Patient sourcePatient = null;
            List<String> patientInfo = new ArrayList<>();

            if(!documentReference.getContext().getSourcePatientInfo().isEmpty())
            {
                // The contained sourcePatientInfo must resolve to a Patient. A reference without a
                // resource gives null here and falls through to the patient resource below.
                sourcePatient = (Patient)documentReference.getContext().getSourcePatientInfo().getResource();
                if(sourcePatient != null)
                {
                    Identifier patientIdentifier = MetadataUtil.getPatientIdentifier(getPatientDomains(), sourcePatient);

                    // The identifier chosen by getPatientIdentifier for the local domains becomes
                    // PID-3 in HL7 CX form, with the "urn:oid:" or "urn:uuid:" prefix removed from
                    // the system. For example, value "123" with system "urn:oid:1.2.3" gives
                    // "123^^^&1.2.3&ISO", which is also stored as the sourceRecordTargetID.
                    String id = patientIdentifier.getValue();
                    String assigningAuthority = patientIdentifier.getSystem();
                    if(id != null && assigningAuthority != null)
                    {
                        documentMetadata.setSourceRecordTargetID(id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
                        patientInfo.add("PID-3|"+id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
                    }
                }
            }

            /**
             * IF User sent ContainedSourcePatient is NULL, Then Use Local Resource Patient as we assume this is the SourcePatient
             */
            if(sourcePatient == null)
            {
                // With no contained source patient, the constructor-supplied patient is used for
                // the id and for all demographics below; it was checked non-null earlier, so
                // sourcePatient is non-null from here on.
                sourcePatient = getPatientResource();

                Identifier patientIdentifier = MetadataUtil.getPatientIdentifier(getPatientDomains(), sourcePatient);

                String id = patientIdentifier.getValue();
                String assigningAuthority = patientIdentifier.getSystem();
                if(id != null && assigningAuthority != null)
                {
                    documentMetadata.setSourceRecordTargetID(id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
                    patientInfo.add("PID-3|"+id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
                }
            }

            // PID-5 is "family^given", taken from the first name only, with all given names joined
            // as one string. getStringValue turns nulls into empty text, and the entry is skipped
            // when both parts are empty; family "Doe" with no given name gives "PID-5|Doe^".
            if(sourcePatient.getName().isEmpty() == false && sourcePatient.getName().size() != 0)
            {
                String familyName = getStringValue(sourcePatient.getNameFirstRep().getFamily());;
                String givenName = getStringValue(sourcePatient.getNameFirstRep().getGivenAsSingleString());;

                if(familyName.length() != 0 || givenName.length() != 0)
                    patientInfo.add("PID-5|"+familyName+"^"+givenName);
            }

            if(sourcePatient.getBirthDate() != null)
            {
                // The birth date is written as yyyyMMdd in the JVM default time zone, for example
                // "PID-7|19800131".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String birthdate = sdf.format(sourcePatient.getBirthDate());
                patientInfo.add("PID-7|"+birthdate);
            }

            // Gender is read from sourcePatient and written as a one-letter code.
            if(sourcePatient.getGender() != null)
            {
                // Each of the four AdministrativeGender values maps to its initial: F, M, O or U.
                String gender = null;
                if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.FEMALE))
                    gender = "F";
                else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.MALE))
                    gender = "M";
                else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.OTHER))
                    gender = "O";
                else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.UNKNOWN))
                    gender = "U";

                patientInfo.add("PID-8|"+gender);
            }

            if(sourcePatient.getAddress().isEmpty() == false && sourcePatient.getAddress().size() != 0)
            {
                // PID-11 takes the first address as text^^city^state^postalCode^country, with the
                // second component left empty. Nulls become empty strings, so an address with only
                // city "X" gives "PID-11|^^X^^^".
                patientInfo.add("PID-11|"+getStringValue(sourcePatient.getAddressFirstRep().getText())+"^^"+
                                        getStringValue(sourcePatient.getAddressFirstRep().getCity())+"^"+
                                        getStringValue(sourcePatient.getAddressFirstRep().getState())+"^"+
                                        getStringValue(sourcePatient.getAddressFirstRep().getPostalCode())+"^"+
                                        getStringValue(sourcePatient.getAddressFirstRep().getCountry()));
            }

            logger.trace("Setting XDS metadata 'sourcePatientInfo': " + patientInfo);
            documentMetadata.setSourceRecordTargetInfo(patientInfo);

            List<String> referenceIdList = new ArrayList<>();
            if(!documentReference.getContext().getRelated().isEmpty()) {
                logger.trace("Found referenceIds in DocumentReference");
                for(Reference contextRelated : documentReference.getContext().getRelated()) {
                    String value = contextRelated.getIdentifier().getValue();
                    String system = contextRelated.getIdentifier().getSystem();
                    String code = contextRelated.getIdentifier().getType().getCodingFirstRep().getCode();
                    if(value == null || value.isEmpty() || code == null || code.isEmpty())
                        continue;
                    if(system == null || system.isEmpty()) {
                        value = value + "^^^^" + code;
                        logger.trace("Setting XDS metadata 'referenceId': " + value);
                        referenceIdList.add(value);
                        continue;
                    }

                    system = FhirUtil.normalizeURN(system);

                    value = value + "^^^&" + system + "&ISO^" + code;
                    logger.trace("Setting XDS metadata 'referenceId': " + value);
                    referenceIdList.add(value);
                }
            }

            if(!documentReference.getContext().getEncounter().isEmpty()
                    && !((Reference)documentReference.getContext().getEncounter().get(0)).getReferenceElement().isEmpty()) {
                String val = ((Reference)documentReference.getContext().getEncounter().get(0)).getReferenceElement().getIdPart();
                logger.trace("Setting XDS metadata 'referenceId': " + val);
                referenceIdList.add(val);
            }

            documentMetadata.setReferenceIdList(referenceIdList);

            // Content is optional, but only its first entry is read; that entry must carry a
            // format, and its attachment, if present, must carry a contentType.
            if(documentReference.getContent().isEmpty() == false && documentReference.getContent().isEmpty() == false)
            {
                DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();
                if(content.getFormat().isEmpty())
                    throw new Exception("DocumentReference contains no content/format! It is required for a XDS Infrastructure (Document FormatCode)!");
                documentMetadata.setFormatCode(getIHEClassification(content.getFormat(), SchemeSetDefinition.FormatCodes));
                if(!content.getAttachment().isEmpty())
                {
                    // The attachment title replaces any name taken from the narrative earlier,
                    // even when the title is null; the language is copied the same way.
                    documentMetadata.setName(content.getAttachment().getTitle());
                    documentMetadata.setLanguageCode(content.getAttachment().getLanguage());
                    if(!content.getAttachment().hasContentType())
                        throw new Exception("DocumentReference contains no content/attachment/contentType! It is required for a XDS Infrastructure (Document MimeType)!");
                    // The same contentType string is passed as both MimeType constructor
                    // arguments.
                    MimeType mimeType = new MimeType(content.getAttachment().getContentType(), content.getAttachment().getContentType());
                    logger.trace("Setting XDS metadata 'mimeType': " + mimeType);
                    documentMetadata.setMimeType(mimeType);
                }
            }

            // Only the first relatesTo is mapped to the XDS parent relationship; a missing code or
            // target throws.
            List<DocumentReference.DocumentReferenceRelatesToComponent> relations = documentReference.getRelatesTo();

            if (relations != null && !relations.isEmpty()) {
                logger.trace("Found relatesTo in DocumentReference");
                DocumentReference.DocumentReferenceRelatesToComponent relatesTo = relations.get(0);

                if (relatesTo.getCode() == null) {
                    throw new Exception("DocumentReference.relatesTo.code not found!");
                }

                String xdsRelation = relatesTo.getCode().toCode();
                logger.trace("relatesTo code: " + xdsRelation);
                String xdsUUID = null;

                if (relatesTo.getTarget() == null) {
                    throw new Exception("DocumentReference.relatesTo.target contains is not present");
                }
                // The parent id is whatever follows the slash in the target reference, so
                // "DocumentReference/abc" and an absolute URL ending in "/abc" both give "abc". A
                // reference in any other form leaves xdsUUID null, and then no parent fields are
                // set.
                String relatedDocumentReference = relatesTo.getTarget().getReference();
                if (relatedDocumentReference.isEmpty()) {
                    throw new Exception("DocumentReference.relatesTo.target is empty!");
                }
                logger.trace("relatesTo target reference: " + relatedDocumentReference);
                if (relatedDocumentReference.startsWith("DocumentReference/")) {
                    logger.trace("relatesTo target reference starts with 'DocumentReference/'");
                    xdsUUID = relatedDocumentReference.substring(relatedDocumentReference.indexOf("/") + 1);
                } else if (relatedDocumentReference.startsWith("http")) {
                    logger.trace("relatesTo target reference starts with 'http'");
                    xdsUUID = relatedDocumentReference.substring(relatedDocumentReference.lastIndexOf("/") + 1);
                }

                 logger.trace("relatesTo target xdsUUID: " + xdsUUID);

                // FHIR relation codes map to the XDS values RPLC, APND and XFRM, and "signs" is
                // stored as is. With any other code the relationship stays unset, but the parent
                // id is still stored.
                if (xdsRelation != null && xdsUUID != null) {

                    if (xdsRelation.equalsIgnoreCase("replaces")) {
                        documentMetadata.setParentDocumentRelationship("RPLC");
                    } else if (xdsRelation.equalsIgnoreCase("appends")) {
                        documentMetadata.setParentDocumentRelationship("APND");
                    } else if (xdsRelation.equalsIgnoreCase("transforms")) {
                        documentMetadata.setParentDocumentRelationship("XFRM");
                    } else if (xdsRelation.equalsIgnoreCase("signs")) {
                        documentMetadata.setParentDocumentRelationship("signs");
                    }

                    documentMetadata.setParentDocumentID(xdsUUID);
                    logger.trace("Setting XDS metadata 'parentDocumentID': " + xdsUUID);

                    logger.trace("Setting XDS metadata 'parentDocumentRelation': "
                            + documentMetadata.getParentDocumentRelationship());

                }
            }
            // The finished metadata is logged in full at trace level before it is returned.
            logger.addContent(STLLevel.TRACE, new STLContentObjToString(documentMetadata, "DM"));
            return documentMetadata;
        }
        finally
        {
            logger.stopActPart();
        }
    }

    /**
     * Null-safe helper used for the PID strings, so a missing part becomes empty text instead of
     * "null".
     */
    private String getStringValue(String value)
    {
        if(value == null)
            return "";
        else
            return value;
    }

    /**
     * Returns the raw value of the identifier whose use is OFFICIAL, or null when there is none or
     * the list is empty. A second official identifier throws. A "urn:uuid:" value must normalize
     * to a valid UUID, but it is returned with its prefix and without normalization.
     */
    private String getDocumentUUID(DocumentReference documentReference) throws Exception {
        String uuid = null;

        if(documentReference.getIdentifier() != null && documentReference.getIdentifier().size() != 0)
        {
            List<Identifier> identifiers = documentReference.getIdentifier();
            for(Identifier identifier : identifiers)
                if(identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0)
                {
                    if(uuid != null)
                        throw new MetadataParseException("Found more than one DocumentReference.identifier with use official!");
                    uuid = identifier.getValue();
                }

            if(uuid != null && uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uuid)))
                throw new MetadataParseException("Found DocumentReference.identifier but value is not a valid UUID (" + uuid + ")!");

        }
        return uuid;
    }

    /**
     * Returns the bytes of the Binary resource named by the first content attachment URL. Entries
     * are scanned in order, and the first whose fullUrl ends with that URL wins, so a relative url
     * "Binary/1" matches an entry whose fullUrl is a base followed by "/Binary/1". Every entry
     * passed in must hold a Binary, because the cast runs before the URL test. Every failed lookup
     * throws IOException instead of returning null.
     */
    public byte[] getDocumentData(DocumentReference documentReference, List<Bundle.BundleEntryComponent> binaryBundleEntries) throws IOException
    {
        if(documentReference.getContent() == null || documentReference.getContent().size() == 0)
            throw new IOException("Was not able to get the DocumentReference.content (null or empty)!");

        DocumentReference.DocumentReferenceContentComponent content = documentReference.getContent().get(0);
        if(content.getAttachment() == null)
            throw new IOException("Cannot search for binary resource because DocumentReference.content.attachment is null!");

        String url = content.getAttachment().getUrl();
        if(url == null)
            throw new IOException("Cannot search for binary resource because DocumentReference.content.attachment.url is null!");

        for(Bundle.BundleEntryComponent binaryBundleEntry : binaryBundleEntries)
        {
            Binary binary = (Binary) binaryBundleEntry.getResource();
            if(binaryBundleEntry.getFullUrl().endsWith(url))
            {
                if(binary.getContent() == null)
                    throw new IOException("Binary.resource.data is null: " + url);
                return binary.getContent();
            }
        }
        throw new IOException("Cannot find binary resource for DocumentReference.content.attachment.url: " + url);
    }


    /**
     * converts DocumentItem to DocumentReference
     */
    public DocumentReference toDocumentReference(DocumentItem documentMetadata) throws Exception {
        try
        {
            // Builds an MHD DocumentReference from the metadata item. Optional fields are copied
            // only when set, while status, context and one content entry with an attachment and
            // retrieve URL are always written.
            logger.startPart(getClass(), "toDocumentReference");

            DocumentReference documentReference = new DocumentReference();
            // The resource id is the normalized entry UUID.
            documentReference.setId(FhirUtil.normalizeURN(documentMetadata.getUUID()));

            // Each slot is written as a nested string extension under the custom-slots URL, and
            // only the first value of a slot is kept, so values [a, b] give one extension holding
            // "a". Each slot needs at least one value, since get(0) throws on an empty list.
            HashMap<String, List<String>> customSlots = documentMetadata.getCustomSlotMap();
            if(customSlots != null && customSlots.isEmpty() == false)
            {
                logger.trace("Found CustomSlots");
                Extension xdsCustomSlots = new Extension("http://visuapps.com/xds/customSlots");
                for(String slot : customSlots.keySet())
                {
                    List<String> values = customSlots.get(slot);
                    logger.trace("slot values: " + values);

                    xdsCustomSlots.addExtension(slot, new StringType(values.get(0)));

                }
                logger.trace("Setting DocumentReference extension");
                documentReference.addExtension(xdsCustomSlots);
            }

            if(documentMetadata.getName() != null && documentMetadata.getName() != null)
            {
                // The name is XML-escaped before it becomes the narrative, so characters such as <
                // and & stay text; the narrative status is EMPTY.
                Narrative narrative = new Narrative();
                narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
                String s = StringEscapeUtils.escapeXml(documentMetadata.getName());
                narrative.setDivAsString(s);
                logger.trace("setting DocumentReference.text: " + s);
                documentReference.setText(narrative);
            }

            if(documentMetadata.getDescription() != null && documentMetadata.getDescription() != null)
            {
                logger.trace("setting DocumentReference.description: " + documentMetadata.getDescription());
                documentReference.setDescription(documentMetadata.getDescription());
            }

            if(documentMetadata.getUniqueID() != null)
            {
                Identifier identifier = new Identifier();
                identifier.setSystem("urn:ietf:rfc:3986");
                if(OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(documentMetadata.getUniqueID())))
                    identifier.setValue("urn:oid:" + FhirUtil.normalizeURN(documentMetadata.getUniqueID()));
                else if(MetadataUtil.isValidUUID(FhirUtil.normalizeURN(documentMetadata.getUniqueID())))
                    identifier.setValue("urn:uuid:" + FhirUtil.normalizeURN(documentMetadata.getUniqueID()));
                else
                    identifier.setValue(FhirUtil.normalizeURN(documentMetadata.getUniqueID()));
                logger.trace("setting DocumentReference.masterIdentifier: " + identifier.getValue());
                documentReference.setMasterIdentifier(identifier);
            }

            // Either a patient resource or a PDQm base is needed. Without a PDQm base, the subject
            // references the local patient by its id element. With one, the subject is set later
            // from the source patient id, and stays unset when the item has none.
            if(getPatientResource() == null && getPublicPdqMBaseURL() == null)
                throw new Exception("Patient Resource is null");

            if(getPublicPdqMBaseURL() == null)
            {
                Reference patRef = new Reference(getPatientResource().getIdElement());
                logger.trace("setting DocumentReference.subject: " + patRef);
                documentReference.setSubject(patRef);
            }

            if(documentMetadata.getParentDocumentID() != null && documentMetadata.getParentDocumentRelationship() != null) {
                DocumentReference.DocumentReferenceRelatesToComponent relation = new DocumentReference.DocumentReferenceRelatesToComponent();
                // Relationship strings are matched with contains, in this order, so a value
                // holding "RPLC" maps to REPLACES first. An unmatched value leaves the code unset,
                // but the target is still added.
                if(documentMetadata.getParentDocumentRelationship().contains("RPLC"))
                    relation.setCode(DocumentReference.DocumentRelationshipType.REPLACES);
                else if(documentMetadata.getParentDocumentRelationship().contains("APND"))
                    relation.setCode(DocumentReference.DocumentRelationshipType.APPENDS);
                else if(documentMetadata.getParentDocumentRelationship().contains("XFRM"))
                    relation.setCode(DocumentReference.DocumentRelationshipType.TRANSFORMS);
                else if(documentMetadata.getParentDocumentRelationship().contains("signs"))
                    relation.setCode(DocumentReference.DocumentRelationshipType.SIGNS);


                DocumentReference parentResource = new DocumentReference();
                // The target is a new in-memory DocumentReference whose id is the normalized
                // parent id passed through toBase58.
                parentResource.setId(toBase58(FhirUtil.normalizeURN(documentMetadata.getParentDocumentID())));
                Reference parentRef = new Reference(parentResource);
                logger.trace("setting DocumentReference.related: " + parentRef);
                relation.setTarget(parentRef);

                documentReference.getRelatesTo().add(relation);
            }

            if(documentMetadata.getTypeCode() != null)
            {
                CodeableConcept typeCode = new CodeableConcept();
                Coding coding = typeCode.addCoding();
                // Every coded field below follows one pattern. The first scheme of the
                // classification becomes the system: kept as is when it starts with "http",
                // otherwise normalized and prefixed "urn:oid:". The node representation is the
                // code, and the value is the display. Each classification therefore needs a
                // non-empty scheme list.
                if(documentMetadata.getTypeCode().getSchema().get(0).startsWith("http"))
                    coding.setSystem(documentMetadata.getTypeCode().getSchema().get(0));
                else
                    coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(documentMetadata.getTypeCode().getSchema().get(0)));
                coding.setCode(documentMetadata.getTypeCode().getNodeRepresentation());
                coding.setDisplay(documentMetadata.getTypeCode().getValue());
                logger.trace("setting DocumentReference.typeCode: " + FhirUtil.printCodeableConceptValue(typeCode));
                documentReference.setType(typeCode);
            }

            if(documentMetadata.getClassCode() != null)
            {
                CodeableConcept classCode = new CodeableConcept();
                Coding coding = classCode.addCoding();
                if(documentMetadata.getClassCode().getSchema().get(0).startsWith("http"))
                    coding.setSystem(documentMetadata.getClassCode().getSchema().get(0));
                else
                    coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(documentMetadata.getClassCode().getSchema().get(0)));
                coding.setCode(documentMetadata.getClassCode().getNodeRepresentation());
                coding.setDisplay(documentMetadata.getClassCode().getValue());
                logger.trace("setting DocumentReference.category: " + FhirUtil.printCodeableConceptValue(classCode));
                documentReference.addCategory(classCode);
            }

            // MetadataUtil.addAuthor adds each author's references to one shared list, which then
            // replaces the author element.
            if(documentMetadata.getAuthor() != null && documentMetadata.getAuthor().size() != 0)
            {
                List<Reference> authors = new ArrayList<>();
                for(AuthorMetadata authorMetadata : documentMetadata.getAuthor())
                    MetadataUtil.addAuthor(authors, authorMetadata);
                documentReference.setAuthor(authors);
                logger.trace("setting DocumentReference.author: " + FhirUtil.printRefenceListValue(documentReference.getAuthor()));
            }

            if(documentMetadata.getLegalAuthenticator() != null)
            {
                // The legal authenticator string is turned into a Practitioner; when that gives
                // null, no authenticator is set.
                Practitioner practitioner = MetadataUtil.getPractitioner(documentMetadata.getLegalAuthenticator(), null);
                if(practitioner != null)
                {
                    Reference practRef = new Reference(practitioner);
                    logger.trace("setting DocumentReference.authenticator: " + practRef);
                    documentReference.setAuthenticator(new Reference(practitioner));
                }

            }

            if(documentMetadata.getCreationTime() != null)
            {
                // getCreationTime serves only as the null check; the date itself is read from the
                // calendar form.
                Date creationTime = documentMetadata.getCreationTimeCalendar().getTime();
                logger.trace("setting DocumentReference.date: " + creationTime);
                documentReference.setDate(creationTime);
            }

            // A deprecated registry status maps to SUPERSEDED, and any other status, or none, maps
            // to CURRENT, so status is always set and the trace below can call name() on it.
            if(documentMetadata.getDocumentStatus() != null)
            {
                if(documentMetadata.getDocumentStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
                    documentReference.setStatus(Enumerations.DocumentReferenceStatus.SUPERSEDED);
                else
                    documentReference.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);
            }
            else
                documentReference.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);

            logger.trace("setting DocumentReference.status: " + documentReference.getStatus().name());

            if(documentMetadata.getConfidentialityCode() != null)
            {
                // Each confidentiality code becomes its own CodeableConcept with one coding, and
                // the list replaces securityLabel; the trace inside the loop logs the list built
                // so far.
                List<CodeableConcept> confidentialityCodes = new ArrayList<>();
                for(IHEClassification confidentiality : documentMetadata.getConfidentialityCode())
                {
                    CodeableConcept confidentialityCode = new CodeableConcept();
                    Coding coding = confidentialityCode.addCoding();
                    if(confidentiality.getSchema().get(0).startsWith("http"))
                        coding.setSystem(confidentiality.getSchema().get(0));
                    else
                        coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(confidentiality.getSchema().get(0)));
                    coding.setCode(confidentiality.getNodeRepresentation());
                    coding.setDisplay(confidentiality.getValue());
                    confidentialityCodes.add(confidentialityCode);

                    logger.trace("setting DocumentReference.securityLabel: " + FhirUtil.printCodeableConceptList(confidentialityCodes));
                }
                documentReference.setSecurityLabel(confidentialityCodes);
            }

            // One context component collects events, period, facility, practice setting, source
            // patient and related ids; it is attached even when nothing was added to it.
            DocumentReference.DocumentReferenceContextComponent context = new DocumentReference.DocumentReferenceContextComponent();
            if(documentMetadata.getEventCode() != null)
            {

                for(IHEClassification event : documentMetadata.getEventCode())
                {
                    CodeableConcept eventCode = new CodeableConcept();
                    Coding coding = eventCode.addCoding();
                    if(event.getSchema().get(0).startsWith("http"))
                        coding.setSystem(event.getSchema().get(0));
                    else
                        coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(event.getSchema().get(0)));
                    coding.setCode(event.getNodeRepresentation());
                    coding.setDisplay(event.getValue());
                    logger.trace("setting DocumentReference.event: " + FhirUtil.printCodeableConceptValue(eventCode));
                    context.addEvent(eventCode);
                }
            }

            // A period is created when either bound exists, and each bound is set on its own, so a
            // period may have only a start or only an end.
            if(documentMetadata.getServiceStartTime() != null || documentMetadata.getServiceStopTime() != null)
            {
                Period period = new Period();
                if(documentMetadata.getServiceStartTime() != null)
                    period.setStart(documentMetadata.getServiceStartTimeCalendar().getTime());
                if(documentMetadata.getServiceStopTime() != null)
                    period.setEnd(documentMetadata.getServiceStopTimeCalendar().getTime());
                logger.trace("setting DocumentReference.period: " + period);
                context.setPeriod(period);
            }

            if(documentMetadata.getHealthcareFacilityCode() != null)
            {
                CodeableConcept facilityCode = new CodeableConcept();
                Coding coding = facilityCode.addCoding();
                if(documentMetadata.getHealthcareFacilityCode().getSchema().get(0).startsWith("http"))
                    coding.setSystem(documentMetadata.getHealthcareFacilityCode().getSchema().get(0));
                else
                    coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(documentMetadata.getHealthcareFacilityCode().getSchema().get(0)));
                coding.setCode(documentMetadata.getHealthcareFacilityCode().getNodeRepresentation());
                coding.setDisplay(documentMetadata.getHealthcareFacilityCode().getValue());
                logger.trace("setting DocumentReference.facility: " + FhirUtil.printCodeableConceptValue(facilityCode));
                context.setFacilityType(facilityCode);
            }

            if(documentMetadata.getPracticeSettingCode() != null)
            {
                CodeableConcept practiceSettingCode = new CodeableConcept();
                Coding coding = practiceSettingCode.addCoding();
                if(documentMetadata.getPracticeSettingCode().getSchema().get(0).startsWith("http"))
                    coding.setSystem(documentMetadata.getPracticeSettingCode().getSchema().get(0));
                else
                    coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(documentMetadata.getPracticeSettingCode().getSchema().get(0)));
                coding.setCode(documentMetadata.getPracticeSettingCode().getNodeRepresentation());
                coding.setDisplay(documentMetadata.getPracticeSettingCode().getValue());
                logger.trace("setting DocumentReference.practiceSetting: " + FhirUtil.printCodeableConceptValue(practiceSettingCode));
                context.setPracticeSetting(practiceSettingCode);
            }
            if(documentMetadata.getSourceRecordTargetID() != null || documentMetadata.getSourceRecordTargetInfo() != null)
            {
                Patient patient = new Patient();

                if(documentMetadata.getSourceRecordTargetID() != null)
                {
                    PatIdImpl patId = new PatIdImpl(documentMetadata.getSourceRecordTargetID());
                    // The identifier is added only when PatIdImpl yields both an extension and a
                    // root. Its system is the normalized root with a "urn:oid:" prefix, and its
                    // use is USUAL.
                    if(patId.getExtension() != null &&  patId.getRoot() != null)
                    {
                        Identifier sourcePatientID = new Identifier();
                        sourcePatientID.setSystem("urn:oid:"+FhirUtil.normalizeURN(patId.getRoot()));
                        sourcePatientID.setValue(patId.getExtension());
                        sourcePatientID.setUse(Identifier.IdentifierUse.USUAL);
                        patient.addIdentifier(sourcePatientID);
                    }

                    // With a PDQm base, the subject becomes an absolute Patient URL. Its id is the
                    // Base64 of "extension&root", encoded with the platform default charset, so
                    // base "B/" and "123&1.2.3" give "B/Patient/" followed by that Base64 text.
                    if(getPublicPdqMBaseURL() != null)
                    {
                        String id = null;
                        id = patId.getExtension() + "&" + patId.getRoot();
                        id = StringUtils.newStringUsAscii(Base64.getEncoder().encode(id.getBytes()));
                        String patientURL = getPublicPdqMBaseURL() + "Patient/" + id;
                        documentReference.setSubject(new Reference(patientURL));
                    }
                }

                if(documentMetadata.getSourceRecordTargetInfo() != null)
                {
                    for(String sourceInfo : documentMetadata.getSourceRecordTargetInfo())
                    {
                        // Each entry is split on "|" with limit -1, so an empty value after the
                        // bar is kept as an empty string. The tag before the bar picks the field,
                        // and PID-3 and unknown tags are ignored here.
                        String[] hl7Pid = sourceInfo.split("\\|", -1);
                        if(hl7Pid[0].equals("PID-5"))
                        {
                            // The caret split drops trailing empty parts, so "Doe^" gives only the
                            // family name, while "^John" gives an empty family and the given name
                            // "John". Parts after the second are ignored.
                            String[] nameParts = hl7Pid[1].split("\\^");
                            HumanName humanName = new HumanName();
                            for(int i = 0; i < nameParts.length; i++)
                            {
                                if(i == 0)
                                    humanName.setFamily(nameParts[i]);
                                if(i == 1)
                                    humanName.addGiven(nameParts[i]);
                            }
                            patient.addName(humanName);
                        }

                        if(hl7Pid[0].equals("PID-7"))
                        {
                            try
                            {
                                // CommonTS parses the HL7 timestamp, and its date value is read as
                                // yyyyMMdd. A ParseException leaves the birth date unset and the
                                // conversion goes on.
                                CommonTS commonTS = new CommonTS(hl7Pid[1]);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                patient.setBirthDate(sdf.parse(commonTS.getDateValue()));
                            }
                            catch (ParseException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if(hl7Pid[0].equals("PID-8"))
                        {
                            // Gender letters are matched case-insensitively; any other value
                            // leaves gender unset.
                            if(hl7Pid[1].equalsIgnoreCase("F"))
                                patient.setGender(Enumerations.AdministrativeGender.FEMALE);
                            else if(hl7Pid[1].equalsIgnoreCase("M"))
                                patient.setGender(Enumerations.AdministrativeGender.MALE);
                            else if(hl7Pid[1].equalsIgnoreCase("O"))
                                patient.setGender(Enumerations.AdministrativeGender.OTHER);
                            else if(hl7Pid[1].equalsIgnoreCase("U"))
                                patient.setGender(Enumerations.AdministrativeGender.UNKNOWN);
                        }

                        if(hl7Pid[0].equals("PID-11"))
                        {
                            String[] addressParts = hl7Pid[1].split("\\^");
                            Address address = new Address();
                            for(int i=0; i < addressParts.length; i++)
                            {
                                if(i == 0)
                                    address.setText(addressParts[i]);
                                if(i == 2)
                                    address.setCity(addressParts[i]);
                                if(i == 3)
                                    address.setState(addressParts[i]);
                                if(i == 4)
                                    address.setPostalCode(addressParts[i]);
                                if(i == 5)
                                    address.setCountry(addressParts[i]);
                            }
                            patient.addAddress(address);
                        }

                    }
                }
                // The reference wraps the new Patient resource itself, not a URL.
                Reference patRef = new Reference(patient);
                logger.trace("setting DocumentReference.sourcePatientInfo: " + patRef.getReference());
                context.setSourcePatientInfo(patRef);
            }

            if(documentMetadata.getReferenceIdList() != null)
            {
                List<Reference> referenceIdList = new ArrayList<>();
                for(String referencedId : documentMetadata.getReferenceIdList())
                {
                    // Only five-part caret strings are mapped. "abc^^^&1.2.3&ISO^X" splits into
                    // abc, "", "", "&1.2.3&ISO" and X. Removing "&" and "ISO" from the fourth part
                    // leaves "1.2.3", which is normalized and prefixed "urn:oid:", and X becomes
                    // the type code. "abc^^^^X" has an empty fourth part, so no system is set.
                    String[] values = referencedId.split("\\^");
                    if(values.length == 5)
                    {
                        String value = values[0];
                        String system = values[3];
                        String code = values[4];
                        Reference reference = new Reference();
                        Identifier identifier = new Identifier();
                        identifier.setValue(value);

                        if(system != null && !system.isEmpty())
                            identifier.setSystem("urn:oid:"+FhirUtil.normalizeURN(system.replace("&", "").replace("ISO", "")));

                        CodeableConcept concept = new CodeableConcept();
                        // The type coding always uses the URI system, whatever the code.
                        concept.addCoding().setSystem("urn:ietf:rfc:3986").setCode(code);

                        identifier.setType(concept);
                        reference.setIdentifier(identifier);

                        referenceIdList.add(reference);
                    }
                }

                logger.trace("setting DocumentReference.related: " + referenceIdList);
                context.setRelated(referenceIdList);
            }

            documentReference.setContext(context);

            // Exactly one content entry is always added; it holds the format and the attachment.
            DocumentReference.DocumentReferenceContentComponent content = documentReference.addContent();

            if(documentMetadata.getFormatCode() != null)
            {
                Coding formatCoding = content.getFormat();

                if(documentMetadata.getFormatCode().getSchema().get(0).startsWith("http"))
                    formatCoding.setSystem(documentMetadata.getFormatCode().getSchema().get(0));
                else
                    formatCoding.setSystem("urn:oid:"+FhirUtil.normalizeURN(documentMetadata.getFormatCode().getSchema().get(0)));

                formatCoding.setCode(documentMetadata.getFormatCode().getNodeRepresentation());
                formatCoding.setDisplay(documentMetadata.getFormatCode().getValue());

                logger.trace("setting DocumentReference.formateCode: " + FhirUtil.printCodingValue(formatCoding));
            }

            Attachment attachment = new Attachment();

            if(documentMetadata.getName() != null)
            {
                String name = documentMetadata.getName();
                logger.trace("setting DocumentReference.title: " + name);
                attachment.setTitle(name);
            }

            if(documentMetadata.getLanguageCode() != null)
            {
                String lang = documentMetadata.getLanguageCode();
                logger.trace("setting DocumentReference.language: " + lang);
                attachment.setLanguage(lang);
            }

            if(documentMetadata.getMimeType() != null)
            {
                String mime = documentMetadata.getMimeType().getMimeType();
                logger.trace("setting DocumentReference.mime: " + mime);
                attachment.setContentType(mime);
            }

            // A size of -1 is skipped, which leaves attachment.size unset. intValue keeps only the
            // low 32 bits, so a size above Integer.MAX_VALUE does not carry over unchanged.
            if(documentMetadata.getSize().longValue() != -1)
            {
                logger.trace("setting DocumentReference.size");
                attachment.setSize(documentMetadata.getSize().intValue());
            }

            if(documentMetadata.getHash() != null)
            {
                Base64BinaryType hash = new Base64BinaryType();
                // The UTF-8 bytes of the stored hash text are Base64-encoded, so the text itself
                // is encoded, as in "ab" becoming "YWI=".
                String base64Hash = Base64.getEncoder().encodeToString(documentMetadata.getHash().getBytes("UTF-8"));
                hash.setValueAsString(base64Hash);
                logger.trace("setting DocumentReference.hash");
                attachment.setHashElement(hash);
            }

            // The home community id goes into custodian as an identifier with the XCA
            // homeCommunityId system; no resource is referenced.
            if(documentMetadata.getHomeCommunityID() != null && !documentMetadata.getHomeCommunityID().isEmpty())
            {
                Reference reference = new Reference();
                Identifier homeCommunityID = new Identifier();
                homeCommunityID.setValue(documentMetadata.getHomeCommunityID());
                homeCommunityID.setSystem("urn:ihe:iti:xca:2010:homeCommunityId");
                reference.setIdentifier(homeCommunityID);
                logger.trace("setting DocumentReference.custodian: " + FhirUtil.printReferenceValue(reference));
                documentReference.setCustodian(reference);
            }
            // The default retrieve id is the normalized entry UUID with a "urn:uuid:" prefix,
            // Base64-encoded as a whole when that option is on.
            String retrieveURL = "urn:uuid:"+FhirUtil.normalizeURN(documentMetadata.getUUID());
            retrieveURL = isBase64RetrieveValues ? new String(java.util.Base64.getEncoder().encode(retrieveURL.getBytes(Charset.defaultCharset()))) : retrieveURL;

            if(publicRetrieveBaseURL != null)
            {
                // The slash is appended to the field itself, so it stays for later conversions.
                if(!publicRetrieveBaseURL.endsWith("/"))
                    publicRetrieveBaseURL += "/";

                // With the home-community parameter on, the id switches to the normalized uniqueId
                // plus "?_home=" and the home community id. If the home community is null, the
                // UUID id is kept and a warning is logged. The repository parameter is added in
                // both cases, so the repository unique id must be non-null when Base64 is on.
                // Without Base64, uniqueId U, home H and repository R give
                // "U?_home=H&_repository=R".
                if(homeCommunityIdParam)
                {
                    if (documentMetadata.getHomeCommunityID() == null) {
                        logger.warn("Unable to set homeCommId as queryParam in retrieve MHD URL as it is null!");
                    } else {
                    retrieveURL = FhirUtil.normalizeURN(documentMetadata.getUniqueID());
                    retrieveURL = isBase64RetrieveValues ? new String(java.util.Base64.getEncoder().encode(retrieveURL.getBytes(Charset.defaultCharset()))) : retrieveURL;
                    retrieveURL = retrieveURL + "?_home=" + (isBase64RetrieveValues ? 
                                                             new String(java.util.Base64.getEncoder()
                                                             .encode(documentMetadata.getHomeCommunityID().getBytes(Charset.defaultCharset()))) : 
                                                              documentMetadata.getHomeCommunityID());
                    }
                    
                    String repositoryId = isBase64RetrieveValues ? 
                                          new String(java.util.Base64.getEncoder()
                                          .encode(documentMetadata.getRepositoryUniqueID().getBytes(Charset.defaultCharset()))) : documentMetadata.getRepositoryUniqueID();
                    // "&" joins the repository parameter to an existing query, and "?" starts one
                    // otherwise.
                    if (retrieveURL.contains("?")) {
                        retrieveURL = retrieveURL + "&_repository=" + repositoryId;
                    } else {
                        retrieveURL = retrieveURL + "?_repository=" + repositoryId;
                    }
                }
                // The base URL, which now ends in a slash, goes in front of the id built above.
                retrieveURL = publicRetrieveBaseURL+retrieveURL;
            }
            else
            {
                // Without a base URL the value is a relative Binary reference, "Binary/" followed
                // by the id.
                retrieveURL = "Binary/"+retrieveURL;
            }

            if(binaryDataOutputFormat)
            {
                // "_output=data" is joined with "&" when a query already exists, and starts one
                // with "?" otherwise.
                if(retrieveURL.contains("?"))
                    retrieveURL = retrieveURL + "&_output=data";
                else
                    retrieveURL = retrieveURL + "?_output=data";
            }

            logger.trace("setting DocumentReference.url: " + retrieveURL);

            attachment.setUrl(retrieveURL);
            content.setAttachment(attachment);

            // The IHE MHD comprehensive DocumentReference profile is declared in meta.
            documentReference.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.DocumentReference");
            // creation is set to the time of this conversion, not to the document's creation time.
            attachment.setCreation(new Date());

            return documentReference;
        }
        finally
        {
            logger.stopActPart();
        }
    }

    /**
     * @return the publicPdqMBaseURL with a trailing slash, or null if not set
     */
    public String getPublicPdqMBaseURL() {
        if(publicPdqMBaseURL == null)
            return null;
        return publicPdqMBaseURL.endsWith("/") ? publicPdqMBaseURL : publicPdqMBaseURL+"/";
    }

    /**
     * @return the publicRetrieveBaseURL
     */
    public String getPublicRetrieveBaseURL() {
        return publicRetrieveBaseURL;
    }

    /**
     * Enables the homeCommunityId query parameter in the retrieve URL.
     */
    public void setIsHomeCommunityIdParam() {
        // The flag can only be switched on; nothing here sets it back to false.
        this.homeCommunityIdParam = true;
    }
}
