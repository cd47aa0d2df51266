/*
 * Converts client DTOs for submission sets, folders and documents into XDS metadata objects for a
 * document submission, and converts document metadata back into a DTO. createSubmissionSetMetadata
 * and createDocMetaData first copy DTO fields through mapSubSet and mapDocument, then fill in the
 * patient IDs, times and unique IDs a submission needs. createFolderMetaData builds its
 * FolderMetadata directly and chooses its IDs by whether the folder is new. createDocMetaData also
 * writes the values it derives back into the incoming DTO, so the caller's DTO ends up matching
 * the metadata. Classification codes, authors and recipients are converted by XdsMapper, and each
 * create method logs the finished metadata through the passed STLSoap logger.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.generalpurpose.utils.hl7.datetime.CommonTS;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods and is declared abstract, so it is used without creating instances.
 */
public abstract class EhrXdsSrcMapper {

    public static SubmissionSetMetadata createSubmissionSetMetadata(Hl7PatId xdsPatientID, SubmissionSetClientDto submissionSet, STLSoap log) throws Exception {
        // Turns the HL7 patient ID into its XDS string with createXdsPatId and delegates to the
        // String overload.
        return createSubmissionSetMetadata(xdsPatientID.createXdsPatId(), submissionSet, log);
    }

    public static SubmissionSetMetadata createSubmissionSetMetadata(String xdsPatientID, SubmissionSetClientDto submissionSet, STLSoap log) throws Exception {
        // submissionSet must be non-null, because mapSubSet returns null for null input and the
        // next setter would then fail.
        SubmissionSetMetadata ssm = mapSubSet(submissionSet);
        // The patient ID argument, the current time and a freshly generated unique ID replace
        // whatever patient ID, submission time and unique ID mapSubSet copied from the DTO.
        ssm.setPatientID(xdsPatientID);
        ssm.setSubmissionTime(Calendar.getInstance());
        ssm.setUniqueID(ssm.createUniqueID());
        log.debug("EhrXdsSrcMapper.createSubSetMetaData: " + ssm.toString());
        return ssm;
    }

    public static FolderMetadata createFolderMetaData(FolderClientDto folder, Hl7PatId xds_patient_id, STLSoap t) throws Exception {
        FolderMetadata fm = new FolderMetadata();

        // The flag picks between a new folder, whose patient ID comes from xds_patient_id and
        // whose unique ID may be generated, and an existing folder, whose IDs are taken unchanged
        // from the DTO; xds_patient_id is only read in the new-folder branch.
        boolean isCreate = folder.isCreateFolderBooleanValue();
        t.info("EhrXdsSrcMapper.createFolderMetaData: isCreate= " + isCreate);

        fm.setCodeList(XdsMapper.mapDtosToIHEClassifications(folder.getCodeList()));
        fm.setName(folder.getName());
        fm.setDescription(folder.getDescription());

        if (isCreate) {
            t.info("EhrXdsSrcMapper.createFolderMetaData: New Folder -> setting PatientID and UniqueID");
            fm.setPatientID(xds_patient_id.createXdsPatId());
            // A unique ID counts as given only if it has text after trimming, so "  " leads to a
            // generated ID; a given ID is stored untrimmed.
            if (folder.getUniqueId() != null && folder.getUniqueId().trim().length() > 0) {
                fm.setUniqueID(folder.getUniqueId());
            } else {
                fm.setUniqueID(fm.createUniqueID());
            }
            fm.setCreateFolder(true);
            fm.setUUID(folder.getUUID());
        } else {
            t.info("EhrXdsSrcMapper.createFolderMetaData: Existing Folder -> just mapping all Values");
            fm.setPatientID(folder.getPatientId());
            fm.setUniqueID(folder.getUniqueId());
            fm.setUUID(folder.getUUID());
            fm.setCreateFolder(false);
        }

        t.debug("EhrXdsSrcMapper.createFolderMetaData: " + fm.toString());
        return fm;
    }

