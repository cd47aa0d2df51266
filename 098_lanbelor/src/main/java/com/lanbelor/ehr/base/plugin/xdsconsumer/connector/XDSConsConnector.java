/*
 * Runs XDS registry queries and document retrievals for an EHR consumer and turns the results into
 * client DTOs. The public query methods pick a query by the runtime type of the query-argument
 * object. A private helper then maps argument DTOs into code parameters, status arrays and date
 * ranges and calls the qualified query object. The PatientContent it returns is handed to
 * EhrXdsConsMapper with the caller's validator. The two load methods instead retrieve one document
 * or one DICOM set through the stored query and attach any partial errors the query object reports
 * after the call. Every method is static and the class has no fields, so all state lives in the
 * passed query object, arguments and log.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.connector;

import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.mapper.xds.XdsMapper;
import com.lanbelor.ehr.base.mapper.xds.interfaces.EhrXdsDocValidatorI;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsQueryImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDicom;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocHistory;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentReturnAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolder;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsFolderContent;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.XdsSQRetrieveResult;
import com.lanbelor.ehr.base.plugin.xdsconsumer.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.exception.SException;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xds.query.stored.parameter.PatientId;
import com.lanbelor.xds.query.stored.parameter.StoredQueryArgument;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is only a holder for static methods. Being abstract, it cannot be instantiated itself,
 * and callers use the class name directly.
 */
public abstract class XDSConsConnector {
    
    /**
     * queryXDS.
     * 
     * @param xdsQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param queryImpl
     * @param docValidator
     * @param t
     * @return PatientContentClientDto
     * @throws Exception 
     */
    public static PatientContentClientDto queryXDS(XdsQualifiedQuery xdsQ, 
            XdsAuditParameter ap, PatientId xdsPatId, 
            XdsQArgs qArgs, 
            XdsQueryImpl queryImpl, EhrXdsDocValidatorI docValidator, 
            STLSoap t) throws Exception {
        
        // get PatientContent for different queries
        PatientContent pc = null;
        // If no QueryArgs were given, use default GetAll (with all statuses!) 
        if (qArgs == null) {
            // A null argument object is not an error here. It selects the GetAll helper with null
            // arguments, which uses all statuses and all document object types but refuses the XCF
            // implementation.
            t.info("XDSConsConnector.queryXDS: No queryArgs found -> performing"
                    + " GetAll with default queryArgs ALL");
            pc = _performXdsQForGetAll(xdsQ, ap, xdsPatId, 
                    null, queryImpl, t);
        } else if (qArgs instanceof XdsQArgsGetAll) {
            // Branches are tested in order and the first matching instanceof wins, so an argument
            // class that passes several checks is handled by the earliest one. An argument
            // matching none leaves pc null, and that null goes on to the mapper.
            long start = System.currentTimeMillis();
            t.info("XDSConsConnector.queryXDS: performing GETALL");
            pc = _performXdsQForGetAll(xdsQ, ap, xdsPatId, 
                    (XdsQArgsGetAll)qArgs, queryImpl, t);
            // Durations are wall-clock milliseconds from currentTimeMillis; only GETALL, FIND_DOCS
            // and the final mapping are timed in this method.
            t.info("XDSConsConnector.queryXDS.GETALL time: "
                    + (System.currentTimeMillis() - start));
        } else if (qArgs instanceof XdsQArgsDocument) {
            long start = System.currentTimeMillis();
            t.info("XDSConsConnector.queryXDS: performing FIND_DOCS");
            // Document search gets the whole PatientId and the query implementation. This lets the
            // helper choose between object references, an XCF fetch, the return-all query, a
            // reference-id lookup and the default documents-and-associations query.
            pc = _performXdsQForDocuments(xdsQ, ap, xdsPatId, 
                    (XdsQArgsDocument)qArgs, queryImpl, t);
            t.info("XDSConsConnector.queryXDS.FIND_DOCS time: "
                    + (System.currentTimeMillis() - start));
        } else if (qArgs instanceof XdsQArgsFolder) {
            t.info("XDSConsConnector.queryXDS: performing FIND_FOLDERS");
            // The folder, folder-content, history and DICOM helpers take only the first value of
            // the PatientId argument, as a plain string, rather than the PatientId object.
            pc = _performXdsQForFolders(xdsQ, ap, xdsPatId.getArgumentValues()[0], 
                    (XdsQArgsFolder)qArgs, t);
        } else if (qArgs instanceof XdsQArgsFolderContent) {
            t.info("XDSConsConnector.queryXDS: performing FIND_FOLDER_CONTENT");
            // Folder content is addressed by the folder UUID or unique id held in the arguments.
            pc = _performXdsQForFolderContent(xdsQ, ap, 
                    xdsPatId.getArgumentValues()[0], 
                    (XdsQArgsFolderContent)qArgs, t);
        } else if (qArgs instanceof XdsQArgsDocHistory) {
            t.info("XDSConsConnector.queryXDS: performing FIND_DOC_HISTORY");
            // History is looked up by document UUID; the helper rejects a blank UUID.
            pc = _performXdsQForDocumentHistory(xdsQ, ap, 
                    xdsPatId.getArgumentValues()[0], 
                    (XdsQArgsDocHistory)qArgs, t);
        } else if (qArgs instanceof XdsQArgsDocumentByUid) {
            t.info("XDSConsConnector.queryXDS: performing FIND_DOC_BY_UID");
            // Lookups by UUID or unique id take no patient id. The home community is resolved
            // inside the helper, with a local fallback.
            pc = _performXdsQForDocumentByUid(xdsQ, ap, 
                    (XdsQArgsDocumentByUid)qArgs, queryImpl, t);
        } else if (qArgs instanceof XdsQArgsFolderByUid) {
            t.info("XDSConsConnector.queryXDS: performing FIND_FOLDER_BY_UID");
            pc = _performXdsQForFolderByUid(xdsQ, ap, 
                    (XdsQArgsFolderByUid)qArgs, queryImpl, t);
        } else if (qArgs instanceof XdsQArgsDicom) {
            t.info("XDSConsConnector.queryXDS: performing FIND_DICOM");
            // DICOM search returns a flat document list without folders.
            pc = _performXdsQForDicom(xdsQ, ap, 
                    xdsPatId.getArgumentValues()[0], 
                    (XdsQArgsDicom)qArgs, t);
        }

        // convert PatientContent to PatientContentClientDto
        long start = System.currentTimeMillis();
        // A fresh code-system tool is created for each call and given to the mapper together with
        // the caller's validator.
        PatientContentClientDto pcDto = 
                EhrXdsConsMapper.mapPatientContentToDto(pc, docValidator, 
                    new EhrBaseCodeSystemTool());
        t.info("XDSConsConnector.queryXDS.mapPatientContentToDto time: "
                + (System.currentTimeMillis() - start));
        
        return pcDto;
    }
    
