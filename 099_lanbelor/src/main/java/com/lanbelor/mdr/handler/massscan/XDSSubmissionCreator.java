/*
 * Builds the XDS metadata for one scanned document from a MassScanOrder, the resolved patient, its
 * local and XDS IDs, and two configurations. createDocumentSubmission first creates the document
 * metadata, then the submission set, then wraps both in a MetadataCreator. The document must come
 * first because the submission set copies its patient ID and author. Inside
 * createDocumentMetadata, the order-driven mapping runs before the defaults. The defaults for
 * class, type and practice-setting codes only fill fields the mapping left null, while the other
 * defaults overwrite when configured.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.interfaces.EntityName;
import com.lanbelor.hl7v3.ws.interfaces.EntityNamePart;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class XDSSubmissionCreator {
    /**
     * These tags are used only for their ids as custom slot names. The alternate visit number
     * carries the case number, the archive tags carry the document sector, and the archive slot
     * carries the configured default archive value.
     */
    private static final XdsTagString T_AlternateVisitNumber = new XdsTagString("urn:ts-noebis:alternateVisitNumber", "urn:ts-noebis:alternateVisitNumber", XdsTagReaderFac.getTagReaderSlot());
    private static final XdsTagString T_Archive = new XdsTagString("urn:ts-noebis:archive", "urn:ts-noebis:archive", XdsTagReaderFac.getTagReaderSlot());
    private static final XdsTagString T_ArchiveTags = new XdsTagString("urn:ts-noebis:archiveTags", "urn:ts-noebis:archiveTags", XdsTagReaderFac.getTagReaderSlot());
    private CsvToXdsMappingConfiguration configuration = null;
    private OrganizationConfiguration organizationConfiguration = null;

    public XDSSubmissionCreator(final CsvToXdsMappingConfiguration configuration, final OrganizationConfiguration organizationConfiguration) {
        this.configuration = configuration;
        this.organizationConfiguration = organizationConfiguration;
    }

    /**
     * Both metadata objects are built with the configurations held by this instance, not with ones
     * passed per call.
     */
    public MetadataCreator createDocumentSubmission(final MassScanOrder order, final Patient patient, final String localId, final String xdsId, final STLSoap stl) {

        stl.info(CommandUtils.currentTime()+": Creating The XDS Document Metadata");
        final DocumentMetadata documentMetadata = createDocumentMetadata(order,patient, localId,xdsId, this.configuration, this.organizationConfiguration, stl);
        stl.info(CommandUtils.currentTime()+": Creating The XDS Submission Set Metadata");
        final SubmissionSetMetadata submissionSetMetadata = createSubmissionSetMetadata(order, documentMetadata, this.configuration, stl);
        stl.info(CommandUtils.currentTime()+": Creating The XDS request.");
        return new MetadataCreator(documentMetadata, submissionSetMetadata, null);
    }

    public DocumentMetadata createDocumentMetadata(final MassScanOrder order, final Patient patient, final String localId, final String xdsId, final CsvToXdsMappingConfiguration configuration, final OrganizationConfiguration organizationConfiguration, final STL stl) {
        stl.info(CommandUtils.currentTime()+": Creating Document Metadata.");
        final DocumentMetadata documentMetadata = new DocumentMetadata();

        // The document gets a unique ID from its own createUniqueID and a separate random UUID
        // with the urn:uuid: prefix.
        documentMetadata.setUniqueID(documentMetadata.createUniqueID());
        documentMetadata.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());

        stl.info(CommandUtils.currentTime()+": Document unique Id:" + documentMetadata.getUniqueID());
        stl.info(CommandUtils.currentTime()+": Document uuid:" + documentMetadata.getUUID());

        stl.info(CommandUtils.currentTime()+": Mapping the CSV Entry to XDS Metadata.");
        // This must run before setDocumentDefaultValues, so that mapped class, type and
        // practice-setting codes are not replaced by defaults.
        mapOrderToDocumentItem(order, documentMetadata, patient, xdsId, localId, configuration, organizationConfiguration);
        stl.info(CommandUtils.currentTime()+": Setting the XDS Metadata default values.");
        setDocumentDefaultValues(documentMetadata, configuration);
        return documentMetadata;
    }

    /**
     * Throws IllegalArgumentException when either argument is null. Language, MIME type,
     * confidentiality, format and healthcare facility codes are set whenever a default exists. The
     * last three codes only fill nulls: with a type mapped for the order's document type the
     * mapping wins, otherwise the default applies.
     */
    private static void setDocumentDefaultValues(final DocumentMetadata documentItem, final CsvToXdsMappingConfiguration configuration) {
        if (documentItem != null && configuration != null) {

            if (configuration.getDefaultLanguageCode() != null) {
                documentItem.setLanguageCode(configuration.getDefaultLanguageCode());
            }

            if (configuration.getDefaultMimeType() != null) {
                // The same configured string is passed as both arguments of MimeType.
                documentItem.setMimeType(new MimeType(configuration.getDefaultMimeType(), configuration.getDefaultMimeType()));
            }

            if (configuration.getDefaultConfidentialityCode() != null) {
                documentItem.setConfidentialityCode(Arrays.asList(new IHEClassification[]{configuration.getDefaultConfidentialityCode()}));
            }

            if (configuration.getDefaultFormatCode() != null) {
                documentItem.setFormatCode(configuration.getDefaultFormatCode());
            }

            if (configuration.getDefaultHealthcareFacilityTypeCode() != null) {
                documentItem.setHealthcareFacilityCode(configuration.getDefaultHealthcareFacilityTypeCode());
            }

            if (documentItem.getClassCode() == null && configuration.getDefaultClassCode() != null) {
                documentItem.setClassCode(configuration.getDefaultClassCode());
            }

            if (documentItem.getTypeCode() == null && configuration.getDefaultTypeCode() != null) {
                documentItem.setTypeCode(configuration.getDefaultTypeCode());
            }

            if (documentItem.getPracticeSettingCode() == null && configuration.getDefaultPracticeSettingCode() != null) {
                documentItem.setPracticeSettingCode(configuration.getDefaultPracticeSettingCode());
            }

        } else {
            throw  new IllegalArgumentException("both configuration and document metadata should not be null!");
        }
    }

    /**
     * Throws IllegalArgumentException when the order or the document is null. patientId receives
     * the caller's local ID and xdsId the domain ID. Each block sets its field only when the
     * needed input is present, so missing order values leave the document field unset.
     */
    private static void mapOrderToDocumentItem(final MassScanOrder order, final DocumentMetadata documentItem,final Patient patient, final String xdsId, final String patientId, final CsvToXdsMappingConfiguration configuration, final OrganizationConfiguration organizationConfiguration) {
        if (documentItem != null && order != null) {

            // the document classifications
            if (configuration.getClassCodeMapping() != null && configuration.getClassCodeMapping().containsKey(order.getDocumentType())) {
                documentItem.setClassCode(configuration.getClassCodeMapping().get(order.getDocumentType()));
            }


            if (configuration.getTypeCodeMapping() != null && configuration.getTypeCodeMapping().containsKey(order.getDocumentType())) {
                documentItem.setTypeCode(configuration.getTypeCodeMapping().get(order.getDocumentType()));
            }

            // add Author
            if(organizationConfiguration!=null){
                if (organizationConfiguration.getAuthorInstitution()!=null) {
                    // The author holds only the institution; the other two AuthorMetadata
                    // arguments are null.
                    documentItem.setAuthor(Arrays.asList(new AuthorMetadata(Arrays.asList(organizationConfiguration.getAuthorInstitution()), null, null)));
                }

                if(configuration.getDefaultReferenceIdList()!=null && organizationConfiguration.getId()!=null){
                    // The organization id and the default reference ID string are concatenated
                    // into a single list entry; for example, id "A" with default "B" gives ["AB"].
                    documentItem.setReferenceIdList(Arrays.asList(organizationConfiguration.getId()+configuration.getDefaultReferenceIdList()));
                }
            }
            // add Practice
            if (order.getOrganization()!=null && configuration.getPracticeSettingCodeMapping().containsKey(order.getOrganization())) {
                documentItem.setPracticeSettingCode(configuration.getPracticeSettingCodeMapping().get(order.getOrganization()));
            }

            // case number as alternate visit number
            if(order.getCaseNumber()!=null){
                documentItem.addCustomSlot(T_AlternateVisitNumber.getId(), order.getCaseNumber());
            }
            // source patient info
            final List<String> patientInfo = new ArrayList<>();
            //pid-3
            if (patientId != null) {
                documentItem.setSourceRecordTargetID(patientId);
                // Each source patient entry has the form field|value, starting with PID-3 and the
                // local ID.
                patientInfo.add("PID-3|"+patientId);
            }
            // Patient ID
            if (xdsId != null) {
                documentItem.setPatientID(xdsId);
            }
            //patName (in case we have a patient)
            //if we do not have a patient, we put just the birth time
            if(patient!=null) {
                // Only the first name of the patient is used, and from it only the first family
                // and first given part. Family "F" with given "G" gives "F^G", given alone gives
                // "^G", and family alone gives "F".
                final EntityName name  = PatientExtractor.extractPatientName(patient,0);
                if(name!=null) {
                    String v2Name = null;
                    if (name.getFamily() != null && name.getFamily().size() > 0) {
                        v2Name = name.getFamily().get(0).getValue();
                    }
                    if (name.getGiven() != null && name.getGiven().size() > 0) {
                        if(v2Name==null) {
                            v2Name = "";
                        }
                        v2Name+="^"+name.getGiven().get(0).getValue();
                    }
                    if (v2Name != null) {
                        patientInfo.add("PID-5|" + v2Name);
                    }
                }
                //birthTime
                final String birthTime  = PatientExtractor.extractHL7BirthTime(patient);
                if(birthTime!=null){
                    patientInfo.add("PID-7|"+birthTime);
                }
                //gender
                final String gender = PatientExtractor.extractAdministrativeGenderCode(patient);
                if(gender!=null){
                    patientInfo.add("PID-8|"+gender);
                }
            }else if(order.getPatientBirthTime()!=null){
                patientInfo.add("PID-7|"+order.getPatientBirthTime());
            }

            // The info list is stored only when it holds at least one entry, so an empty list
            // never reaches the metadata.
            if(patientInfo.size()>0) {
                //put it into the metadata
                documentItem.setSourceRecordTargetInfo(patientInfo);
            }
            // creation date time
            if(order.getDocumentCreationDate()!=null){
                // Falls back to the scan date when the order has no document creation date.
                documentItem.setCreationTime(order.getDocumentCreationDate());
            } else {
                documentItem.setCreationTime(order.getScanDate());
            }
            // sector
            if (order.getDocumentSector()!=null) {
                documentItem.addCustomSlot(T_ArchiveTags.getId(), order.getDocumentSector());
            }

            // The archive slot is added for every document, whatever the order contains.
            documentItem.addCustomSlot(T_Archive.getId(), configuration.getDefaultArchiveSlotValue());

            if (order.getDocumentTitle()!=null) {
                documentItem.setName(order.getDocumentTitle());
            }

            if (order.getDocumentDescription()!=null) {
                documentItem.setDescription(order.getDocumentDescription());
            }

        } else {
            throw  new IllegalArgumentException("both order and document metadata should not be null!");
        }
    }

    /**
     * The submission time is the current time. Content type and source ID come straight from the
     * configuration, while patient ID and author are copied from the already mapped document, so
     * the two stay consistent.
     */
    private static SubmissionSetMetadata createSubmissionSetMetadata(final MassScanOrder order, final DocumentMetadata documentMetadata, final CsvToXdsMappingConfiguration configuration, final STL stl) {
        stl.info(CommandUtils.currentTime()+": Creating SubmissionSet.");
        final SubmissionSetMetadata submissionSetMetadata = new SubmissionSetMetadata();

        submissionSetMetadata.setUniqueID(submissionSetMetadata.createUniqueID());
        submissionSetMetadata.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());
        submissionSetMetadata.setSubmissionTime(Calendar.getInstance());

        stl.info(CommandUtils.currentTime()+": SubmissionSet uniqueId:" + submissionSetMetadata.getUniqueID());
        stl.info(CommandUtils.currentTime()+": SubmissionSet uuid:" + submissionSetMetadata.getUUID());

        stl.info(CommandUtils.currentTime()+": Setting the XDS Metadata default values.");
        submissionSetMetadata.setContentTypeCode(configuration.getDefaultContentTypeCode());
        submissionSetMetadata.setSourceID(configuration.getDefaultSubmissionSourceId());
        stl.info(CommandUtils.currentTime()+": Setting order related-values.");
        submissionSetMetadata.setPatientID(documentMetadata.getPatientID());
        submissionSetMetadata.setAuthor(documentMetadata.getAuthor());
        return submissionSetMetadata;
    }
}