    public static DocumentMetadataIntegrated createDocMetaData(DocumentClientDto doc, Hl7PatId local_patient_id, Hl7PatId xds_patient_id, EhrPatientClientDto pat, STLSoap t) throws Exception {
        // doc must be non-null, since mapDocument returns null for null and the calls below would
        // then fail. Assigning the DocumentItem here means DocumentItem is a
        // DocumentMetadataIntegrated.
        DocumentMetadataIntegrated dm = mapDocument(doc);

        String parentDocId = doc.getParentDocumentId();
        String parentDocRelation = doc.getParentDocumentRelationShip();

        // The relationship is checked only when a parent ID is present. It must be APND, RPLC,
        // XFRM, XFRM_RPLC or signs, written either in short form or as the full
        // urn:ihe:iti:2007:AssociationType: URN. It is stored exactly as given, and a missing or
        // other value aborts with an Exception whose message is the error code.
        if ((parentDocId != null) && (parentDocId.length() > 0)) {
            dm.setParentDocumentID(parentDocId);

            if (parentDocRelation == null) {
                throw new Exception("NO_PARENT_DOC_RELATION");
            } else if (!parentDocRelation.equals("APND") && !parentDocRelation.equals("urn:ihe:iti:2007:AssociationType:APND")
                    && !parentDocRelation.equals("RPLC") && !parentDocRelation.equals("urn:ihe:iti:2007:AssociationType:RPLC")
                    && !parentDocRelation.equals("XFRM") && !parentDocRelation.equals("urn:ihe:iti:2007:AssociationType:XFRM")
                    && !parentDocRelation.equals("XFRM_RPLC") && !parentDocRelation.equals("urn:ihe:iti:2007:AssociationType:XFRM_RPLC")
                    && !parentDocRelation.equals("signs") && !parentDocRelation.equals("urn:ihe:iti:2007:AssociationType:signs")) {
                throw new Exception("WRONG_PARENT_DOC_RELATION");
            } else {
                t.info("EhrXdsSrcMapper.mapDocMetaData: !! " + parentDocRelation + "-SITUATION !!");
                dm.setParentDocumentRelationship(parentDocRelation);
            }
        }

        // A missing creation time defaults to the moment of mapping.
        if (doc.getCreationTime() == null) {
            dm.setCreationTime(Calendar.getInstance());
        } else {
            dm.setCreationTime(doc.getCreationTime());
        }

        if (doc.getServiceStartTime() != null) {
            dm.setServiceStartTime(doc.getServiceStartTime());
        }

        if (doc.getServiceStopTime() != null) {
            dm.setServiceStopTime(doc.getServiceStopTime());
        }

        // A new unique ID is generated only when the DTO's is null or blank, and it is written
        // back so the caller's DTO carries the same ID; otherwise mapDocument has already copied
        // the DTO's ID.
        if (doc.getUniqueId() == null || doc.getUniqueId().trim().length() == 0) {
            dm.setUniqueID(dm.createUniqueID());
            doc.setUniqueId(dm.getUniqueID());
        }

        // The patient ID is always replaced by the XDS form of xds_patient_id, whatever
        // mapDocument copied, and echoed into the DTO.
        dm.setPatientID(xds_patient_id.createXdsPatId());
        doc.setPatientId(dm.getPatientID());

        // The source patient ID from local_patient_id is used both as sourceRecordTargetID and as
        // the PID-3 entry below.
        String locPatIdStrg = local_patient_id.createXdsSourcePatId(true);
        dm.setSourceRecordTargetID(locPatIdStrg);
        doc.setSourceRecordTargetId(dm.getSourceRecordTargetID());

        // Entries take the form "PID-n|value" for PID-3 (local ID), PID-5 (name), PID-7 (birth
        // date) and PID-8 (sex). Each is added only when its source value is present, so the list
        // can be empty but is never null.
        List<String> recordTargetInfo = new ArrayList<String>();

        if (locPatIdStrg != null) {
            recordTargetInfo.add("PID-3|" + locPatIdStrg);
        }

        // The name is built as family^given: family "F" and given "G" give "F^G", given only gives
        // "^G", family only gives "F", and with neither no PID-5 entry is added.
        String xcn = null;

        if (pat.getFamilyName() != null && pat.getFamilyName().length() != 0) {
            xcn = pat.getFamilyName();
        }
        if (pat.getGivenName() != null && pat.getGivenName().length() != 0) {
            if (xcn == null) {
                xcn = "^" + pat.getGivenName();
            } else {
                xcn = xcn + "^" + pat.getGivenName();
            }
        }
        if (xcn != null) {
            recordTargetInfo.add("PID-5|" + xcn);
        }

        if (pat.getBirthdate() != null) {
            // The birth date is formatted by CommonTS into the timestamp text used for PID-7.
            String hl7birthDate = new CommonTS(pat.getBirthdate()).getDateTimeValueNoOffset();
            recordTargetInfo.add("PID-7|" + hl7birthDate);
        }

        if (pat.getSex() != null && pat.getSex().length() != 0) {
            recordTargetInfo.add("PID-8|" + pat.getSex());
        }

        dm.setSourceRecordTargetInfo(recordTargetInfo);
        // The cast succeeds only if the getter returns an ArrayList instance.
        doc.setSourceRecordTargetInfo((ArrayList<String>) dm.getSourceRecordTargetInfo());

        t.debug("EhrXdsSrcMapper.mapDocMetaData: " + dm.toString());
        return dm;
    }