    /**
     * Document query for a list of patient ids.
     * 
     * @param xdsQ
     * @param ap
     * @param xdsPatientIDs
     * @param qArgs
     * @param docValidator
     * @param t
     * @return
     * @throws Exception 
     */
    public static PatientContentClientDto queryXDS(XdsQualifiedQuery xdsQ, 
            XdsAuditParameter ap, List<String> xdsPatientIDs, 
            XdsQArgs qArgs, EhrXdsDocValidatorI docValidator, STLSoap t) 
            throws Exception {

        // get PatientContent for different queries
        PatientContent pc = null;
        // This list variant always runs the document search for several patient ids. qArgs is cast
        // to XdsQArgsDocument without a type check, so any other argument type raises
        // ClassCastException. A null passes the cast and is rejected by the helper with
        // NO_QUERY_ARGS_GIVEN.
        long start = System.currentTimeMillis();
        t.info("XDSConsConnector.queryXDS: performing FIND_DOCS");
        pc = _performXdsQForDocuments(xdsQ, ap, xdsPatientIDs, 
                (XdsQArgsDocument)qArgs, t);
        // Unlike the single-patient variant, the mapping step below is not timed.
        t.info("XDSConsConnector.queryXDS.FIND_DOCS time: "
                + (System.currentTimeMillis() - start));

        // convert PatientContent to PatientContentClientDto
        return EhrXdsConsMapper.mapPatientContentToDto(pc, docValidator, 
                new EhrBaseCodeSystemTool());
    }

    /**
     * Multi patient query.
     * 
     * @param xdsQ
     * @param auditParameter
     * @param queryArguments
     * @param queryImpl
     * @param docValidator
     * @param t
     * @return ArrayList&lt;PatientContentClientDto&gt;
     */
    public static ArrayList<PatientContentClientDto> multiPatientQuery(XdsQualifiedQuery xdsQ, 
            XdsAuditParameter auditParameter, XdsQArgsMPQ queryArguments, 
            XdsQueryImpl queryImpl, EhrXdsDocValidator docValidator, STLSoap t) 
            throws Exception {

        // The multi-patient query takes no patient id from the caller. The helper sends null as
        // the patient and filters by reference ids and codes. The returned list is mapped by the
        // plural mapper into one DTO per PatientContent.
        List<PatientContent> pcs = null;
        
        // get PatientContent
        pcs = _performXdsMPQ(xdsQ, auditParameter, queryArguments, queryImpl, t);
        
        // convert PatientContent to PatientContentClientDto
        return EhrXdsConsMapper.mapPatientContentsToDtos(pcs, docValidator, 
                new EhrBaseCodeSystemTool());
    }
    
    /**
     * Load from REP repository source.
     * 
     * @param xdsQ the {@link XdsStoredQuery}, in order to perform the loading
     * @param auditParameter the {@link XdsAuditParameter}
     * @param doc {@link DocumentClientDto}
     * @param log {@link STLSoap}
     * @return XdsSQRetrieveResult
     * @throws Exception
     */
    public static XdsSQRetrieveResult loadFromREP(XdsStoredQuery xdsQ, 
        XdsAuditParameter auditParameter, DocumentClientDto doc, STLSoap log) 
        throws Exception {
        
        // The client DTO is mapped back into a registry DocumentItem, because the retrieve call
        // takes the metadata object. Mapping happens before the timer starts, so the logged
        // duration covers only the retrieve.
        DocumentItem docItem = EhrXdsConsMapper.mapDtoToDocumentItem(doc);
        long start = System.currentTimeMillis();
        XdsSQRetrieveResult sqRetrResult = null;
        sqRetrResult = new XdsSQRetrieveResult();
        DocumentResponse docRsp = null;
        // Any exception from the retrieve propagates unchanged and no result object is returned.
        docRsp = xdsQ.retrieveDocument(docItem, auditParameter, log);
        sqRetrResult.setDocResponse(docRsp);
        // Partial errors are read from the query object after the retrieve, not from the response.
        // Mapped errors are attached only when the list is non-null and has at least one entry;
        // otherwise setPartErrors is not called.
        List<PartialError> partE = xdsQ.getPartialSuccessErrorList(); 
        if ((partE != null) && (partE.size() > 0)) {
            log.warn("XDSConsConnector.loadFromREP: found " + partE.size() 
                    + " PartialErrors from XCA ");
            sqRetrResult.setPartErrors(
                    EhrXdsConsMapper.mapPartialErrors(partE));
        }
        // The logged value is the elapsed milliseconds of the retrieve plus partial-error mapping.
        log.info("XDSConsConnector.loadFromREP: got DocumentResponse in " 
                + (System.currentTimeMillis() - start));
        
        return sqRetrResult;
    }

