/*
 * Builds the XDS document metadata and submission-set metadata for one mass-scan order.
 * createDocumentSubmission is the entry point: createDocumentMetadata gives the document a fresh
 * UUID and unique ID and writes that unique ID back onto the order. It then maps the order through
 * setOrderValues, setMimeTypeValues, setPatientDetails and setFucoValues before XDSSubmissionUtils
 * applies defaults. Each configuration lookup matches an order field against map keys used as
 * regular expressions, takes the first match and throws IllegalArgumentException when none
 * matches. Classification codes go through validateClassification, which rejects codes whose
 * migration option is E or N.
 */
package com.lanbelor.mdr.handler.massscan.xds;

import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.MassScanOrder;
import com.lanbelor.mdr.handler.massscan.configuration.ClassificationValidationOption;
import com.lanbelor.mdr.handler.massscan.configuration.KeywordConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.MassScanXdsMetaDataClassification;
import com.lanbelor.mdr.handler.massscan.configuration.MimeTypeConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.OrganizationConfiguration;
import com.lanbelor.mdr.handler.massscan.configuration.XdsMetadataConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.handler.selector.ClassificationBasedXDSMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Creates the document submission
 * 
 * 
 */
public class XDSSubmissionCreator {

    /**
     * Source of the MIME-type and patient-encounter mappings; the public setters dereference it
     * directly, so it must be non-null whenever an order carries a MIME type or a patient
     * encounter.
     */
    private XdsMetadataConfiguration configuration = null;
    /**
     * Source of the encounter, visit and folder domains and the FUCO and practice-setting
     * mappings; mapOrderToDocumentItem rejects a null value before any setter reads it.
     */
    private OrganizationConfiguration organizationConfiguration = null;

    public XDSSubmissionCreator(XdsMetadataConfiguration configuration, OrganizationConfiguration organizationConfiguration) {
        this.configuration = configuration;
        this.organizationConfiguration = organizationConfiguration;
    }

    /**
     * Creates the XDS MetadataCreator from the {@param order}
     * 
     * @param order
     * @param stl
     * @return
     */
    public MetadataCreator createDocumentSubmission(MassScanOrder order, STLSoap stl) {
        stl.info(CommandUtils.currentTime() + ": Creating The XDS Document Metadata");
        // Besides building the item, this call writes the new unique ID onto the order as a side
        // effect.
        DocumentItem documentMetadata = createDocumentMetadata(order, stl);

        stl.info(CommandUtils.currentTime() + ": Creating The XDS Submission Set Metadata");
        // The submission set is derived from the finished document item, so document mapping and
        // defaults must complete first.
        SubmissionSetMetadata submissionSetMetadata =
                        XDSSubmissionUtils.createSubmissionSetMetadata(documentMetadata, this.configuration, stl);

        stl.info(CommandUtils.currentTime() + ": Creating The XDS request.");
        return new MetadataCreator(documentMetadata, submissionSetMetadata, null);
    }

    /**
     * Creates the Document Metadata based on the {@param order}
     * 
     * @param order
     * @param stl
     * @return
     */
    public DocumentItem createDocumentMetadata(MassScanOrder order, STL stl) {
        stl.info(CommandUtils.currentTime() + ": Creating Document Metadata.");
        // The entry UUID is a random UUID with the urn:uuid: prefix, and the item produces its own
        // unique ID, so each call gives the document a new identity.
        DocumentItem documentMetadata = new DocumentItem(new IDGeneratorRandomUUID("urn:uuid:").generate());
        documentMetadata.setUniqueID(documentMetadata.createUniqueID());
        // Set unique ID back to the order
        order.setDocUniqueId(documentMetadata.getUniqueID());

        stl.info(CommandUtils.currentTime() + ": Document unique Id:" + documentMetadata.getUniqueID());
        stl.info(CommandUtils.currentTime() + ": Document uuid:" + documentMetadata.getUUID());

        stl.info(CommandUtils.currentTime() + ": Mapping the CSV Entry to XDS Metadata.");
        mapOrderToDocumentItem(order, documentMetadata, this.configuration, this.organizationConfiguration);

        stl.info(CommandUtils.currentTime() + ": Setting the XDS Metadata default values.");
        // Runs after the order mapping, so defaults are applied to an item already populated from
        // the order.
        XDSSubmissionUtils.setDocumentDefaultValues(documentMetadata, this.configuration, this.organizationConfiguration);
        return documentMetadata;
    }

