/*
 * Converts XDS query results (patient contents, folders, documents, submission sets, associations
 * and partial errors) into client DTOs, and converts client DTOs back into XDS metadata items. The
 * forward path starts at patient contents, which fan out into documents and folders, and these
 * recurse into child documents, previous versions, submission sets and associations. Document
 * mapping also works out whether a document was created at the login organisation, by comparing
 * its sending facility or author institution with the validator's login OID and GDA, and fills
 * facility data from the validator's facility mapping. Coded values are resolved against scheme
 * sets that are loaded anew on each lookup for the validator's language. The reverse direction
 * only copies DTO fields back and needs neither validator nor code system tool.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.common.interfaces.IEhrBaseCodeSystemTool;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EhrXdsConsMapper {

    /**
     * Maps each patient content in order through the non-XDM overload, so the result has the same
     * size and order as the input. The input list must not be null, because the for-each loop
     * dereferences it.
     */
    public static ArrayList<PatientContentClientDto> mapPatientContentsToDtos(List<PatientContent> pcs, EhrXdsDocValidatorI docValidator,
                                                                              IEhrBaseCodeSystemTool cst) throws Exception {
        ArrayList<PatientContentClientDto> clPcs = new ArrayList<PatientContentClientDto>();

        // Convert all the patient contents
        for (PatientContent pc : pcs) {
            // Create DTO from PatientContent
            PatientContentClientDto clPc = mapPatientContentToDto(pc, docValidator, cst);
            clPcs.add(clPc);
        }
        return clPcs;
    }

    public static PatientContentClientDto mapPatientContentToDto(PatientContent patCont, EhrXdsDocValidatorI docValidator,
                                                                 IEhrBaseCodeSystemTool cst) throws Exception {
        // default: no XDM mapping
        return mapPatientContentToDto(patCont, docValidator, cst, false);
    }

    /**
     * Returns null for a null patient content; otherwise a DTO whose PID is set only when an XDS
     * patient id is present. The isXdmMapping flag is passed down to every nested document and
     * folder mapping.
     */
    public static PatientContentClientDto mapPatientContentToDto(PatientContent patCont, EhrXdsDocValidatorI docValidator,
                                                                 IEhrBaseCodeSystemTool cst, boolean isXdmMapping) throws Exception {
        PatientContentClientDto patientContentDto = null;

        if (patCont != null) {
            patientContentDto = new PatientContentClientDto();

            // Get the PatientId and create PatId and PID
            String xdsPatId = patCont.getPatientID();

            // Only if we have a patient ID. If not we cannot reverse
            if (xdsPatId != null && xdsPatId.length() > 0) {
                // convert PatId to Pid
                EhrPIDClientDto pid = Hl7PatId.createHl7PatIdFromXdsPatID(xdsPatId).createPix();
                patientContentDto.setPid(pid);
            }

            List<DocumentItem> docs = patCont.getDocuments();
            // Null document or folder lists come back from the list mappers as null, not as empty
            // lists.
            patientContentDto.setDocuments(mapDocumentsToDtos(docs, docValidator, cst, isXdmMapping));

            List<FolderItem> folders = patCont.getFolders();
            patientContentDto.setFolders(mapFoldersToDtos(folders, docValidator, cst, isXdmMapping));
        }
        return patientContentDto;
    }

    public static FolderClientDto mapFolderToDto(FolderItem folder, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst) throws Exception {
        // default: no XDM mapping
        return mapFolderToDto(folder, docValidator, cst, false);
    }

    /**
     * Copies the folder's fields, maps its documents, submission set and associations, and
     * recurses into the previous version, so a chain of N versions yields N nested DTOs. Returns
     * null for a null folder, which also ends that recursion.
     */
    private static FolderClientDto mapFolderToDto(FolderItem folder, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst,
                                                  boolean isXdmMapping) throws Exception {
        if (folder != null) {
            FolderClientDto folderDto = new FolderClientDto();

            // Folder code list
            folderDto.setCodeList(XdsMapper.mapIHEClassificationsToDtos(folder.getCodeList(), getSchemeSet(SchemeSetDefinition.FolderCodes,
                    docValidator.getLanguage())));

            folderDto.setDescription(folder.getDescription());
            folderDto.setDocuments(mapDocumentsToDtos(folder.getDocuments(), docValidator, cst, isXdmMapping));
            folderDto.setHomeCommunityId(folder.getHomeCommunityID());
            folderDto.setName(folder.getName());
            folderDto.setPatientId(folder.getPatientID());
            folderDto.setSubmissionSet(mapSubSetToDto(folder.getSubmissionSet(), docValidator));
            folderDto.setUniqueId(folder.getUniqueID());
            folderDto.setUUID(folder.getUUID());
            folderDto.setLastUpdateTime(folder.getLastUpdateTime());
            folderDto.setFolderStatus(folder.getFolderStatus());
            folderDto.setLogicalId(folder.getLogicalID());
            folderDto.setVersion(folder.getVersion());
            folderDto.setAssociations(mapAssociationsToDtos(folder.getAssociationItems(), docValidator));
            // Recursion follows the previous-version chain until the item returns null.
            folderDto.setPreviousVersionFolder(mapFolderToDto(folder.getPreviousVersionFolder(), docValidator, cst, isXdmMapping));

            // The validator flags the finished DTO; createFolder is set afterwards, so a mapped
            // existing folder always ends with createFolder false, whatever the flagging did.
            docValidator.flagFolder(folderDto);
            folderDto.setCreateFolder(false);

            return folderDto;
        } else return null;
    }

    public static ArrayList<FolderClientDto> mapFoldersToDtos(List<FolderItem> folders, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst) throws Exception {
        // default: no XDM mapping
        return mapFoldersToDtos(folders, docValidator, cst, false);
    }

    /**
     * Returns null for a null list and an empty list for an empty one; null entries stay as null
     * entries in the result.
     */
    private static ArrayList<FolderClientDto> mapFoldersToDtos(List<FolderItem> folders, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst,
                                                               boolean isXdmMapping) throws Exception {
        if (folders != null) {
            ArrayList<FolderClientDto> dtos = new ArrayList<FolderClientDto>();

            for (FolderItem folder : folders) {
                dtos.add(mapFolderToDto(folder, docValidator, cst, isXdmMapping));
            }
            return dtos;
        } else return null;
    }

    // Map DocumentItem to DocumentClientDto
    public static DocumentClientDto mapDocumentToDto(DocumentItem doc, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst)
            throws Exception {
        // default: no XDM mapping
        return mapDocumentToDto(doc, docValidator, cst, false);
    }

    /**
     * Builds the full client DTO for one document and returns null for null input. Steps run in a
     * fixed order: community and facility origin flags, facility lookup, content bytes, plain
     * fields, custom slots, author, coded values, nested items, and finally validator hooks. The
     * author mapping reads the facility id and facility mapping name set in earlier steps, so
     * those steps must stay before it.
     */
    private static DocumentClientDto mapDocumentToDto(DocumentItem doc, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst,
                                                      boolean isXdmMapping) throws Exception {
        if (doc == null) return null;

        DocumentClientDto documentDto = new DocumentClientDto();
        // Flag documents whose home community id equals the own one (ignoring urn:oid: / urn:uuid: prefixes)
        if (doc.getHomeCommunityID() != null
                && docValidator.getHomeCommunityID() != null
                && doc.getHomeCommunityID().replace("urn:oid:", "").replace("urn:uuid:", "").equals(
                docValidator.getHomeCommunityID().replace("urn:oid:", "").replace("urn:uuid:", ""))) {
            documentDto.setIsCreatedAtMyCommunity(true);
        }

        // Determine facility id
        List<String> referenceIdList = doc.getReferenceIdList();

        // Example: urn:ts-noebis:sendingFacility = 1.2.40.0.58.5.1.1029^^^&#xfeff;&1.2.40.0.58.5&ISO^^&#xfeff;
        String sendingFacilityID = null;
        // If several reference ids contain the marker, the last one wins; the facility id is the
        // text before the first caret, so for the example above it is 1.2.40.0.58.5.1.1029.
        if (referenceIdList != null) {
            for (String referenceId : referenceIdList) {
                if (referenceId.contains("urn:ts-noebis:sendingFacility")) {
                    sendingFacilityID = referenceId.substring(0, referenceId.indexOf("^"));
                }
            }
        }
        if (sendingFacilityID != null && docValidator.getLoginOrganisationOID() != null
                && docValidator.getLoginOrganisationOID().equals(sendingFacilityID)) {
            // Created at my location. Means both IDs are the same
            documentDto.setIsCreatedAtMyFacility(true);
            documentDto.setIsCreatedAtMyGDA(true);
        } else if (sendingFacilityID != null && docValidator.getLoginOrganisationGDA() != null
                && sendingFacilityID.startsWith(docValidator.getLoginOrganisationGDA())) {
            documentDto.setIsCreatedAtMyFacility(false);
            documentDto.setIsCreatedAtMyGDA(true);
        } else {
            documentDto.setIsCreatedAtMyFacility(false);
            documentDto.setIsCreatedAtMyGDA(false);
        }

        // In case of createdAtMyFacility is not set, check over the author institutions
        if (documentDto.isCreatedAtMyFacility() == false) {
            String authorInstitution = null;
            List<AuthorMetadata> authorList = doc.getAuthor();
            if (authorList != null) {
                for (AuthorMetadata author : authorList) {
                    List<String> institutionList = author.getAuthorInstitution();
                    if (institutionList != null) {
                        for (String institution : institutionList) {
                            // Only the first institution with a non-empty result is used; later
                            // authors and institutions are skipped once authorInstitution has a
                            // value.
                            if (authorInstitution == null || authorInstitution.isEmpty()) {
                                // The part after the last caret is kept and its & and &ISO parts
                                // removed, so Clinic^^^^^^^^^&1.2.3&ISO yields 1.2.3. Without any
                                // caret, lastIndexOf gives -1 and the whole string is kept.
                                authorInstitution = institution.substring(institution.lastIndexOf("^") + 1, institution.length());
                                authorInstitution = authorInstitution.replace("&ISO", "").replace("&", "");
                                // The author institution becomes the facility id only when no
                                // sending facility was found, so the reference id takes
                                // precedence.
                                if (sendingFacilityID == null) {
                                    sendingFacilityID = authorInstitution;
                                }
                            }
                        }
                    }
                }
            }
            // Same rules as the first pass, but applied to the author institution.
            if (authorInstitution != null
                    && docValidator.getLoginOrganisationOID() != null
                    && docValidator.getLoginOrganisationOID().equals(authorInstitution)) {
                // Created at my location. Means both IDs are the same
                documentDto.setIsCreatedAtMyFacility(true);
                documentDto.setIsCreatedAtMyGDA(true);
            } else if (authorInstitution != null
                    && docValidator.getLoginOrganisationGDA() != null
                    && authorInstitution.startsWith(docValidator.getLoginOrganisationGDA())) {
                documentDto.setIsCreatedAtMyFacility(false);
                documentDto.setIsCreatedAtMyGDA(true);
            } else if (documentDto.isCreatedAtMyGDA() == false) {
                documentDto.setIsCreatedAtMyFacility(false);
                documentDto.setIsCreatedAtMyGDA(false);
            }
        }

        // send technical facility id to client
        documentDto.setFacilityID(sendingFacilityID);

        // Determine Facility-Name of Facility ID of the sending institution
        if (docValidator.getFacilityMapping() != null) {
            // Determine facility name
            Object o = null;
            if (sendingFacilityID != null) {
                // A direct lookup by facility id is tried first; if it finds nothing, the
                // mapping's children are scanned for one whose value equals the id, and the first
                // match is used.
                o = docValidator.getFacilityMapping().getCI(sendingFacilityID);
                if (o == null) {
                    // Check for other OID structure
                    List<CodeObject> childs_ = docValidator.getFacilityMapping().getChilds();
                    if (childs_ != null) {
                        for (CodeObject child : childs_) {
                            if (child != null && child.getValue() != null && child.getValue().equals(sendingFacilityID)) {
                                o = child;
                                break;
                            }
                        }
                    }
                }
            }

            // Display, local display and shortcut come from the matched code object, and the
            // facility mapping name comes from the attribute named by the validator, when one is
            // configured.
            if (o != null) {
                // set facility data
                documentDto.setFacilityName(((CodeObject) o).getDisplay());
                documentDto.setFacilityLocalName(((CodeObject) o).getAttrVal("localDisplay"));
                documentDto.setFacilityShortcut(((CodeObject) o).getAttrVal("shortcut"));

                // security identifier specified ?
                if (docValidator.getFacilityMappingAttribute() != null) {
                    documentDto.setFacilityMappingName(((CodeObject) o).getAttrVal(docValidator.getFacilityMappingAttribute()));
                }
                // try to get pacs Group attribute
                if (((CodeObject) o).getCI("cmove") != null) {
                    documentDto.setPacsGroup(((CodeObject) o).getCI("cmove").getAttrVal("pacsGroup"));
                }
            }
        }

        // Add stream
        if (doc.getDocumentResponse() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileSystemUtil.copyInOut(doc.getDocumentResponse().getDocumentStream(), out);
            documentDto.setBytes(out.toByteArray());
        }

        // Document fields
        documentDto.setPatientId(doc.getPatientID());
        documentDto.setDescription(doc.getDescription());
        documentDto.setName(doc.getName());
        documentDto.setUniqueId(doc.getUniqueID());

        // UUID and attributes
        documentDto.setUUID(doc.getUUID());
        documentDto.setHomeCommunityId(doc.getHomeCommunityID());
        // without a code system tool (XDM media) the community has no display name
        if (cst != null)
            documentDto.setHomeCommunityIdDisplay(cst.getDisplayForHomeCommunity(doc.getHomeCommunityID()));

        documentDto.setRepositoryUniqueId(doc.getRepositoryUniqueID());

        // For XDM mapping the URI, hash and size are not copied and stay at the DTO defaults.
        if (!isXdmMapping) {
            documentDto.setUri(doc.getURI());
            documentDto.setHash(doc.getHash());
            documentDto.setSize(doc.getSize());
        }
        documentDto.setDocStatus(doc.getDocumentStatus());

        // Slots apart from Classifications
        documentDto.setCreationTime(doc.getCreationTime());
        documentDto.setServiceStartTime(doc.getServiceStartTime());
        documentDto.setServiceStopTime(doc.getServiceStopTime());
        documentDto.setSourceRecordTargetId(doc.getSourceRecordTargetID());
        documentDto.setSourceRecordTargetInfo((ArrayList) doc.getSourceRecordTargetInfo());
        documentDto.setReferenceIdList((ArrayList<String>) doc.getReferenceIdList());

        // Custom Slots
        ArrayList<CustomSlotClientDto> customSlots = new ArrayList<CustomSlotClientDto>();
        if (doc.getCustomSlotMap() != null) {
            Iterator<String> it = doc.getCustomSlotMap().keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                ArrayList<String> aList = new ArrayList<String>((Collection) doc.getCustomSlotMap().get(key));
                CustomSlotClientDto customSlot = new CustomSlotClientDto();
                customSlot.setName(key);
                customSlot.setValue(aList);
                customSlots.add(customSlot);
            }
        }
        documentDto.setCustomSlotMap(customSlots);

        // Author
        documentDto.setAuthor(XdsMapper.mapAuthorMetadataToDto(doc.getAuthor(), documentDto.getFacilityID(), documentDto.getFacilityMappingName(),
                docValidator));

        // Classifications
        documentDto.setClassCode(XdsMapper.mapIHEClassificationToDto(doc.getClassCode(), getSchemeSet(SchemeSetDefinition.ClassCodes, docValidator.getLanguage())));
        documentDto.setConfidentialityCode(XdsMapper.mapIHEClassificationsToDtos(doc.getConfidentialityCode(), getSchemeSet(SchemeSetDefinition.ConfidentialityCode, docValidator.getLanguage())));
        documentDto.setEventCode(XdsMapper.mapIHEClassificationsToDtos(doc.getEventCode(), getSchemeSet(SchemeSetDefinition.EventCodes, docValidator.getLanguage())));
        documentDto.setFormatCode(XdsMapper.mapIHEClassificationToDto(doc.getFormatCode(), getSchemeSet(SchemeSetDefinition.FormatCodes, docValidator.getLanguage())));
        documentDto.setHealthcareFacilityCode(XdsMapper.mapIHEClassificationToDto(doc.getHealthcareFacilityCode(), getSchemeSet(SchemeSetDefinition.HealthcareFacilityTypeCode, docValidator.getLanguage())));
        documentDto.setPracticeSettingCode(XdsMapper.mapIHEClassificationToDto(doc.getPracticeSettingCode(), getSchemeSet(SchemeSetDefinition.PracticeSettingCode, docValidator.getLanguage())));
        documentDto.setTypeCode(XdsMapper.mapIHEClassificationToDto(doc.getTypeCode(), getSchemeSet(SchemeSetDefinition.TypeCodes, docValidator.getLanguage())));

        // Other Fields
        documentDto.setObjectType(doc.getObjectType());
        documentDto.setLogicalId(doc.getLogicalID());
        documentDto.setVersion(doc.getVersion());
        documentDto.setAvailability(doc.getDocumentAvailability());
        documentDto.setLanguageCode(doc.getLanguageCode());
        documentDto.setLegalAuthenticator(doc.getLegalAuthenticator());
        // Only the mime type string is copied; a missing mime type leaves the DTO field null.
        if (doc.getMimeType() != null) {
            documentDto.setMimeType(doc.getMimeType().getMimeType());
        }

        // SubmissionSet
        documentDto.setSubmissionSet(mapSubSetToDto(doc.getSubmissionSet(), docValidator));

        // Parent document and relationship
        documentDto.setParentDocumentId(doc.getParentDocumentID());
        documentDto.setParentDocumentRelationShip(doc.getParentDocumentRelationship());

        // Child documents
        documentDto.setChildDocuments(mapDocumentsToDtos(doc.getChildDocuments(), docValidator, cst, isXdmMapping));

        // Association Items
        documentDto.setAssociations(mapAssociationsToDtos(doc.getAssociationItems(), docValidator));

        // if document before was existing
        documentDto.setPreviousVersionDocument(mapDocumentToDto(doc.getPreviousVersionDocument(), docValidator, cst, isXdmMapping));

        // The loader URI is created before the document is flagged, and the handling type is
        // worked out last, because it reads the mime type and format code set above.
        if (docValidator != null) {
            docValidator.createLoaderUri(documentDto);
            docValidator.flagDoc(documentDto);

            _checkXdsDocHandling(documentDto, cst);
        }

        return documentDto;
    }

    public static ArrayList<DocumentClientDto> mapDocumentsToDtos(List<DocumentItem> docs, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst)
            throws Exception {
        // default: no XDM mapping
        return mapDocumentsToDtos(docs, docValidator, cst, false);
    }

    /**
     * Returns null for a null list and an empty list for an empty one; each entry goes through the
     * full document mapping.
     */
    private static ArrayList<DocumentClientDto> mapDocumentsToDtos(List<DocumentItem> docs, EhrXdsDocValidatorI docValidator, IEhrBaseCodeSystemTool cst,
                                                                   boolean isXdmMapping) throws Exception {
        if (docs != null) {
            ArrayList<DocumentClientDto> dtos = new ArrayList<DocumentClientDto>();

            for (DocumentItem document : docs) {
                dtos.add(mapDocumentToDto(document, docValidator, cst, isXdmMapping));
            }
            return dtos;
        } else return null;
    }

    /**
     * Copies submission set fields and resolves its content type code in the validator's language,
     * so docValidator must be non-null whenever subSet is. The author is mapped without facility
     * data or validator, unlike document authors.
     */
    public static SubmissionSetClientDto mapSubSetToDto(SubmissionSetItem subSet, EhrXdsDocValidatorI docValidator) throws Exception {
        if (subSet != null) {
            SubmissionSetClientDto sumissionSetDto = new SubmissionSetClientDto();

            // Fields
            sumissionSetDto.setPatientId(subSet.getPatientID());
            sumissionSetDto.setDescription(subSet.getDescription());
            sumissionSetDto.setName(subSet.getName());
            sumissionSetDto.setUniqueId(subSet.getUniqueID());

            // id and attributes
            sumissionSetDto.setUUID(subSet.getUUID());
            sumissionSetDto.setHomeCommunityId(subSet.getHomeCommunityID());
            sumissionSetDto.setSourceId(subSet.getSourceID());

            // slots
            sumissionSetDto.setSubmissionTime(subSet.getSubmissionTime());

            // other fields
            sumissionSetDto.setSingleSubmission(subSet.isSingleSubmission());
            sumissionSetDto.setAuthor(XdsMapper.mapAuthorMetadataToDto(subSet.getAuthor(), null, null, null));

            // Coded values
            sumissionSetDto.setContentTypeCode(XdsMapper.mapIHEClassificationToDto(subSet.getContentTypeCode(), getSchemeSet(SchemeSetDefinition.ContentTypeCodes, docValidator.getLanguage())));
            sumissionSetDto.setIntendedRecipient(XdsMapper.mapIntendedRecipientsToDtos(subSet.getIntendedRecipients()));

            sumissionSetDto.setLogicalId(subSet.getLogicalID());

            return sumissionSetDto;
        } else return null;
    }

    /**
     * Returns null for both a null and an empty list, so callers get null rather than an empty
     * list when a document or folder has no associations.
     */
    public static ArrayList<AssociationClientDto> mapAssociationsToDtos(List<AssociationItem> assocItems, EhrXdsDocValidatorI docValidator) throws Exception {
        if (assocItems != null && assocItems.size() != 0) {
            ArrayList<AssociationClientDto> associationList = new ArrayList<AssociationClientDto>();

            for (AssociationItem association : assocItems) {
                associationList.add(mapAssociationToDto(association, docValidator));
            }
            return associationList;
        } else return null;
    }

    /**
     * Copies the association's own fields and its submission set. A referenced association is
     * copied one level deep and with only its type, id, source, status and target; its submission
     * set and any further nested association are not copied.
     */
    public static AssociationClientDto mapAssociationToDto(AssociationItem assocItem, EhrXdsDocValidatorI docValidator) throws Exception {
        if (assocItem == null) return null;

        AssociationClientDto associationDto = new AssociationClientDto();

        associationDto.setAssociationType(assocItem.getAssociationType());
        associationDto.setId(assocItem.getId());
        associationDto.setSource(assocItem.getSource());
        associationDto.setStatus(assocItem.getAssociationStatus());
        associationDto.setTarget(assocItem.getTarget());

        associationDto.setSubmissionSet(mapSubSetToDto(assocItem.getSubmissionSet(), docValidator));

        if (assocItem.getAssociationItem() != null) {
            AssociationItem referencedAssociation = assocItem.getAssociationItem();
            AssociationClientDto referencedAssociationDto = new AssociationClientDto();

            // Fill in values of referenced association
            referencedAssociationDto.setAssociationType(referencedAssociation.getAssociationType());
            referencedAssociationDto.setId(referencedAssociation.getId());
            referencedAssociationDto.setSource(referencedAssociation.getSource());
            referencedAssociationDto.setStatus(referencedAssociation.getAssociationStatus());
            referencedAssociationDto.setTarget(referencedAssociation.getTarget());

            // Place in association DTO
            associationDto.setAssociation(referencedAssociationDto);
        }
        return associationDto;
    }

    /**
     * Create a document item from a client DTO
     *
     * @param dto DTO to map from
     * @return mapped DocumentItem
     * @throws Exception general
     */
    public static DocumentItem mapDtoToDocumentItem(DocumentClientDto dto) throws Exception {
        if (dto != null) {
            // Create DocumentItem with UUID
            DocumentItem docItem = new DocumentItem(dto.getUUID());

            // Set fields
            docItem.setPatientID(dto.getPatientId());
            docItem.setDescription(dto.getDescription());
            docItem.setName(dto.getName());
            docItem.setUniqueID(dto.getUniqueId());
            docItem.setUUID(dto.getUUID());
            docItem.setHomeCommunityID(dto.getHomeCommunityId());
            docItem.setRepositoryUniqueID(dto.getRepositoryUniqueId());
            docItem.setURI(dto.getUri());
            docItem.setHash(dto.getHash());
            docItem.setSize(dto.getSize());
            docItem.setDocumentStatus(dto.getDocStatus());

            // Slots
            docItem.setCreationTime(dto.getCreationTime());
            docItem.setServiceStartTime(dto.getServiceStartTime());
            docItem.setServiceStopTime(dto.getServiceStopTime());
            docItem.setSourceRecordTargetID(dto.getSourceRecordTargetId());
            docItem.setSourceRecordTargetInfo(dto.getSourceRecordTargetInfo());
            docItem.setReferenceIdList(dto.getReferenceIdList());

            // customSlotMap
            HashMap<String, List<String>> map = new HashMap<String, List<String>>();
            if (dto.getCustomSlotMap() != null) {
                for (CustomSlotClientDto customSlot : dto.getCustomSlotMap()) {
                    map.put(customSlot.getName(), customSlot.getValue());
                }
            }
            docItem.setCustomSlotMap(map);

            // classifications
            docItem.setAuthor(XdsMapper.mapDtoToAuthorMetadata(dto.getAuthor()));
            docItem.setClassCode(XdsMapper.mapDtoToIHEClassification(dto.getClassCode()));
            docItem.setConfidentialityCode(XdsMapper.mapDtosToIHEClassifications(dto.getConfidentialityCode()));
            docItem.setEventCode(XdsMapper.mapDtosToIHEClassifications(dto.getEventCode()));
            docItem.setFormatCode(XdsMapper.mapDtoToIHEClassification(dto.getFormatCode()));
            docItem.setHealthcareFacilityCode(XdsMapper.mapDtoToIHEClassification(dto.getHealthcareFacilityCode()));
            docItem.setPracticeSettingCode(XdsMapper.mapDtoToIHEClassification(dto.getPracticeSettingCode()));
            docItem.setTypeCode(XdsMapper.mapDtoToIHEClassification(dto.getTypeCode()));
            docItem.setLanguageCode(dto.getLanguageCode());
            docItem.setLegalAuthenticator(dto.getLegalAuthenticator());
            String m = dto.getMimeType();
            // A blank or missing mime type leaves the item's mime type unset; otherwise the same
            // string is used for both constructor arguments.
            if (m != null && m.trim().length() > 0) {
                MimeType mt = new MimeType(m, m);
                docItem.setMimeType(mt);
            }

            // association
            docItem.setSubmissionSet(mapDtoToSubSet(dto.getSubmissionSet()));
            docItem.setParentDocumentID(dto.getParentDocumentId());
            docItem.setParentDocumentRelationship(dto.getParentDocumentRelationShip());
            docItem.setAssociationItems(mapDtosToAssociations(dto.getAssociations()));
            docItem.setPreviousVersionDocument(mapDtoToDocumentItem(dto.getPreviousVersionDocument()));

            ArrayList<DocumentClientDto> childDtos = dto.getChildDocuments();
            // Each child DTO is mapped recursively and added one at a time through
            // addChildDocument.
            if (childDtos != null && childDtos.size() > 0) {
                Iterator<DocumentClientDto> it = childDtos.iterator();
                while (it.hasNext()) {
                    DocumentClientDto childDto = it.next();
                    docItem.addChildDocument(mapDtoToDocumentItem(childDto));
                }
            }
            docItem.setLogicalID(dto.getLogicalId());
            docItem.setVersion(dto.getVersion());

            return docItem;
        }
        return null;
    }

    /**
     * Returns null for a null or empty list; otherwise one item per DTO in the same order, with
     * null DTOs becoming null items.
     */
    public static ArrayList<DocumentItem> mapDtosToDocumentItems(ArrayList<DocumentClientDto> dtos) throws Exception {
        if (dtos != null && dtos.size() != 0) {
            ArrayList<DocumentItem> items = new ArrayList<DocumentItem>();

            for (int i = 0; i < dtos.size(); i++) {
                items.add(mapDtoToDocumentItem(dtos.get(i)));
            }
            return items;
        } else return null;
    }

    /**
     * Reverse mapping of a submission set; returns null for a null DTO. The single-submission flag
     * is read through its boolean accessor.
     */
    public static SubmissionSetItem mapDtoToSubSet(SubmissionSetClientDto dto) throws Exception {
        if (dto != null) {
            // Create SubSetItem with UUID
            SubmissionSetItem subSetItem = new SubmissionSetItem(dto.getUUID());

            // set fields
            subSetItem.setPatientID(dto.getPatientId());
            subSetItem.setDescription(dto.getDescription());
            subSetItem.setName(dto.getName());
            subSetItem.setUniqueID(dto.getUniqueId());
            subSetItem.setUUID(dto.getUUID());
            subSetItem.setHomeCommunityID(dto.getHomeCommunityId());
            subSetItem.setSourceID(dto.getSourceId());
            subSetItem.setSubmissionTime(dto.getSubmissionTime());
            subSetItem.setIsSingleSubmission(dto.isSingleSubmissionBooleanValue());

            // classifications
            subSetItem.setAuthor(XdsMapper.mapDtoToAuthorMetadata(dto.getAuthor()));
            subSetItem.setIntendedRecipients(XdsMapper.mapDtoToIntendedRecipient(dto.getIntendedRecipient()));
            subSetItem.setContentTypeCode(XdsMapper.mapDtoToIHEClassification(dto.getContentTypeCode()));

            subSetItem.setLogicalID(dto.getLogicalId());

            return subSetItem;
        }
        return null;
    }

    /**
     * Returns null for a null or empty list; otherwise one item per DTO in order.
     */
    public static ArrayList<SubmissionSetItem> mapDtosToSubmissionSets(ArrayList<SubmissionSetClientDto> dtos) throws Exception {
        if (dtos != null && dtos.size() != 0) {
            ArrayList<SubmissionSetItem> items = new ArrayList<SubmissionSetItem>();

            for (int i = 0; i < dtos.size(); i++) {
                items.add(mapDtoToSubSet(dtos.get(i)));
            }
            return items;
        } else return null;
    }

    /**
     * Reverse mapping of a folder, recursing along the previous-version chain until a null DTO
     * ends it. Unlike the forward mapping, folder documents are not copied back.
     */
    public static FolderItem mapDtoToFolder(FolderClientDto dto) throws Exception {
        FolderItem fi = null;
        if (dto != null) {
            // Create folderItem with UUID
            fi = new FolderItem(dto.getUUID());

            // Set items
            fi.setFolderStatus(dto.getFolderStatus());
            fi.setCodeList(XdsMapper.mapDtosToIHEClassifications(dto.getCodeList()));
            fi.setDescription(dto.getDescription());
            fi.setName(dto.getName());
            fi.setPatientID(dto.getPatientId());
            fi.setUniqueID(dto.getUniqueId());
            fi.setHomeCommunityID(dto.getHomeCommunityId());
            fi.setLastUpdateTime(dto.getLastUpdateTime());
            fi.setSubmissionSet(mapDtoToSubSet(dto.getSubmissionSet()));
            fi.setAssociationItems(mapDtosToAssociations(dto.getAssociations()));
            fi.setPreviousVersionFolder(mapDtoToFolder(dto.getPreviousVersionFolder()));
            fi.setLogicalID(dto.getLogicalId());
            fi.setVersion(dto.getVersion());
        }
        return fi;
    }

    /**
     * Returns null for a null or empty list; otherwise one item per DTO in order.
     */
    public static ArrayList<FolderItem> mapDtosToFolders(ArrayList<FolderClientDto> dtos) throws Exception {
        if (dtos != null && dtos.size() != 0) {
            ArrayList<FolderItem> items = new ArrayList<FolderItem>();

            for (int i = 0; i < dtos.size(); i++) {
                items.add(mapDtoToFolder(dtos.get(i)));
            }
            return items;
        } else return null;
    }

    /**
     * Returns null for a null or empty list; otherwise one item per DTO in order.
     */
    public static ArrayList<AssociationItem> mapDtosToAssociations(ArrayList<AssociationClientDto> dtos) throws Exception {
        if (dtos != null && dtos.size() != 0) {
            ArrayList<AssociationItem> items = new ArrayList<AssociationItem>();

            for (int i = 0; i < dtos.size(); i++) {
                items.add(mapDtoToAssociation(dtos.get(i)));
            }
            return items;
        } else return null;
    }

    /**
     * Unlike the forward mapping, the nested association is mapped recursively, so every level of
     * the chain is kept together with its submission set.
     */
    public static AssociationItem mapDtoToAssociation(AssociationClientDto dto) throws Exception {
        if (dto == null) return null;

        AssociationItem ai = new AssociationItem(dto.getStatus(), dto.getId(), dto.getSource(), dto.getTarget(), dto.getAssociationType());

        ai.setSubmissionSet(mapDtoToSubSet(dto.getSubmissionSet()));
        ai.setAssociationItem(mapDtoToAssociation(dto.getAssociation()));
        return ai;
    }

    /**
     * Never returns null: a null input list gives an empty result, while null entries become null
     * entries.
     */
    public static ArrayList<XdsQPartialError> mapPartialErrors(List<PartialError> parE) {
        ArrayList<XdsQPartialError> pE = new ArrayList<XdsQPartialError>();
        if (parE != null) {
            for (PartialError partialError : parE) {
                pE.add(mapPartialError(partialError));
            }
        }
        return pE;
    }

    /**
     * Copies code context, error code, location, severity and stack trace; returns null for null
     * input.
     */
    public static XdsQPartialError mapPartialError(PartialError parE) {
        if (parE != null) {
            XdsQPartialError pE = new XdsQPartialError();
            pE.setCodeContext(parE.getCodeContext());
            pE.setErrorCode(parE.getErrorCode());
            pE.setLocation(parE.getLocation());
            pE.setSeverity(parE.getSeverity());
            pE.setStacktrace(parE.getStacktrace());
            return pE;
        } else return null;
    }


    /**
     * Sets the DTO's handling type from its mime type and format code. Text/xml may be CDA,
     * application/dicom may be DICOM, and application/pkcs7 may be either; any other or missing
     * mime type leaves the type at 0. The format code's classification then picks the type:
     * application/pkcs7 with IS_DCM gives 2, while text/xml with IS_DCM stays 0 because DICOM is
     * not possible for that mime type.
     */
    private static void _checkXdsDocHandling(DocumentClientDto dto, IEhrBaseCodeSystemTool cst) throws Exception {
        String mimeType = null;
        if (dto.getMimeType() != null) {
            mimeType = dto.getMimeType().trim();
        }
        String formatCode = null;
        if (dto.getFormatCode() != null) {
            // Only the node representation of the format code is used as the lookup key.
            formatCode = dto.getFormatCode().getNodeRepresentation().trim();
        }

        // handling types: 0 = unknown, 1 = CDA, 2 = DICOM
        dto.setDocHandlingType(0);

        if (mimeType != null && mimeType.length() > 0) {
            boolean mayBeCDA = (mimeType.equalsIgnoreCase("text/xml"));
            boolean mayBeDCM = (mimeType.equalsIgnoreCase("application/dicom"));
            boolean isEncrypted = (mimeType.equalsIgnoreCase("application/pkcs7"));

            // encrypted content may be either CDA or DICOM
            if (isEncrypted) {
                mayBeCDA = true;
                mayBeDCM = true;
            }

            if (mayBeCDA || mayBeDCM) {
                String classification = null;

                try {
                    // The lookup does not use cst, so it also runs when cst is null.
                    // The FormatCodes scheme set is read without a language, and the format
                    // code's "classification" attribute decides the type.
                    classification = getSchemeSet(SchemeSetDefinition.FormatCodes, null).getCode(formatCode).getAttrVal("classification");
                } catch (Exception ex) {
                    // Any exception thrown by the lookup chain ends here. Format codes beginning
                    // with urn:elga or urn:hl7-at are then treated as CDA and the method returns
                    // early; any other format code makes the mapping fail.
                    ex.printStackTrace();
                    if (formatCode != null && (formatCode.startsWith("urn:elga") || formatCode.startsWith("urn:hl7-at"))) {
                        System.out.println("FormatCode starts with urn:elga || urn:hl7-at set Document handling to CDA");
                        dto.setDocHandlingType(1);
                        return;
                    } else {
                        throw new Exception("Questionable mimeType " + mimeType + ", no formatCode " + formatCode + " found in VS_FormatCodes please configure the 'Code' and a attribute 'classification' with value IS_DCM, IS_CDA or IS_OTHER!");
                    }
                }
                // A format code found without a classification attribute is a configuration error
                // and fails the mapping instead of leaving the type unknown.
                if (classification == null) {
                    throw new Exception("Questionable mimeType " + mimeType + ", please configure a attribute 'classification' with value IS_DCM, IS_CDA or IS_OTHER in VS_FormatCodes for formatCode " + formatCode + "!");
                }

                // DICOM is checked first, but because each branch also needs its own mime
                // possibility, only IS_DCM and IS_CDA change the type, and IS_OTHER leaves it at
                // 0.
                if (mayBeDCM && classification.equals("IS_DCM")) {
                    dto.setDocHandlingType(2);
                } else if (mayBeCDA && classification.equals("IS_CDA")) {
                    dto.setDocHandlingType(1);
                }
            }
        }
    }

    /***
     * Get the scheme set needed
     */
    private static SchemeSet getSchemeSet(SchemeSetDefinition schemeSet, String language) throws Exception {
        return ((SchemeSetSystem)new SchemeSetAccess(CodeSystemDef.XdsCodes, language).cs()).schemeSetNN(schemeSet);
    }
}