    /**
     * Load from XDSI source.
     * 
     * @param xdsQ the {@link XdsStoredQuery}, in order to perform the loading
     * @param auditParameter the {@link XdsAuditParameter}
     * @param dicomSet
     * @param log {@link STLSoap}
     * @return XdsSQRetrieveResult
     * @throws EhrException, SException
     */
    public static XdsSQRetrieveResult loadFromXdsiSource(XdsStoredQuery xdsQ, 
        XdsAuditParameter auditParameter, DicomSet dicomSet, STLSoap log) 
        throws EhrException, SException {
        
        // Imaging retrieval takes one DicomSet and wraps it in a one-element array for the batch
        // retrieve call. Only the first response is kept.
        long start = System.currentTimeMillis();
        XdsSQRetrieveResult sqRetrResult = new XdsSQRetrieveResult();
        DocumentResponse docRsp = null;
        List<DocumentResponse> response = 
                xdsQ.retrieveImagingDocument(new DicomSet[]{dicomSet}, auditParameter, log);
        // A null or empty response list leaves docRsp null, so the result carries a null document
        // response instead of an exception. Responses after index 0 are not used.
        if ((response != null) && (response.size() != 0)) 
            docRsp = response.get(0);
        sqRetrResult.setDocResponse(docRsp);
        
        // Partial errors are handled as in the repository load: they are mapped and attached only
        // when at least one entry exists.
        List<PartialError> partE = xdsQ.getPartialSuccessErrorList(); 
        if ((partE != null) && (partE.size() > 0)) {
            log.warn("XDSConsConnector.loadFromREP: found " + partE.size() 
                    + " PartialErrors from XCA ");
            sqRetrResult.setPartErrors(
                    EhrXdsConsMapper.mapPartialErrors(partE));
        }
        log.info("XDSConsConnector.loadFromREP: got DocumentResponse in " 
                + (System.currentTimeMillis() - start));
        
        return sqRetrResult;
    }
    