    /**
     * Copies the DTO's fields one to one into a new DocumentItem, converting codes and authors
     * through XdsMapper; no defaults or generated values are applied here, and null input gives
     * null.
     */
    public static DocumentItem mapDocument(DocumentClientDto doc) {
        DocumentItem dm = null;

        if (doc != null) {
            dm = new DocumentItem(doc.getUUID());

            dm.setAuthor(XdsMapper.mapDtoToAuthorMetadata(doc.getAuthor()));
            dm.setClassCode(XdsMapper.mapDtoToIHEClassification(doc.getClassCode()));
            dm.setConfidentialityCode(XdsMapper.mapDtosToIHEClassifications(doc.getConfidentialityCode()));
            dm.setCreationTime(doc.getCreationTime());
            dm.setDescription(doc.getDescription());
            dm.setEventCode(XdsMapper.mapDtosToIHEClassifications(doc.getEventCode()));
            dm.setFormatCode(XdsMapper.mapDtoToIHEClassification(doc.getFormatCode()));
            dm.setHealthcareFacilityCode(XdsMapper.mapDtoToIHEClassification(doc.getHealthcareFacilityCode()));
            dm.setLanguageCode(doc.getLanguageCode());
            dm.setLegalAuthenticator(doc.getLegalAuthenticator());
            // The DTO's single mime-type string is passed as both constructor arguments.
            dm.setMimeType(new MimeType(doc.getMimeType(), doc.getMimeType()));
            dm.setName(doc.getName());
            dm.setParentDocumentID(doc.getParentDocumentId());
            dm.setParentDocumentRelationship(doc.getParentDocumentRelationShip());
            dm.setPatientID(doc.getPatientId());
            dm.setPracticeSettingCode(XdsMapper.mapDtoToIHEClassification(doc.getPracticeSettingCode()));
            dm.setServiceStartTime(doc.getServiceStartTime());
            dm.setServiceStopTime(doc.getServiceStopTime());
            dm.setSourceRecordTargetID(doc.getSourceRecordTargetId());
            dm.setSourceRecordTargetInfo(doc.getSourceRecordTargetInfo());
            dm.setTypeCode(XdsMapper.mapDtoToIHEClassification(doc.getTypeCode()));
            dm.setUniqueID(doc.getUniqueId());
            dm.setUUID(doc.getUUID());
            dm.setLogicalID(doc.getLogicalId());
            dm.setReferenceIdList(doc.getReferenceIdList());

            // Custom slots arrive as a list of name/value pairs and become a map keyed by name; if
            // two slots share a name, the later one overwrites the earlier. A null list yields an
            // empty map rather than null.
            HashMap<String, List<String>> map = new HashMap<String, List<String>>();
            List<CustomSlotClientDto> customSlotList = doc.getCustomSlotMap();
            if (doc.getCustomSlotMap() != null) {
                for (CustomSlotClientDto customSlot : customSlotList) {
                    map.put(customSlot.getName(), customSlot.getValue());
                }
            }

            dm.setCustomSlotMap(map);
            dm.setURI(doc.getUri());
            dm.setHash(doc.getHash());
            dm.setRepositoryUniqueID(doc.getRepositoryUniqueId());
            // Size is set only when the DTO has one, so otherwise the item keeps its own default.
            if (doc.getSize() != null) {
                dm.setSize(doc.getSize());
            }
        }
        return dm;
    }

    /**
     * Reverse of mapDocument, turning document metadata into a DTO; null input gives null.
     */
    public static DocumentClientDto mapDocumentToDto(DocumentMetadata doc) {
        if (doc == null) {
            return null;
        }

        DocumentClientDto dto = new DocumentClientDto();

        dto.setPatientId(doc.getPatientID());
        dto.setDescription(doc.getDescription());
        dto.setName(doc.getName());
        dto.setUniqueId(doc.getUniqueID());
        dto.setUUID(doc.getUUID());
        dto.setCreationTime(doc.getCreationTime());
        dto.setServiceStartTime(doc.getServiceStartTime());
        dto.setServiceStopTime(doc.getServiceStopTime());
        dto.setSourceRecordTargetId(doc.getSourceRecordTargetID());
        // These casts succeed only when the metadata returns ArrayList instances for these lists.
        dto.setSourceRecordTargetInfo((ArrayList<String>) doc.getSourceRecordTargetInfo());
        dto.setReferenceIdList((ArrayList<String>) doc.getReferenceIdList());

        // Each custom slot map key becomes one CustomSlotClientDto whose values are copied into a
        // new ArrayList. Entries follow the map's key iteration order, and a null map gives an
        // empty list.
        ArrayList<CustomSlotClientDto> customSlots = new ArrayList<CustomSlotClientDto>();
        if (doc.getCustomSlotMap() != null) {
            Iterator<String> it = doc.getCustomSlotMap().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                ArrayList<String> aList = new ArrayList<String>((Collection<String>) doc.getCustomSlotMap().get(key));
                CustomSlotClientDto customSlot = new CustomSlotClientDto();
                customSlot.setName(key);
                customSlot.setValue(aList);
                customSlots.add(customSlot);
            }
        }
        dto.setCustomSlotMap(customSlots);