    /**
     * Maps the {@param order} and the {@param configuration} to the {@param documentMetadata} entry.
     * 
     * @param order
     * @param documentItem
     * @param configuration
     * @param organizationConfiguration
     */
    private void mapOrderToDocumentItem(MassScanOrder order, DocumentMetadata documentItem, XdsMetadataConfiguration configuration,
                    OrganizationConfiguration organizationConfiguration) {

        // The configuration parameter is not checked; the setters read the instance fields rather
        // than these parameters.
        if (documentItem == null || order == null || organizationConfiguration == null) {
            throw new IllegalArgumentException("order, document metadata and organization configuration can not be null!");
        }

        // Any step can throw IllegalArgumentException on an unmatched mapping, which leaves the
        // item partly filled.
        setOrderValues(documentItem, order);

        setMimeTypeValues(documentItem, order);

        setPatientDetails(documentItem, order);

        setFucoValues(documentItem, order);
    }

    /**
     * Sets the order and acquisition information
     * 
     * @param documentItem
     * @param order
     */
    public void setOrderValues(DocumentMetadata documentItem, MassScanOrder order) {

        // Created up front because the encounter, visit and folder references below append to this
        // list.
        if (documentItem.getReferenceIdList() == null) {
            documentItem.setReferenceIdList(new ArrayList<String>());
        }

        if (order.getCaseNumber() != null) {
            if (organizationConfiguration.getEncounterDomain() != null) {
                // Example: case number 12345 with encounter domain 1.2.3 gives
                // 12345^^^&1.2.3&ISO^urn:ihe:iti:xds:2015:encounterId, with the assigning
                // authority in the fourth component and the reference type in the fifth.
                String encounterRefId = order.getCaseNumber() + "^^^&" + organizationConfiguration.getEncounterDomain().domain()
                                + "&ISO" + "^urn:ihe:iti:xds:2015:encounterId";
                documentItem.getReferenceIdList().add(encounterRefId);
            }
            if (organizationConfiguration.getVisitDomain() != null) {
                // Reuses the same case number with a different reference type, so an order can get
                // both an encounter and a visit reference.
                String visitRefId = order.getCaseNumber() + "^^^&" + organizationConfiguration.getVisitDomain().domain() + "&ISO" + "^urn:ts-noebis:visitNumber";
                documentItem.getReferenceIdList().add(visitRefId);
            }
        }

        // Falls back to the scan date; if both dates are null, the creation time is set to null.
        if (order.getDocumentCreationDate() != null) {
            documentItem.setCreationTime(order.getDocumentCreationDate());
        } else {
            documentItem.setCreationTime(order.getScanDate());
        }
        // Without a title, the document type serves as the name.
        if (order.getDocumentTitle() != null) {
            documentItem.setName(order.getDocumentTitle());
        } else {
            documentItem.setName(order.getDocumentType());
        }
        if (order.getDocumentDescription() != null) {
            // add the description field
            documentItem.setDescription(order.getDocumentDescription());
        }

        if (order.getPatientEncounter() != null) {
            // String.matches needs the key pattern to match the whole encounter string, and the
            // first matching entry in the map's iteration order wins.
            String encounter = configuration.getPatientEncounterMapping().entrySet().stream()
                            .filter(x -> order.getPatientEncounter().matches(x.getKey())).map(Map.Entry::getValue).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException(
                                            "No PatientClass Found for the provided Patient Encounter: " + order.getPatientEncounter()));
            documentItem.addCustomSlot(XDSConstants.T_Encounter.getId(), encounter);
        }

        if (order.getServiceStartTime() != null) {
            documentItem.setServiceStartTime(order.getServiceStartTime());
        }

        if (order.getServiceStopTime() != null) {
            documentItem.setServiceStopTime(order.getServiceStopTime());
        }