    /**
     * _performXdsQForFolderByUid.
     * 
     * @param qualQ
     * @param ap
     * @param qArgs
     * @param queryImpl
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForFolderByUid(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, 
            XdsQArgsFolderByUid qArgs, XdsQueryImpl queryImpl, STLSoap t) 
            throws Exception {
        
        // if queryArgs not given => throw Exception
        if (qArgs == null) 
            throw new EhrException(EhrExceptionCode.XDSCONS, 
                    "NO_QUERY_ARGS_GIVEN");
        
        // Home community resolution checks length, not trimmed length. For example, null or ""
        // gives the local id from EhrBaseCodeSystemTool, while " " (length 1) is sent as given.
        String homeCommunityID = null;
        if ((qArgs.getHomeCommunityID() == null) 
                || (qArgs.getHomeCommunityID().length() == 0))
            homeCommunityID = EhrBaseCodeSystemTool.getLocalHomeCommunityId();
        else
            homeCommunityID = qArgs.getHomeCommunityID();

        List<FolderItem> folders = null;
        // UUIDs take precedence. When both lists are set, unique ids are ignored. When both are
        // null, no registry call is made and the content holds a null folder list.
        if (qArgs.getUuids() != null) {
            folders = qualQ.getFolders(ap, qArgs.getUuids(), null, 
                    homeCommunityID);
        } else if (qArgs.getUniqueIds() != null) {
            folders = qualQ.getFolders(ap, null, qArgs.getUniqueIds(), 
                    homeCommunityID);
        }
        
        // The content carries folders only; no patient id or documents are set on it.
        PatientContent pc = new PatientContent();
        pc.setFolders(folders);

        return pc;
    }    

    /**
     * _performXdsQForFolders.
     * 
     * @param qualQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForFolders(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, 
            String xdsPatId, XdsQArgsFolder qArgs, STLSoap t) throws Exception {
        
        // 1. map dto list to CodeQueryParameter
        CodeQueryParameter codeList = 
                XdsMapper.mapDtosToCodeQueryParameter(qArgs.getCodeList(), 
                        qArgs.getCodeParameterCombination().name());

        // The folder search is followed by one content query per folder, so N folders cost N + 1
        // registry calls. A missing folder status defaults to Identifier.Status_All.
        String[] folderStatus = (qArgs.getFolderStatus() != null) ?
                qArgs.getFolderStatus() : Identifier.Status_All;
        
        // The update-time range is always built, even when both bounds are null. The document
        // search instead passes null when no bound is set.
        DateTimeRange lastUpdateTimeRange = 
                new DateTimeRange(qArgs.getLastUpdateTimeFrom(), 
                        qArgs.getLastUpdateTimeTo());

        String metadataLevel = qArgs.getMetadataLevel();
        // Association status and metadata level are reused for every per-folder content call
        // below. Both filters therefore apply to the folder search and to the documents pulled
        // into each folder.
        String[] assocStatus = qArgs.getAssocStatus();
        
        // 2.make XDS query
        PatientContent pc = qualQ.getFolders(ap, xdsPatId, lastUpdateTimeRange, codeList, 
                folderStatus, assocStatus, metadataLevel);

        // 3. each folder with its documents (GetFolderAndContents), which the folder lists show
        for (FolderItem fi : pc.getFolders())
            for (DocumentItem di : qualQ.getFolderContents(ap, fi.getUUID(), null, null, null, assocStatus, null, metadataLevel, fi.getHomeCommunityID()).getDocuments())
                fi.addDocument(di);
        // Each returned folder now also holds the documents found by querying its own UUID in its
        // own home community. The code list and update-time range limit only the folder search,
        // not those content calls.
        return pc;
    }
    
    /**
     * _performXdsQForFolderContent.
     * 
     * @param qualQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForFolderContent(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, 
            String xdsPatId, XdsQArgsFolderContent qArgs, STLSoap t) 
            throws Exception {
        
        // Format and confidentiality codes share the single combination setting of the arguments.
        // The folder UUID, unique id and home community id go to the registry as given, with no
        // local fallback here.
        CodeQueryParameter documentFormatCode = 
                XdsMapper.mapDtosToCodeQueryParameter(
                qArgs.getDocumentFormatCode(), 
                        qArgs.getCodeParameterCombination().name());

        CodeQueryParameter documentConfidentialityCode  =
                XdsMapper.mapDtosToCodeQueryParameter(
                        qArgs.getDocumentConfidentialityCode(), 
                        qArgs.getCodeParameterCombination().name());

        // 1. make XDS query
        FolderContent fc = qualQ.getFolderContents(ap, qArgs.getFolderUUID(), 
                qArgs.getFolderUniqueID(), documentFormatCode, 
                documentConfidentialityCode, qArgs.getAssociationStatus(), 
                null, null, qArgs.getHomeCommunityID());
        
        // 2. convert
        FolderItem fi = fc.getFolder();
        // The query yields one folder, so the content holds a one-element folder list. Its patient
        // id is taken from that folder, not from the caller's id.
        PatientContent pc = new PatientContent();
        pc.setPatientID(fi.getPatientID());
        List<FolderItem> fis = new java.util.ArrayList<FolderItem>();
        fis.add(fi);
        pc.setFolders(fis);
        
        // The returned content has no top-level document list; documents, if any, sit inside the
        // folder.
        return pc;
    }      

    /**
     * _performXdsQForDocumentHistory.
     * 
     * @param qualQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForDocumentHistory(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, String xdsPatId, 
            XdsQArgsDocHistory qArgs, STLSoap t) throws Exception {
        
        // throw Exception if no queryArgs are given or
        // mandatory arguments are missing
        if (qArgs == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");
        // The UUID is trimmed only for this check. "   " fails with MISSING_QUERY_ARG_UUID, while
        // " abc " passes and is sent untrimmed.
        if ((qArgs.getUUID() == null) || (qArgs.getUUID().trim().length() == 0))
            throw new EhrException(EhrExceptionCode.XDSCONS, "MISSING_QUERY_ARG_UUID");

        String uuid = qArgs.getUUID();
        // Unlike the by-uid lookups, the home community id is passed through unchanged, with no
        // local fallback.
        String homComId = qArgs.getHomeCommunityID();
        String metadataLevel = qArgs.getMetadataLevel();
        // The registry call returns a PatientContent directly, so no wrapping is needed.
        String[] availability = qArgs.getAvailability();
        
        // get PatientContent of DocHistory
        return qualQ.getDocumentHistory(ap, uuid, availability, metadataLevel, 
                homComId);
    }    

    /**
     * _performXdsQForDocumentByUid.
     * 
     * @param qualQ
     * @param ap
     * @param qArgs
     * @param queryImpl
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForDocumentByUid(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, 
            XdsQArgsDocumentByUid qArgs, XdsQueryImpl queryImpl, STLSoap t) 
            throws Exception {
        
        PatientContent pc = null;

        // if queryArgs not given => throw Exception
        if (qArgs == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");
        
        String homeCommunityID = null;
        // The fallback is the same as in the folder lookup: a null or empty home community id uses
        // the local one, and a non-empty value is used even if it is only whitespace.
        if ((qArgs.getHomeCommunityID() == null) || 
                (qArgs.getHomeCommunityID().length() == 0)) {
            
            homeCommunityID = EhrBaseCodeSystemTool.getLocalHomeCommunityId();
        } else {
            homeCommunityID = qArgs.getHomeCommunityID();
        }
        
        List<DocumentItem> docArray = null;
        // Both the UUID and unique-id lists are sent together. The folder lookup, by contrast,
        // sends only one of them.
        docArray = qualQ.getDocuments(ap, qArgs.getUuids(), qArgs.getUniqueIds(), 
                homeCommunityID);
        
        // The result carries documents only, with no patient id or folders.
        pc = new PatientContent();
        pc.setDocuments(docArray);
                
        return pc;
    }    

    /**
     * _performXdsQForDicom.
     * 
     * @param qualQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForDicom(XdsQualifiedQuery qualQ, 
            XdsAuditParameter ap, String xdsPatId, XdsQArgsDicom qArgs, 
            STLSoap t) throws Exception {
        // if queryArgs not given => throw Exception
        if (qArgs == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");

        CodeQueryParameter eventCodes = null;
        // Event codes are the only code filter in the DICOM search. Study instance UID, accession
        // number, referring physician and study id go straight to the registry call.
        eventCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getEventCodes(), 
                        qArgs.getCodeParameterCombination().name());
        
        // A null document status defaults to Identifier.Status_All. Availability, metadata level
        // and object type are passed through as they come.
        String[] docStatus = (qArgs.getDocumentStatus() != null) ?
                qArgs.getDocumentStatus() : Identifier.Status_All;
        String metadataLevel = qArgs.getMetadataLevel();
        String[] availability = qArgs.getAvailability();
        String[] objectType = qArgs.getDocumentObjectType();
                
        // 1. make XDS query
        List<DocumentItem> docArray = 
            qualQ.getDicomDocumentsForPatient(ap, xdsPatId, eventCodes, 
                    qArgs.getStudyInstanceUID(), qArgs.getAccessionNumber(), 
                    qArgs.getReferringPhysician(), qArgs.getStudyId(), 
                    docStatus, availability, metadataLevel, objectType);
        
        // 2. make PatientContent
        PatientContent pc = new PatientContent();
        // The document list is stored exactly as returned by the registry call.
        pc.setDocuments(docArray);
                
        return pc;
    }

    /**
     * _performXdsQForDocuments.
     * 
     * @param qualQ
     * @param auditParameter
     * @param patientID
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForDocuments(
            XdsQualifiedQuery qualQ, XdsAuditParameter auditParameter, 
            PatientId patientID, XdsQArgsDocument qArgs, 
            XdsQueryImpl queryImpl, STLSoap t) throws Exception {
                
        // if queryArgs not given => throw Exception
        if (qArgs == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, 
                    "NO_QUERY_ARGS_GIVEN");

        // 1. map dto lists to CodeQueryParameter

        // --> doc codes
        CodeQueryParameter classCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(qArgs.getClassCodes(), 
                        qArgs.getCodeParameterCombination().name());
        // Every code list uses the same combination setting from the arguments, read again for
        // each list, so all seven filters combine the same way.
        CodeQueryParameter typeCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(qArgs.getTypeCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter practiceSettingCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(
                        qArgs.getPracticeSettingCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter healthcareFacilityTypeCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(
                        qArgs.getHealthcareFacilityTypeCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter eventCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(qArgs.getEventCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter confidentialityCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(
                        qArgs.getConfidentialityCodes(), 
                        qArgs.getCodeParameterCombination().name());
        // Format codes are mapped here for every branch, but the object-reference and XCF calls
        // use them, and so do the others.
        CodeQueryParameter formatCodes = 
                XdsMapper.mapDtosToCodeQueryParameter(qArgs.getFormatCodes(), 
                        qArgs.getCodeParameterCombination().name());

        // --> doc query arguments
        // --- doc statuses ---
        String[] docStatus = (qArgs.getDocumentStatus() != null) ?
                qArgs.getDocumentStatus() : Identifier.Status_All;

        // Author persons pass through unmapped.
        String[] authorPersons = qArgs.getAuthorPersons();
        
        // --- date time ranges ---
        DateTimeRange creationDateTimeRange = null;
        // A range object is built only when at least one bound is set; with both bounds null the
        // registry call receives null for that range. For example, creation-from set and
        // creation-to null gives DateTimeRange(from, null).
        DateTimeRange serviceStartDateTimeRange = null;
        DateTimeRange serviceStopDateTimeRange = null;
        // if time range was set => make DateTimeRange object out of it
        if ((qArgs.getCreationDateFrom() != null) || 
                (qArgs.getCreationDateTo() != null)) {
            creationDateTimeRange = 
                    new DateTimeRange(qArgs.getCreationDateFrom(), 
                            qArgs.getCreationDateTo());
        }
        // The service start and stop ranges follow the same rule independently, so one may be null
        // while the other is set.
        if ((qArgs.getServiceStartDateFrom() != null) || 
                (qArgs.getServiceStartDateTo() != null)) {
            serviceStartDateTimeRange = 
                    new DateTimeRange(qArgs.getServiceStartDateFrom(), 
                            qArgs.getServiceStartDateTo());
        }
        if ((qArgs.getServiceStopDateFrom() != null) || 
                (qArgs.getServiceStopDateTo() != null)) {
            serviceStopDateTimeRange = 
                    new DateTimeRange(qArgs.getServiceStopDateFrom(), 
                            qArgs.getServiceStopDateTo());
        }
                
        // Object type, metadata level and availability are read here but reach only the
        // return-all, reference-id and default calls.
        String[] objectType = qArgs.getDocumentObjectType();
        String metadataLevel = qArgs.getMetadataLevel();
        String[] availability = qArgs.getAvailability();

        // The endpoint is read before branching. Only the XCF branch uses it, to check its type
        // and to get the initiating gateway home community id.
        SoapEndpoint endpoint = qualQ.getSoapEndpoint();
                
        // 2. make PatientContent
        PatientContent patContent = null;
        // object references only
        if (qArgs.isObjectRef()) {
            // Object-reference mode is checked before the implementation choice and returns at
            // once, so it wins even when queryImpl is XCF. This call receives no availability,
            // metadata level or object type filter.
            List<DocumentItem> di = qualQ.getDocumentUUIDsForPatient(
                auditParameter, patientID, classCodes, typeCodes, 
                practiceSettingCodes, creationDateTimeRange, 
                serviceStartDateTimeRange, serviceStopDateTimeRange, 
                healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, 
                authorPersons, formatCodes, docStatus);
            
            patContent = new PatientContent();
            patContent.setDocuments(di);
            
            // The early return skips every branch below.
            return patContent;
        }
        // The remaining branches are exclusive and tried in order: XCF first, then a return-all
        // argument type, then a non-empty reference-id list, then the default relation query.
        if (queryImpl == XdsQueryImpl.XCF) {
                    
            t.info("XDSConsConnector._performXCF-fetchDocuments");
                    
            // The XCF fetch needs the gateway home community id, which only an XcaEndpoint
            // provides here. Any other endpoint type fails with a plain Exception before the fetch
            // is attempted.
            if (!(endpoint instanceof XcaEndpoint)) {
                throw new Exception("queryImpl == XCF but need XcaEndpoint to " +
                                "perform fetchDocument transaction");
            }
            
            // Only the first patient id value is sent, and availability, metadata level and object
            // type are not part of this call.
            patContent = qualQ.fetchDocumentsForPatient(auditParameter, 
                                patientID.getArgumentValues()[0], classCodes, typeCodes, 
                                practiceSettingCodes, creationDateTimeRange, 
                                serviceStartDateTimeRange, serviceStopDateTimeRange, 
                                healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, 
                                authorPersons, formatCodes, docStatus, 
                                ((XcaEndpoint)endpoint).getInitGwtHomeCommunityId());           

        } else if ((qArgs instanceof XdsQArgsDocumentReturnAll)) {
            
            t.info("XDSConsConnector._performXdsQForDocuments: using " +
                    "'getDocuments' which returns docs and their subSet, " +
                    "folders and assocs.");
                    
            // Return-all arguments add a folder code list, mapped with the shared combination, and
            // an include-history flag. Both are read through a cast that this instanceof check
            // guards.
            CodeQueryParameter folderCodes = 
                    XdsMapper.mapDtosToCodeQueryParameter(
                            ((XdsQArgsDocumentReturnAll)qArgs).getFolderCodeList(), 
                                    qArgs.getCodeParameterCombination().name());
            
            // The whole PatientId and every filter are passed, including folder codes and the
            // history flag taken from the return-all arguments.
            patContent = qualQ.getDocuments(auditParameter, patientID, 
                    classCodes, typeCodes, practiceSettingCodes, 
                    creationDateTimeRange, serviceStartDateTimeRange, 
                    serviceStopDateTimeRange, healthcareFacilityTypeCodes, 
                    eventCodes, confidentialityCodes, authorPersons, formatCodes, 
                    folderCodes, true, docStatus, availability, metadataLevel, objectType, 
                            ((XdsQArgsDocumentReturnAll)qArgs).isIncludeHistory());
            
        } else if ((qArgs.getReferenceIdList() != null) && 
                !qArgs.getReferenceIdList().isEmpty()) {
                    
            // This branch is reached only with a non-null, non-empty reference-id list. An empty
            // list falls through to the default query.
            t.info("XDSConsConnector._performXdsQForDocuments: using " +
                    "'findDocumentsByReferenceId' which returns only docs.");
                            
            // --> doc by reference ids
            StoredQueryArgument referenceIdList = 
                    new StoredQueryArgument(null, qArgs.getReferenceIdList().toArray(new String[0]), 
                            qArgs.getCodeParameterCombination().name());
                    
            // The reference ids become a StoredQueryArgument carrying the shared combination name.
            // Only the first patient id value is sent, alongside the same code, range and status
            // filters as the other branches.
            List<DocumentItem> di = 
                    qualQ.findDocumentsByReferenceId(auditParameter, 
                            patientID.getArgumentValues()[0], 
                            referenceIdList, classCodes, typeCodes, 
                            practiceSettingCodes, creationDateTimeRange, 
                            serviceStartDateTimeRange, serviceStopDateTimeRange, 
                            healthcareFacilityTypeCodes, eventCodes, 
                            confidentialityCodes, authorPersons, formatCodes, 
                            docStatus, availability, metadataLevel, 
                            objectType);
                    
            patContent = new PatientContent();
            patContent.setDocuments(di);
            
        } else {
            t.info("XDSConsConnector._performXdsQForDocuments: using " +
                            "'getDocumentsAndRelationForPatient' which returns " +
                            "only docs and their assocs.");
            
            // On the default path the PatientId is passed whole, with all filters including
            // availability, metadata level and object type, but without folder codes.
            patContent = 
                    qualQ.getDocumentsAndRelationForPatient(auditParameter, 
                        patientID, classCodes, typeCodes, practiceSettingCodes, 
                        creationDateTimeRange, serviceStartDateTimeRange, 
                        serviceStopDateTimeRange, healthcareFacilityTypeCodes, 
                        eventCodes, confidentialityCodes, authorPersons, 
                        formatCodes, 
                        docStatus, availability, metadataLevel, objectType);
        }
                
        // patContent is assigned on every branch that does not throw.
        return patContent;        
    }
    
    /**
     * _performXdsQForDocuments.
     * 
     * @param qualQ
     * @param auditParameter
     * @param patientIDs
     * @param qArgs
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForDocuments(
            XdsQualifiedQuery qualQ, XdsAuditParameter auditParameter, 
            List<String> patientIDs, XdsQArgsDocument qArgs, STLSoap t) 
            throws Exception {
                
        // if queryArgs not given => throw Exception
        if (qArgs == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");

        // 1. map dto lists to CodeQueryParameter

        // --> doc codes
        CodeQueryParameter classCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getClassCodes(), 
                        qArgs.getCodeParameterCombination().name());
        // The code, status and range mapping matches the single-patient variant, but this variant
        // accepts a list of plain patient id strings.
        CodeQueryParameter typeCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getTypeCodes(), 
                qArgs.getCodeParameterCombination().name());
        CodeQueryParameter practiceSettingCodes = XdsMapper.mapDtosToCodeQueryParameter(
                qArgs.getPracticeSettingCodes(), qArgs.getCodeParameterCombination().name());
        CodeQueryParameter healthcareFacilityTypeCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(
                qArgs.getHealthcareFacilityTypeCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter eventCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getEventCodes(), 
                qArgs.getCodeParameterCombination().name());
        CodeQueryParameter confidentialityCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(
                qArgs.getConfidentialityCodes(), 
                        qArgs.getCodeParameterCombination().name());
        CodeQueryParameter formatCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getFormatCodes(), 
                qArgs.getCodeParameterCombination().name());

        // --> doc query arguments
        // --- doc statuses ---
        String[] docStatus = (qArgs.getDocumentStatus() != null) ?
                qArgs.getDocumentStatus() : Identifier.Status_All;

        String[] authorPersons = qArgs.getAuthorPersons();
        
        // --- date time ranges ---
        DateTimeRange creationDateTimeRange = null;
        DateTimeRange serviceStartDateTimeRange = null;
        DateTimeRange serviceStopDateTimeRange = null;
        // if time range was set => make DateTimeRange object out of it
        if ((qArgs.getCreationDateFrom() != null) || 
                (qArgs.getCreationDateTo() != null)) {
            // As in the single-patient variant, a range is built only when at least one of its
            // bounds is set.
            creationDateTimeRange = new DateTimeRange(qArgs.getCreationDateFrom(), 
                    qArgs.getCreationDateTo());
        }
        if ((qArgs.getServiceStartDateFrom() != null) || 
                (qArgs.getServiceStartDateTo() != null)) {
            // The service start and stop ranges are checked independently of each other and of the
            // creation range.
            serviceStartDateTimeRange = new DateTimeRange(qArgs.getServiceStartDateFrom(),
                    qArgs.getServiceStartDateTo());
        }
        if ((qArgs.getServiceStopDateFrom() != null) || 
                (qArgs.getServiceStopDateTo() != null)) {
            serviceStopDateTimeRange = new DateTimeRange(qArgs.getServiceStopDateFrom(),
                    qArgs.getServiceStopDateTo());
        }
                
        String[] objectType = qArgs.getDocumentObjectType();
        String metadataLevel = qArgs.getMetadataLevel();
        String[] availability = qArgs.getAvailability();

        SoapEndpoint endpoint = qualQ.getSoapEndpoint();
                
        // 2. make XDS query: getDocumentUUIDsForPatient
        List<DocumentItem> di = qualQ.getDocumentUUIDsForPatient(auditParameter, 
                patientIDs, classCodes, typeCodes, practiceSettingCodes, 
                creationDateTimeRange, serviceStartDateTimeRange, 
                serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, 
                confidentialityCodes, authorPersons, formatCodes, docStatus);
        
        // This variant always answers with object references from getDocumentUUIDsForPatient,
        // whatever isObjectRef reports. Availability, metadata level and object type are not part
        // of that call.
        PatientContent patContent = new PatientContent();
        patContent.setDocuments(di);
                
        return patContent;        
    }

    /**
     * _performXdsMPQ.
     * 
     * @param qualQ
     * @param auditParameter
     * @param queryArguments
     * @param queryImpl
     * @param t
     * @return List<PatientContent>
     * @throws Exception 
     */
    private static List<PatientContent> _performXdsMPQ(
            XdsQualifiedQuery qualQ, 
            XdsAuditParameter auditParameter, XdsQArgsMPQ queryArguments, 
            XdsQueryImpl queryImpl, STLSoap t) throws Exception {
                
        // if queryArgs not given => throw Exception
        if (queryArguments == null)
            throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGS_GIVEN");

        // 1. map dto lists to CodeQueryParameter
        // --> doc codes
        CodeQueryParameter classCodes = XdsMapper.mapDtosToCodeQueryParameter(
            queryArguments.getClassCodes(), 
                    queryArguments.getClassCodeParameterCombination().name());
        // Class, type and event codes each use their own combination setting. Practice setting,
        // facility type, confidentiality and format codes share the general one, so changing one
        // combination getter affects only its own lists.
        CodeQueryParameter typeCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(queryArguments.getTypeCodes(), 
                    queryArguments.getTypeCodeParameterCombination().name());
        CodeQueryParameter practiceSettingCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(
                queryArguments.getPracticeSettingCodes(), 
                    queryArguments.getCodeParameterCombination().name());
        CodeQueryParameter healthcareFacilityTypeCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(
                queryArguments.getHealthcareFacilityTypeCodes(), 
                    queryArguments.getCodeParameterCombination().name());
        // Event codes read getEventCodeParameterCombination, not the general setting.
        CodeQueryParameter eventCodes = XdsMapper.mapDtosToCodeQueryParameter(
                queryArguments.getEventCodes(), 
                queryArguments.getEventCodeParameterCombination().name());
        CodeQueryParameter confidentialityCodes = 
            XdsMapper.mapDtosToCodeQueryParameter(
                queryArguments.getConfidentialityCodes(), 
                    queryArguments.getCodeParameterCombination().name());
        CodeQueryParameter formatCodes = XdsMapper.mapDtosToCodeQueryParameter(
            queryArguments.getFormatCodes(), 
                queryArguments.getCodeParameterCombination().name());

        // --> doc query arguments
        // --- doc statuses ---
        String[] status = (queryArguments.getDocumentStatus() != null) ?
                queryArguments.getDocumentStatus() : Identifier.Status_All;
                
        // Author persons pass through unmapped, and a null document status defaults to
        // Identifier.Status_All as above.
        String[] authorPersons = queryArguments.getAuthorPersons();
        
        // --- date time ranges ---
        DateTimeRange creationDateTimeRange = 
            new DateTimeRange(queryArguments.getCreationDateFrom(), 
                                queryArguments.getCreationDateTo());
        // All three ranges are built unconditionally here, even when both bounds are null, unlike
        // the document searches.
        DateTimeRange serviceStartDateTimeRange = 
            new DateTimeRange(queryArguments.getServiceStartDateFrom(), 
                    queryArguments.getServiceStartDateTo());
        DateTimeRange serviceStopDateTimeRange = 
            new DateTimeRange(queryArguments.getServiceStopDateFrom(), 
                    queryArguments.getServiceStopDateTo());

        // --- ObjectType, metadataLevel, availability ---
        String[] objectType = queryArguments.getDocumentObjectType();
        // Metadata level and availability are passed through unchanged, including null.
        String metadataLevel = queryArguments.getMetadataLevel();
        String[] availability = queryArguments.getAvailability();

        // --- referenceIdList ---
        StoredQueryArgument referenceIdList = null;
        // The reference-id argument is null only when the list is null. An empty list still
        // becomes an argument with an empty array and the reference-id combination name.
        if (queryArguments.getReferenceIdList() != null) {
            // The patient parameter of the registry call below is null, so the patient scope comes
            // only from the reference ids and filters. The call returns one PatientContent per
            // patient it finds.
            referenceIdList = new StoredQueryArgument(null, 
                    queryArguments.getReferenceIdList().toArray(new String[0]), 
                            queryArguments.getReferenceIdListParameterCombination().name());
        }
                
        // 2. make XDS multi patient query
        return qualQ.getMultiplePatientDocuments(auditParameter, null, 
                referenceIdList, classCodes, typeCodes, practiceSettingCodes, 
                creationDateTimeRange, serviceStartDateTimeRange, 
                serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, 
                confidentialityCodes, authorPersons, formatCodes, status, 
                        availability, metadataLevel, objectType);
    }
    