        dto.setAuthor(XdsMapper.mapAuthorMetadataToDto(doc.getAuthor(), null, null, null));
        dto.setClassCode(XdsMapper.mapIHEClassificationToDto(doc.getClassCode(), null));
        dto.setConfidentialityCode(XdsMapper.mapIHEClassificationsToDtos(doc.getConfidentialityCode(), null));
        dto.setEventCode(XdsMapper.mapIHEClassificationsToDtos(doc.getEventCode(), null));
        dto.setFormatCode(XdsMapper.mapIHEClassificationToDto(doc.getFormatCode(), null));
        dto.setHealthcareFacilityCode(XdsMapper.mapIHEClassificationToDto(doc.getHealthcareFacilityCode(), null));
        dto.setPracticeSettingCode(XdsMapper.mapIHEClassificationToDto(doc.getPracticeSettingCode(), null));
        dto.setTypeCode(XdsMapper.mapIHEClassificationToDto(doc.getTypeCode(), null));

        dto.setLanguageCode(doc.getLanguageCode());
        dto.setLegalAuthenticator(doc.getLegalAuthenticator());

        // Only the first mime-type string is carried back, and only when a MimeType object is
        // present.
        if (doc.getMimeType() != null) {
            dto.setMimeType(doc.getMimeType().getMimeType());
        }
        return dto;
    }

    /**
     * Copies the submission set DTO into a new SubmissionSetItem, converting author, content type
     * code and intended recipients through XdsMapper; null input gives null.
     */
    public static SubmissionSetItem mapSubSet(SubmissionSetClientDto subSet) throws Exception {
        SubmissionSetItem sm = null;
        if (subSet != null) {
            sm = new SubmissionSetItem(subSet.getUUID());

            List<AuthorMetadata> authorMetadata = XdsMapper.mapDtoToAuthorMetadata(subSet.getAuthor());

            sm.setAuthor(authorMetadata);
            sm.setContentTypeCode(XdsMapper.mapDtoToIHEClassification(subSet.getContentTypeCode()));
            sm.setDescription(subSet.getDescription());
            sm.setIntendedRecipients(XdsMapper.mapDtoToIntendedRecipient(subSet.getIntendedRecipient()));
            sm.setName(subSet.getName());
            sm.setPatientID(subSet.getPatientId());
            sm.setSourceID(subSet.getSourceId());
            sm.setSubmissionTime(subSet.getSubmissionTime());
            sm.setUniqueID(subSet.getUniqueId());
            sm.setUUID(subSet.getUUID());
            sm.setLogicalID(subSet.getLogicalId());
        }
        return sm;
    }

    /**
     * Copies the folder DTO into a FolderItem that is always marked as not to be created, then
     * maps each contained document through mapDocument. A null document in the list is therefore
     * added as a null entry.
     */
    public static FolderItem mapFolder(FolderClientDto folder) {
        FolderItem fm = null;
        if (folder != null) {
            fm = new FolderItem(folder.getUUID());
            fm.setCodeList(XdsMapper.mapDtosToIHEClassifications(folder.getCodeList()));
            fm.setCreateFolder(false);
            fm.setDescription(folder.getDescription());
            fm.setName(folder.getName());
            fm.setPatientID(folder.getPatientId());
            fm.setUniqueID(folder.getUniqueId());
            fm.setUUID(folder.getUUID());
            fm.setLogicalID(folder.getLogicalId());
            fm.setFolderStatus(folder.getFolderStatus());

            if (folder.getDocuments() != null) {
                for (DocumentClientDto document : folder.getDocuments()) {
                    fm.addDocument(mapDocument(document));
                }
            }
        }
        return fm;
    }

    /**
     * Builds a SourceDocument for the file and returns the metadata it produces.
     */
    public static DocumentMetadata getFileInfo(File f) {
        SourceDocument sd = new SourceDocument(f, null, true);
        DocumentMetadata dm = sd.getMetadata();
        return dm;
    }
}