        // Unlike the encounter and visit references, the folder reference is added even without a
        // folder domain: F1 then becomes F1^^^&&ISO^urn:ts-noebis:folder.
        if (order.getFolderId() != null) {
            //@formatter:off
            String folderIdRefId =
                            order.getFolderId()
                            + "^^^&"
                            + ((organizationConfiguration.getFolderDomain() != null
                                            && organizationConfiguration.getFolderDomain().domain() != null)
                                            ? organizationConfiguration.getFolderDomain().domain()
                                            : "")
                            + "&ISO"
                            + "^urn:ts-noebis:folder";
            //@formatter:on
            documentItem.getReferenceIdList().add(folderIdRefId);
        }
    }

    /**
     * Sets the FUCO specific values
     * 
     * @param documentItem
     * @param order
     */
    public void setFucoValues(DocumentMetadata documentItem, MassScanOrder order) {

        // Example: type Befund and sector Radio gives DokumentTyp:Befund^DokumentBereich:Radio; a
        // null document type leaves nothing after the first colon.
        if (order.getDocumentSector() != null) {
            //@formatter:off
            documentItem.addCustomSlot(XDSConstants.T_ArchiveTags.getId(), 
                            "DokumentTyp:"+(order.getDocumentType()!=null ? order.getDocumentType() :"") 
                                            + "^DokumentBereich:" + order.getDocumentSector());
            //@formatter:on

            if (organizationConfiguration.getFucoSlotMapping() != null) {
                // Because map follows findFirst, a matching entry whose value is null yields an
                // empty Optional and also ends in the exception.
                String fuco = organizationConfiguration.getFucoSlotMapping().entrySet().stream()
                                .filter(x -> order.getDocumentSector().matches(x.getKey())).findFirst().map(Map.Entry::getValue)
                                .orElseThrow(() -> new IllegalArgumentException(
                                                "No FUCO Found for the provided Document Bereich: " + order.getDocumentSector()));
                // A blank FUCO skips both the FUCO slot and the practice-setting lookup.
                if (fuco != null && !fuco.trim().isEmpty()) {
                    documentItem.addCustomSlot(XDSConstants.T_FUCO.getId(), fuco);
                    // Only reached for a non-blank FUCO, and the practice-setting mapping must
                    // then be non-null; it uses the same first-full-match rule on the sector.
                    IHEClassification practiceSettingCode = organizationConfiguration.getPracticeSettingCodeMapping().entrySet().stream()
                                    .filter(x -> order.getDocumentSector().matches(x.getKey())).findFirst().map(Map.Entry::getValue)
                                    .orElseThrow(() -> new IllegalArgumentException("No PracticeSettingCode Found for the provided Document Bereich: "
                                                    + order.getDocumentSector()));
                    documentItem.setPracticeSettingCode(validateClassification(practiceSettingCode, ClassificationBasedXDSMetadata.PracticeSettingCode));
                }
            }
        }
    }

    /**
     * Sets the MimeType specific values
     * 
     * @param documentItem
     * @param order
     */
    public void setMimeTypeValues(DocumentMetadata documentItem, MassScanOrder order) {

        // When either the MIME type or the mapping is missing, nothing is set here, including
        // class, type and format codes, since these live under the MIME configuration.
        if (order.getMimeType() != null && configuration.getMimeTypeMapping() != null) {
            MimeTypeConfiguration mimeTypeConfiguration = configuration.getMimeTypeMapping().entrySet().stream()
                            .filter(x -> order.getMimeType().matches(x.getKey())).findFirst().map(x -> x.getValue()).orElseThrow(
                                            () -> new IllegalArgumentException("No Configuration Found for the provided MimeType: " + order.getMimeType()));

            // The configured MIME type string is passed as both constructor arguments.
            documentItem.setMimeType(new MimeType(mimeTypeConfiguration.getMimeType(), mimeTypeConfiguration.getMimeType()));

            if (order.getDocumentType() != null) {
                // Keyword mappings hang off each MIME configuration, so one document type can
                // resolve to different codes under different MIME types.
                KeywordConfiguration keywordConfiguration = mimeTypeConfiguration.getKeywordMapping().entrySet().stream()
                                .filter(x -> order.getDocumentType().matches(x.getKey())).findFirst().map(x -> x.getValue()).orElseThrow(
                                                () -> new IllegalArgumentException("No Configuration Found for the provided DocumentType: " + order.getDocumentType()));

                // A null configured code passes through validateClassification as null and clears
                // the class code.
                documentItem.setClassCode(validateClassification(keywordConfiguration.getClassCode(), ClassificationBasedXDSMetadata.ClassCode));
                documentItem.setTypeCode(validateClassification(keywordConfiguration.getTypeCode(), ClassificationBasedXDSMetadata.TypeCode));

                if (keywordConfiguration.getArchiveSlotValue() != null) {
                    documentItem.addCustomSlot(XDSConstants.T_Archive.getId(), keywordConfiguration.getArchiveSlotValue().name());
                }
                if(keywordConfiguration.getConfidentialityCode() != null) {
                    // The single configured code becomes a one-element list.
                    documentItem.setConfidentialityCode(Arrays.asList(keywordConfiguration.getConfidentialityCode()));
                }
            }

            // Set whenever configured, independent of whether the order has a document type.
            if (mimeTypeConfiguration.getFormatCode() != null) {
                documentItem.setFormatCode(validateClassification(mimeTypeConfiguration.getFormatCode(), ClassificationBasedXDSMetadata.FormatCode));
            }
        }
    }

    /**
     * Sets the Patient specific information
     * 
     * @param documentItem
     * @param order
     */
    public void setPatientDetails(DocumentMetadata documentItem, MassScanOrder order) {
        // Collects field|value entries keyed by PID field: 3 for the identifier, 5 for the name, 7
        // for birth time and 8 for gender.
        List<String> patientInfo = new ArrayList<>();

        if (order.getPatientId() != null) {
            // The local patient ID feeds the source record target, while the XDS ID below becomes
            // the document's patient ID.
            documentItem.setSourceRecordTargetID(order.getPatientId());

            //sourcetargetinfo
            patientInfo.add("PID-3|" + order.getPatientId());
        }

        if (order.getXdsId() != null) {
            documentItem.setPatientID(order.getXdsId());
        }

        if (order.getPatientFamilyName() != null || order.getPatientGivenName() != null) {
            // Example: family Muster and given Anna give Muster^Anna; only given Anna gives ^Anna;
            // only family gives Muster.
            String v2Name = null;
            if (order.getPatientFamilyName() != null) {
                v2Name = order.getPatientFamilyName();
            }
            if (order.getPatientGivenName() != null) {
                if (v2Name == null) {
                    // Starts from an empty string so that the given name still lands in the second
                    // component after the caret.
                    v2Name = "";
                }
                v2Name += "^" + order.getPatientGivenName();
            }

            if (v2Name != null) {
                patientInfo.add("PID-5|" + v2Name);
            }
        }
        if (order.getPatientBirthTime() != null) {
            patientInfo.add("PID-7|" + order.getPatientBirthTime());
        }
        if (order.getPatientGender() != null) {
            patientInfo.add("PID-8|" + order.getPatientGender());
        }

        // Only set when at least one entry exists, so the item's existing source info is left
        // alone for an order without patient data.
        if (patientInfo.size() > 0) { // add to document
            documentItem.setSourceRecordTargetInfo(patientInfo);
        }
    }

    /**
     * Validates if the {@param code} contains an allowed enumeration. Throws when the code is a MassScanXdsMetaDataClassification with
     * option N or E, otherwise returns the code (or null when the code or the {@param classification} is null).
     * 
     * @param code
     * @param classification
     * @return
     * @throws MetadataValidationException
     */
    private static IHEClassification validateClassification(IHEClassification code, ClassificationBasedXDSMetadata classification)
                    throws MetadataValidationException {

        // Stays null when either argument is null, so a missing code clears the target field.
        IHEClassification ret = null;

        if (code != null && classification != null) {
            if (code instanceof MassScanXdsMetaDataClassification) {
                MassScanXdsMetaDataClassification conf = (MassScanXdsMetaDataClassification) code;
                // Other options pass the code through unchanged, and codes that are not
                // MassScanXdsMetaDataClassification are never checked.
                if (conf.getMigrationOption() == ClassificationValidationOption.E || conf.getMigrationOption() == ClassificationValidationOption.N) {
                    // We are not sure how to handle, it must be corrected
                    throw new MetadataValidationException(classification, code, conf.getMigrationOption());
                }
            }
            ret = code;
        }
        return ret;
    }
}