    /**
     * _performXdsQForGetAll.
     * 
     * @param qualQ
     * @param ap
     * @param xdsPatId
     * @param qArgs
     * @param queryImpl
     * @param t
     * @return PatientContent
     * @throws Exception 
     */
    private static PatientContent _performXdsQForGetAll(
            XdsQualifiedQuery qualQ, XdsAuditParameter ap, 
            PatientId xdsPatId, XdsQArgsGetAll qArgs, 
            XdsQueryImpl queryImpl, STLSoap t) throws Exception {

        // These defaults are used when no arguments arrive: all statuses for documents, submission
        // sets and folders, all document object types, and no format, confidentiality,
        // metadata-level or availability filter.
        String[] docStatus = Identifier.Status_All;
        String[] subSetStatus = Identifier.Status_All;
        String[] folderStatus = Identifier.Status_All;
        // Association status is never taken from arguments and stays null on every path.
        String[] assocStatus = null;
        CodeQueryParameter formatCodes = null;
        CodeQueryParameter confidentialityCodes = null;
        String[] objectType = Identifier.DocumentTypeAll;
        String metadataLevel = null;
        String[] availability = null;
        if (qArgs != null) {
            // doc statuses
            docStatus = (qArgs.getDocumentStatus() != null) ?
                    qArgs.getDocumentStatus() : Identifier.Status_All;
            // The three status arrays each fall back to Identifier.Status_All on their own when
            // the argument leaves them null.
            subSetStatus = (qArgs.getSubmissionStatus() != null) ?
                    qArgs.getSubmissionStatus() : Identifier.Status_All;
            folderStatus = (qArgs.getFolderStatus() != null) ?
                    qArgs.getFolderStatus() : Identifier.Status_All;
                    
            formatCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getFormatCodes(), 
                    qArgs.getCodeParameterCombination().name());
            confidentialityCodes = XdsMapper.mapDtosToCodeQueryParameter(qArgs.getConfidentialityCodes(), 
                    qArgs.getCodeParameterCombination().name());
            // With arguments present, object type, metadata level and availability replace the
            // defaults even when null. For example, a null object type turns the DocumentTypeAll
            // default into null.
            objectType = qArgs.getDocumentObjectType();
            metadataLevel = qArgs.getMetadataLevel();
            availability = qArgs.getAvailability();
        } else {
            t.info("XDSConsConnector._performXdsQForGetAll: No queryArgs " +
                    "given -> using default ALL");
            // XCF is refused without arguments before the switch. This also means the XCF case
            // below always sees a non-null qArgs when it reads format and confidentiality codes.
            if (queryImpl == XdsQueryImpl.XCF) {
                throw new Exception("XCF is NOT supported without query " +
                "arguments");
            }
        }
        
        // The implementation name is logged before dispatch, so the log shows which registry call
        // follows.
        t.info("XDSConsConnector._performXdsQForGetAll: using queryImpl: " 
                + queryImpl.name());
        
        // get PatientContent
        switch (queryImpl) {
            // StepByStep passes every filter to getAll, and include history is false when qArgs is
            // null.
            case StepByStep:
                return qualQ.getAll(ap, xdsPatId, docStatus, subSetStatus, 
                        folderStatus, formatCodes, confidentialityCodes, 
                        availability, metadataLevel, objectType, 
                        qArgs != null && qArgs.isIncludeHistory());
            // XCF reroutes through the document search. A new document argument object gets the
            // document status, object type, metadata level and availability, plus the raw format
            // and confidentiality DTO lists, which the document helper maps again.
            case XCF:
                // fetchQuery
                XdsQArgsDocument qArgsDoc = new XdsQArgsDocument();
                qArgsDoc.setDocumentStatus(docStatus);
                // The unmapped DTO lists are copied here; submission and folder statuses are not
                // carried into the document query.
                qArgsDoc.setFormatCodes(qArgs.getFormatCodes());
                qArgsDoc.setConfidentialityCodes(qArgs.getConfidentialityCodes());
                qArgsDoc.setDocumentObjectType(objectType);
                qArgsDoc.setMetadataLevel(metadataLevel);
                qArgsDoc.setAvailability(availability);
                // queryImpl is still XCF, so the helper takes its XCF fetch branch unless the new
                // argument object reports object-reference mode. That fetch needs an XcaEndpoint.
                return _performXdsQForDocuments(qualQ, ap, xdsPatId, qArgsDoc, queryImpl, t);
            // Any other implementation uses getAllForPatient with the first patient id value, the
            // null association status, and include history false when qArgs is null.
            default:
                return qualQ.getAllForPatient(ap, xdsPatId.getArgumentValues()[0], 
                        docStatus, subSetStatus, folderStatus, assocStatus, 
                        formatCodes, confidentialityCodes, metadataLevel, 
                        objectType, qArgs != null && qArgs.isIncludeHistory());
        }
    }

}
