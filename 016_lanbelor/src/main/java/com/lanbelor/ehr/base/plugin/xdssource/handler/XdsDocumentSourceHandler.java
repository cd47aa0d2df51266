/*
 * Carries out XDS document-source operations: submitting documents (plain, as a relation to a
 * parent document, and over XDR), moving, deleting, linking, unlinking, updating metadata or
 * availability status, and preparing a patient for sharing. Each operation looks up an XdsSource
 * in the plugin configuration, asks it for the matching SOAP endpoint, builds an audit parameter,
 * hands the work to XDSSource_Connector, and wraps the patient in an XdsSrcSubmitRsp through
 * createResponse. Submission paths also work out XDS patient identifiers, either through
 * XdsPatientCreator or from a parent document. They may load certificate data from the session
 * data store, and they pass the file ids the connector returns to _deleteFiles. The instance field
 * certificateUpload is written by a data-store callback and then read back, so
 * retrieveCertificateUpload relies on readData calling the listener before it returns.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.PreRetrieveStoreObj;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.connector.XDSSource_Connector;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.license.values.Component;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the operation hooks declared by DocumentSourceHandler and reports the XDS_b license
 * component; all state apart from certificateUpload comes from the inherited configuration and
 * session.
 */
public class XdsDocumentSourceHandler extends DocumentSourceHandler
{
	/**
	 * Resolves to the simple class name, "XdsDocumentSourceHandler", which getHandlerName reports.
	 */
	public static final String HANDLER_NAME = XdsDocumentSourceHandler.class.getSimpleName();
	
	/**
	 * A relative directory name, so it resolves against the process working directory; resubmitted
	 * document bytes are written below it, and checkUploadFileID keeps file ids inside it.
	 */
	public static final String UPL_FILE_DIR = "XdsSrcUploadedFiles";
	
	public XdsDocumentSourceHandler() {}

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}
	
	@Override
	protected Component getLicenseProfile() {
		return Component.XDS_b;
	}	
	
	/** SUBMITTING ***************************************************************************/
	/** SUBMIT ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _submit(XdsSrcSubmitReq submitRequest, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Picks the configured source by the name given in the request; unlike delete and update,
		// no home community id is passed here.
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (submitRequest.getXdsSource(), null, log);
		
		// Stays null until the registry-versus-repository decision below chooses which endpoint
		// getter to call.
		SoapEndpoint endpoint = null;
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
    	// guess what we have to send to Repository
		// all docs have bytes --> send to Repository
		// no docs have bytes  --> send to Registry
		// some bytes          --> error
		
		boolean sendToRegistry = false;
		
		ArrayList<DocumentClientDto> docs = submitRequest.getSrcSubmission().getDocuments();
		
		// An empty document list goes to the registry; whether a submission without documents is
		// allowed at all is decided later by the folder check.
		if (docs == null || docs.size() == 0)
		{
			log.debug ("XdsDocumentSourceHandler._submit: no docs -> sending to registry");
			sendToRegistry = true;
		}
		else
		{
			// Both flags start true and each document clears one of them, so afterwards exactly
			// one is true when all documents agree and both are false for a mix, e.g. two
			// documents with bytes and one without.
			boolean allDocsHaveNoBytes = true;
			boolean allDocsHaveBytes   = true;
			
			for (DocumentClientDto doc : docs)
			{
				String uniqueId  = doc.getUniqueId();
				String loaderUri = doc.getLoaderUri();
				byte[] bytes     = doc.getBytes();
				log.trace ("XdsDocumentSourceHandler._submit: doc (" +uniqueId+ ") has bytes: " + (bytes==null ? "null" : bytes.length));
				
				// A document counts as having content when it has bytes or a loader URI, so a
				// loader URI with null bytes still selects the repository path.
				if (bytes == null && loaderUri == null)
					allDocsHaveBytes = false;
				else
					allDocsHaveNoBytes = false;
				
				// A "dataStore." loader URI names an object in the session data store: the text is
				// stripped (String.replace removes every occurrence, not only the prefix), the id
				// is checked, the loader URI is rewritten to the bare id, and the stored bytes are
				// written to a file of that name. For example "dataStore.abc123" becomes id
				// "abc123" and file XdsSrcUploadedFiles/abc123.
				if(loaderUri!=null&&loaderUri.startsWith("dataStore.")){
					String fileID = loaderUri.replace("dataStore.", "");
					// Runs before the loader URI is rewritten and before any file is created, so a
					// rejected id aborts the submission with nothing written.
					checkUploadFileID(fileID);
					doc.setLoaderUri(fileID);
					DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(getSession());
					// The read goes to the session area of the data store plugin obtained for this
					// session.
					SDSReadRsp sdsRsp = dataStore.readData(new SDSReadRq(dataStore.getSessionArea(), fileID));
					if(sdsRsp!=null&&sdsRsp.getStoreObj()!=null){
						// The stored object must be a PreRetrieveStoreObj; any other type fails
						// with a ClassCastException.
						PreRetrieveStoreObj storeObject = (PreRetrieveStoreObj) sdsRsp.getStoreObj();
						if(storeObject==null){
							throw new Exception("Document for resubmit datastore object is null!");
						}
						if(storeObject.getDocBytes()==null){
							throw new Exception("Document for resubmit datastore bytes are null!");
						}
						ByteArrayInputStream dataStoreIn = new ByteArrayInputStream(storeObject.getDocBytes());
						// createDirAndOrFile makes the upload directory and the file if needed,
						// and copyInOut then streams the stored bytes into that file.
						OutputStream docFile =  new FileOutputStream(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).getAbsolutePath());
						FileSystemUtil.copyInOut(dataStoreIn, docFile);
					}else{
						// A missing response or missing store object stops the whole submission
						// before any SOAP call is made.
						throw new Exception("Document for resubmit not found in datastore!");
					}
				}
			}
			
			if (allDocsHaveBytes)
				log.debug ("XdsDocumentSourceHandler._submit: all docs have bytes -> sending to repository");
			else if (!allDocsHaveNoBytes) {
				// Mixed documents are rejected before any endpoint or patient lookup.
				throw new EhrException (EhrExceptionCode.XDSSRC, "MISSING_BYTES_IN_SOME_DOCS");
			}
			else {
				sendToRegistry = true;
				log.debug ("XdsDocumentSourceHandler._submit: all docs have NO bytes -> sending to registry");
			}
		}
    			
		// Endpoints are requested for the user returned by getUserToUse rather than the
		// caller-supplied user directly.
		EhrBaseUser userToUse = this.getUserToUse(user);
		
		// Registry submissions use the register endpoint; content submissions use
		// provide-and-register, which is swapped for the XCDR variant when the request carries a
		// non-empty home community id.
		if (sendToRegistry)
			endpoint = xdsSource.getSoapEndpoint4Register(userToUse, log);
		else {
			endpoint = xdsSource.getSoapEndpoint4ProvideAndRegister(userToUse, log);
			if(submitRequest.getHomeCommunityID()!=null&&submitRequest.getHomeCommunityID().length()!=0){
				log.debug("XdsDocumentSourceHandler._submit: homeCommunityID= " + submitRequest.getHomeCommunityID());
				endpoint = xdsSource.getSoapEndpoint4ProvideAndRegisterXCDR(userToUse, log);
			}
		}
		
		log.debug ("XdsDocumentSourceHandler._submit: endpoint= " + endpoint);
		
		EhrPatientClientDto patient          = submitRequest.getPatient();
		SourceSubmissionClientDto subm       = submitRequest.getSrcSubmission();
		
		// For signed submissions every document gets a new OID unique id if it has none, and
		// always a fresh "urn:uuid:" entry UUID; unsigned submissions only fill missing unique
		// ids, and only when createDocumentUniqueID is set.
		if(submitRequest.isSigned()&&subm.getDocuments()!=null){
			for(DocumentClientDto document:subm.getDocuments()){
				if(document.getUniqueId()==null||document.getUniqueId().length()==0){
					document.setUniqueId(OIDFactory.getInstance().newOID());
				}
				document.setUUID("urn:uuid:"+new IDGeneratorRandomUUID().generate());
			}
		}else{
			if(subm.getDocuments()!=null&&submitRequest.isCreateDocumentUniqueID()){
				for(DocumentClientDto document:subm.getDocuments()){
					if(document.getUniqueId()==null||document.getUniqueId().length()==0){
						document.setUniqueId(OIDFactory.getInstance().newOID());
					}
				}
			}	
		}

		// When a ZGF home community id is configured, each document's ownDocument_setId reference
		// is extended with it in "&id&ISO" form. For example, configured "1.2.3" becomes
		// "&1.2.3&ISO", and "X^^^^urn:elga:iti:xds:2014:ownDocument_setId" (5 parts) becomes that
		// value plus "^&1.2.3&ISO".
		String zgfHomeCommunity = xdsSource.getElgaZgfHomeCommunityId();
		if(zgfHomeCommunity!=null&&zgfHomeCommunity.trim().length()!=0&&subm.getDocuments()!=null){
			String oldOwnDocumentSetId;
			String ownDocumentSetId;
			// Trimmed once here; the "&" and "&ISO" normalisation below changes the shared
			// variable, so it takes effect only once even with several matching references.
			zgfHomeCommunity = zgfHomeCommunity.trim();
			for(DocumentClientDto document:subm.getDocuments()){
				// Documents without a reference list are skipped untouched.
				List<String> referencedIdList = document.getReferenceIdList();
				if(referencedIdList!=null){
					// Reset per document so a match found on one document is never applied to the
					// next.
					oldOwnDocumentSetId = null;
					ownDocumentSetId = null;
					for(String referencedId:referencedIdList){
						if(referencedId!=null&&referencedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")){
							oldOwnDocumentSetId = referencedId;
							if(!zgfHomeCommunity.startsWith("&")){
								zgfHomeCommunity = "&" + zgfHomeCommunity;
							}
							if(!zgfHomeCommunity.endsWith("&ISO")){
								zgfHomeCommunity = zgfHomeCommunity + "&ISO";
							}
							// The limit of -1 keeps trailing empty strings, so "X^^^^urn...^"
							// splits into six parts with an empty sixth part; a plain split would
							// drop that part and report five.
							String[] cxParts = oldOwnDocumentSetId.split("\\^", -1); 
							if(cxParts.length == 5){
								// Five parts means no assigning-authority component yet, so a
								// separator and the community are appended.
								ownDocumentSetId = referencedId + "^" + zgfHomeCommunity;
							}else if(cxParts.length == 6){
								// Six parts with an empty last part already end in "^", so the
								// community is appended without another separator.
								if(cxParts[5].isEmpty()){
									ownDocumentSetId = referencedId + zgfHomeCommunity;
								}else if(cxParts[5].equals(zgfHomeCommunity)){
									ownDocumentSetId = oldOwnDocumentSetId;
								}else{
									throw new EhrException(EhrExceptionCode.XDSSRC,"zgfHomeCommunity mismatch, got " + cxParts[5] + " configured " + zgfHomeCommunity);
								}
							}else{
								throw new EhrException(EhrExceptionCode.XDSSRC,"ownDocument_setId to less segments "+oldOwnDocumentSetId);
							}
						}
					}
					// The swap happens after the loop to avoid changing the list while iterating
					// over it; if a document has several matching references, only the last one
					// found is replaced.
					if(oldOwnDocumentSetId!=null){
						referencedIdList.remove(oldOwnDocumentSetId);
						referencedIdList.add(ownDocumentSetId);
					}
				}
			}
		}
		
		// The guard avoids building the string forms of the patient and submission when trace
		// output is off.
		if (log.levelLogged (STLLevel.TRACE))
		{
			log.trace ("XdsDocumentSourceHandler._submit: Patient= "               + patient);
			log.trace ("XdsDocumentSourceHandler._submit: SourceSubmission= "      + subm);
		}
		
		// Without a folder at least one document is required; with a folder, documents are
		// required unless the folder is flagged to be created.
		if (subm.getFolder()==null)
		{
			if (subm.getDocuments() == null || subm.getDocuments().size() == 0) {
				log.error ("XdsDocumentSourceHandler._submit: no Doc's found in SourceSubmission -> can't make Submission without Document(s)");
				throw new EhrException (EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
			}
		}
		else
		{
			if(subm.getFolder().isCreateFolderBooleanValue()){
				// do nothing here folder is created
			} else if (subm.getDocuments() == null || subm.getDocuments().size() == 0) {
				log.error ("XdsDocumentSourceHandler._submit: no Doc's found in SourceSubmission -> can't make Submission without Document(s)");
				throw new EhrException (EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
			}
		}
		
		// create and prepare Patient for XDS-Sharing
		Domain localWorkingDomain = ((XdsSourceEBPCfg)this.getCfg()).getEhrDomains().getLocalWorkingDomain (this.getUserOrganisation());
		log.info ("XdsDocumentSourceHandler._submit: localWorkingDomain= " + localWorkingDomain);
		
		XdsPatientCreator patientCreator = new XdsPatientCreator (this.getSession(), xdsSource, localWorkingDomain);
		// Produces both the source patient id and the XDS patient id used for the metadata, the
		// audit entry and the response.
		XdsPatient xdsPatient = patientCreator.getXdsPatient(patient, connectionContext, log);
		
		log.info ("XdsDocumentSourceHandler._submit xdsPatient: " + xdsPatient); 
		
		// retrieve certificate data if isEncrypted 
		XdsCertificateUploadRq certificateUploadRequest = null;
		if(submitRequest.isEncrypted()) {
			// Only encrypted submissions need certificate data; retrieveCertificateUpload throws
			// when the encryption id is null.
			certificateUploadRequest = retrieveCertificateUpload (submitRequest.getEncryptionID(), log);
		}
		
		CdaEBPAccess cda = (CdaEBPAccess)this.getSession().getPluginAccess (CdaEBPCreator.PLUGIN_NAME);
		
		// The audit parameter can be null, which the following log line records as false.
		XdsAuditParameter auditParameter = createAuditParameter(xdsPatient.getXdsPatientID().createXdsPatId(), submitRequest);
		log.info("XdsSourceHandler auditParameter " + (auditParameter != null));
		
		// The connector performs the SOAP transaction and returns file ids, which are handed to
		// _deleteFiles straight after the call.
		String[] fileIDs = XDSSource_Connector.submit(xdsPatient, submitRequest, certificateUploadRequest, endpoint, xdsSource, cda, auditParameter, log);
		
		_deleteFiles (fileIDs, log);		
	
		XdsSrcSubmitRsp response = createResponse (xdsPatient.getPatient());
		// The response records the endpoint actually used, so callers can tell registry from
		// repository or XCDR submissions.
		response.setRepositoryEndpoint (endpoint.getEndpoint());
		response.setXdsSourcePatientID (xdsPatient.getXdsSourcePatientID().createXdsPatId());
		response.setXdsPatientID      (xdsPatient.getXdsPatientID().createXdsPatId());
		
		// clear the document bytes before returning the documents
		if(subm.getDocuments()!=null){
			for (DocumentClientDto doc : subm.getDocuments())
				doc.setBytes (null);
		}
		response.setDocumentList(subm.getDocuments());
		
		// Signed submissions are then signed through this session's XdsSource plugin access, using
		// the signature id and the documents with their assigned ids; only the first success entry
		// of the sign response is copied, and get(0) throws if that list is empty.
		if(submitRequest.isSigned()){
			XdsSrcSignRq request = new XdsSrcSignRq(patient, subm.getDocuments(), submitRequest.getSignatureID());
			XdsSourceEBPAccess src = (XdsSourceEBPAccess)this.getSession().getPluginAccess (XdsSourceEBPCreator.PLUGIN_NAME);
			XdsSrcSubmitRsp signResponse = src.sign(request, connectionContext, log);
			response.getResponseDetail().getListSuccess().add(signResponse.getResponseDetail().getListSuccess().get(0));
		}
		
		// Reports every non-empty unique id, including those created above, whenever ids may have
		// been assigned.
		if((submitRequest.isSigned()||submitRequest.isCreateDocumentUniqueID())&&subm.getDocuments()!=null){
			List<String> documentUniqueIDs = new ArrayList<String>();
			for(DocumentClientDto document:subm.getDocuments()){
				if(document.getUniqueId()!=null&&document.getUniqueId().length()!=0){
					documentUniqueIDs.add(document.getUniqueId());
				}
			}
			response.setDocumentUniqueIDs(documentUniqueIDs);
		}
		
		return response;
	}

	/** MOVE ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _move(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Move uses the update endpoint for the session user and the request's named source,
		// without a home community id.
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), null, log);
		
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4Update (this.getSession().getUsr(), log);
		
		SourceSubmissionClientDto submission = rq.getSrcSubmission();
		
		if (log.levelLogged (STLLevel.TRACE))
			log.addContent (STLLevel.TRACE, new STLContentClientDto (submission, "SourceSubmission"));
		
		// A folder is required, and the document list must be non-null; an empty list fails on
		// get(0) below.
		if (submission.getFolder()==null) throw new EhrException (EhrExceptionCode.XDSSRC, "NO_FOLDER_GIVEN");
		
		if (submission.getDocuments() == null) throw new EhrException (EhrExceptionCode.XDSSRC, "NO_DOCUMENT_GIVEN");
		
		// The patient id for the audit entry is taken from the first document only.
		String xdsPatientID = submission.getDocuments().get(0).getPatientId();
		log.info ("XdsDocumentSourceHandler._move: xdsPatId= " + xdsPatientID);
		
		XDSSource_Connector.moveDoc (submission, xdsSource, endpoint, createAuditParameter(xdsPatientID, rq), log);
		
		// Returns a bare response with no patient and no response detail, unlike createResponse.
		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp();
		return rsp;
	}

	/** DELETE ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _delete(XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// At least one of the document or folder lists must be present.
		if(rq.getDocuments()==null&&rq.getFolders()==null){
			throw new Exception("No document or folder given for delete!");
		}
		XdsSource xdsSource = null;
		String xdsPatientId = null;
		// Source lookup and patient id come from the first document when documents are given,
		// otherwise from the first folder; an empty list fails on get(0).
		if(rq.getDocuments()!=null){
			xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), 
					                                                                    rq.getDocuments().get(0).getHomeCommunityId(), log);
			xdsPatientId = rq.getDocuments().get(0).getPatientId();
		}else{
			xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(),
					                                                                    rq.getFolders().get(0).getHomeCommunityId(), log);
			xdsPatientId = rq.getFolders().get(0).getPatientId();
		}
		
		// This endpoint serves deleteDocumentSet; the optional remove-documents call resolves its
		// own endpoint below.
		SoapEndpoint deleteDocumentSetEndpoint = xdsSource.getSoapEndpoint4DeleteDocumentSet (this.getSession().getUsr(), log);
		
		log.info ("XdsDocumentSourceHandler._delete: xdsPatientId= " + xdsPatientId);
		
		// These four lists collect every registry object that deleteDocumentSet will delete,
		// including previous versions and their associations.
		ArrayList<DocumentClientDto>          documentContainer          = new ArrayList<DocumentClientDto>();
		ArrayList<FolderClientDto>            folderContainer            = new ArrayList<FolderClientDto>();
		ArrayList<SubmissionSetClientDto>     submissionContainer        = new ArrayList<SubmissionSetClientDto>();
		ArrayList<AssociationClientDto>       associationContainer       = new ArrayList<AssociationClientDto>();
		ArrayList<DocumentClientDto>          removeDocumentContainer;
		boolean isMultiSubmission = false;
		if(rq.getDocuments()!=null){
			// Each document and every entry in its previous-version chain is added, and
			// collectAssociations adds their submission sets and associations; for the versions
			// the result is OR-ed into isMultiSubmission.
			for (DocumentClientDto document : rq.getDocuments()){
				documentContainer.add(document);
				isMultiSubmission = collectAssociations(submissionContainer, associationContainer, document);
			
				DocumentClientDto documentVersion = document.getPreviousVersionDocument();
				while (documentVersion != null){
					documentContainer.add(documentVersion);
					isMultiSubmission = collectAssociations(submissionContainer, associationContainer, documentVersion) || isMultiSubmission;
					documentVersion = documentVersion.getPreviousVersionDocument();
				}
			}
		}
		if(rq.getFolders()!=null){
			// Folders are walked the same way through getPreviousVersionFolder.
			for (FolderClientDto folder : rq.getFolders()){
				folderContainer.add(folder);
				isMultiSubmission = collectAssociations(submissionContainer, associationContainer, folder);
			
				FolderClientDto folderVersion = folder.getPreviousVersionFolder();
				while (folderVersion != null){
					folderContainer.add(folderVersion);
					isMultiSubmission = collectAssociations(submissionContainer, associationContainer, folderVersion) || isMultiSubmission;
					folderVersion = folderVersion.getPreviousVersionFolder();
				}
			}
		}
		
		// A submission set is required unless the collected entries were flagged as belonging to a
		// multi-document submission.
		if (submissionContainer.size() == 0 && !isMultiSubmission){
			throw new Exception("If you want to delete a document you have also to provide the SubmissionSet!");
		}
		if (associationContainer.size() == 0){
			throw new Exception("If you want to delete a document you have also to provide all Associations!");
		}

		// When asked, documents are first removed from the repository, using the repository unique
		// id of the first document to pick the endpoint; this happens before the registry delete.
		if (rq.isRemoveDocuments()&&rq.getDocuments()!=null){
			SoapEndpoint removeDocumentsEndpoint = xdsSource.getSoapEndpoint4RemoveDocuments (this.getSession().getUsr(), rq.getDocuments().get(0).getRepositoryUniqueId(), log);
			XdsAuditParameter auditParameter = createAuditParameter(xdsPatientId, rq);
			removeDocumentContainer = new ArrayList<DocumentClientDto>();
			for (DocumentClientDto document : rq.getDocuments()){
				removeDocumentContainer.add(document);
				// Each removed document is recorded as a participant with its unique id and the
				// repository unique id as detail, converted with the platform default charset.
				if (auditParameter != null) {
					ParticipantObject po = new ParticipantObject(document.getUniqueId(), null, null, null, null);
					po.setDetailType("urn:ihe:iti:xds:2007:repositoryUniqueId");
					po.setDetailValue(document.getRepositoryUniqueId().getBytes());
					auditParameter.setParticipantObject(po);
				}
			}
			XDSSource_Connector.removeDocuments(removeDocumentContainer, xdsSource, removeDocumentsEndpoint, auditParameter, log);
		}
		
		// A separate audit parameter is built for the registry delete so the remove-documents
		// participants above are not repeated in it.
		XdsAuditParameter auditParameter = createAuditParameter(xdsPatientId, rq);
		if (auditParameter != null) {
			for (DocumentClientDto document : documentContainer){
				// Each collected document, folder and submission set is recorded with its unique
				// id and a fixed type UUID; associations use their own id and association type.
				ParticipantObject po = new ParticipantObject(document.getUniqueId(), "document entry object type", "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (FolderClientDto folder : folderContainer){
				ParticipantObject po = new ParticipantObject(folder.getUniqueId(), "folder classification node", "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (SubmissionSetClientDto submission : submissionContainer){
				ParticipantObject po = new ParticipantObject(submission.getUniqueId(), "submission set classification node", "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (AssociationClientDto association : associationContainer){
				ParticipantObject po = new ParticipantObject(association.getId(), "association type", association.getAssociationType(), null, null);
				auditParameter.setParticipantObject(po);
			}
		}

		// Deletes every collected document, folder, submission set and association in one call.
		XDSSource_Connector.deleteDocumentSet(documentContainer, folderContainer, submissionContainer, associationContainer, xdsSource, deleteDocumentSetEndpoint, auditParameter, log);
	
		XdsSrcSubmitRsp rsp = createResponse (rq.getPatient());
		return rsp;
	}
	
	/**
	 * Requires a submission set and at least one association on the document, throwing otherwise
	 * so the caller must have queried them. Returns false as soon as the document's own submission
	 * set or any association's submission set is a single submission, and adds those sets;
	 * otherwise returns true. No deduplication is done, so the same set can be added more than
	 * once.
	 */
	private boolean collectAssociations(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, DocumentClientDto doc) throws Exception{
		boolean isMultiSubmission = true;
		if (doc.getSubmissionSet() == null){
			throw new Exception("Document contains no SubmissionSet, delete not possible! You need a xds query which returns also SubmissionSet");
		}
		
		if ((doc.getAssociations() == null) || (doc.getAssociations().size() == 0)){
			throw new Exception("Document contains no Associations, delete not possible! You need a xds query which returns also Associations");
		}
		
		if (doc.getSubmissionSet().isSingleSubmission()){
			submissionContainer.add(doc.getSubmissionSet());
			isMultiSubmission = false;
		}
		
		ArrayList<AssociationClientDto> associations = doc.getAssociations();
		for (AssociationClientDto association : associations){
			associationContainer.add(association);
			// A nested association attached to an association is deleted along with it.
			if (association.getAssociation() != null){
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet() != null && association.getSubmissionSet().isSingleSubmission()) {
				submissionContainer.add(association.getSubmissionSet());
				isMultiSubmission = false;
			}
		}
		return isMultiSubmission;
	}
	
	/**
	 * Same rules as the document overload, applied to a folder: submission set and associations
	 * are required, single-submission sets are collected, and the result is true only when none
	 * was found.
	 */
	private boolean collectAssociations(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, FolderClientDto folder) throws Exception{
		boolean isMultiSubmission = true;
		if (folder.getSubmissionSet() == null){
			throw new Exception("Folder contains no SubmissionSet, delete not possible! You need a xds query which returns also SubmissionSet");
		}
		
		if ((folder.getAssociations() == null) || (folder.getAssociations().size() == 0)){
			throw new Exception("Folder contains no Associations, delete not possible! You need a xds query which returns also Associations");
		}
		
		if (folder.getSubmissionSet().isSingleSubmission()){
			submissionContainer.add(folder.getSubmissionSet());
			isMultiSubmission = false;
		}
		
		ArrayList<AssociationClientDto> associations = folder.getAssociations();
		for (AssociationClientDto association : associations){
			associationContainer.add(association);
			if (association.getAssociation() != null){
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet() != null && association.getSubmissionSet().isSingleSubmission()) {
				submissionContainer.add(association.getSubmissionSet());
				isMultiSubmission = false;
			}
		}
		return isMultiSubmission;
	} 

	/** UPDATE AVAILABILTY STATUS ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp updateAvailabiltyStatus(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// At least one of folder, document, submission or association must be given.
		if (rq.getFolder() == null && rq.getDocument() == null &&  rq.getSubmission() == null && rq.getAssociation() == null){
			throw new Exception("No folder, document or association given for update availabilty status!");
		}
		
		// The home community id comes from the document, else the folder, else none.
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), 
				                                                                               rq.getDocument() != null? rq.getDocument().getHomeCommunityId() : (rq.getFolder() != null ? rq.getFolder().getHomeCommunityId() : null), log);
		
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4Update (this.getSession().getUsr(), log);
		
		// A placeholder patient id is used when no given object has one; later checks override
		// earlier ones, so the submission's id wins over the document's, which wins over the
		// folder's.
		String xdsPatientId = "updateAvailabiltyStatus";
		if(rq.getFolder()!=null&&rq.getFolder().getPatientId()!=null){
			xdsPatientId = rq.getFolder().getPatientId();
		}
		if(rq.getDocument()!=null&&rq.getDocument().getPatientId()!=null){
			xdsPatientId = rq.getDocument().getPatientId();
		}
		if(rq.getSubmission()!=null&&rq.getSubmission().getPatientId()!=null){
			xdsPatientId = rq.getSubmission().getPatientId();
		}
		log.info ("XdsDocumentSourceHandler.updateAvailabiltyStatus: xdsPatientId= " + xdsPatientId);
		
		// The request's runtime type decides the action; any other subtype throws, but only after
		// the source and endpoint have been resolved.
		if (rq instanceof XdsSrcDeprecateRq) {
			XDSSource_Connector.deprecate(rq.getFolder(), rq.getDocument(), rq.getAssociation(), rq.getSubmission(), xdsSource, endpoint, createAuditParameter(xdsPatientId, rq), log);
		} else if (rq instanceof XdsSrcApproveRq) {
			XDSSource_Connector.approve(rq.getFolder(), rq.getDocument(), rq.getAssociation(), rq.getSubmission(), xdsSource, endpoint, createAuditParameter(xdsPatientId, rq), log);
		} else {
			throw new Exception("Update availabilty status unknown!");
		}
		
		return createResponse (rq.getPatient());
	}

	/** UPDATE ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _update(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// An update needs a document or a folder; the document takes precedence for source and
		// patient lookup.
		if (rq.getDocument() == null && rq.getFolder() == null){
			throw new Exception("No document or folder given for update!");
		}
		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), 
                                                                                               rq.getDocument() != null? rq.getDocument().getHomeCommunityId() : rq.getFolder().getHomeCommunityId(), log);
		SoapEndpoint endpoint = null;
		// Restricted updates use their own endpoint; all others use the normal update endpoint.
		if (rq.isRestrictedUpdate()){
			endpoint = xdsSource.getSoapEndpoint4RestrictedUpdate (this.getSession().getUsr(), log);
		}else{
			endpoint = xdsSource.getSoapEndpoint4Update (this.getSession().getUsr(), log);
		}
		
		String xdsPatientId = rq.getDocument() != null ? rq.getDocument().getPatientId() : rq.getFolder().getPatientId();
		log.info ("XdsDocumentSourceHandler._update: xdsPatientId= " + xdsPatientId);
		
		DocumentClientDto document = rq.getDocument();
		// The unique id is captured before the connector call and is the only id reported in the
		// response.
		List<String> documentUniqueIDs = new ArrayList<String>();
		if(document!=null&&document.getUniqueId()!=null&&document.getUniqueId().length()!=0){
			documentUniqueIDs.add(document.getUniqueId());
		}

		XDSSource_Connector.update(document, rq, xdsSource, endpoint, createAuditParameter(xdsPatientId, rq), log);
		
		XdsSrcSubmitRsp rsp = createResponse (rq.getPatient());
		
		// Folder-only updates return a response without a document list or ids; for document
		// updates the bytes are cleared on the request's own document object.
		if(document!=null){
			rsp.setDocumentUniqueIDs(documentUniqueIDs);
			document.setBytes (null);
			List<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
			documentList.add(document);
			rsp.setDocumentList(documentList);
		}
		
		return rsp;
	}

	/** MOVE DOCUMENT TO OTHER PATIENT ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _moveDocumentToPatient(XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Only the document is checked here; the target patient comes from the request and is
		// resolved below.
		if (rq.getDocument() == null){
			throw new Exception("No document given for move!");
		}
		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), null, log);
		
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4Update (this.getSession().getUsr(), log);
		
		Domain localWorkingDomain = ((XdsSourceEBPCfg)this.getCfg()).getEhrDomains().getLocalWorkingDomain (this.getUserOrganisation());
		log.info ("XdsDocumentSourceHandler.getHL7Patient: localWorkingDomain= " + localWorkingDomain);
		
		XdsPatientCreator patientCreator = new XdsPatientCreator (this.getSession(), xdsSource, localWorkingDomain);
		// The target patient's XDS id is resolved through the local working domain, the same way
		// as for a submission.
		XdsPatient patient = patientCreator.getXdsPatient(rq.getPatient(), connectionContext, log);
		
		// isSingleDocumentMove is passed through unchanged, and the audit entry uses the target
		// patient's XDS id.
		XDSSource_Connector.moveDocumentToOtherPatient (patient.getXdsPatientID(), rq.getDocument(), rq.isSingleDocumentMove(), xdsSource, endpoint, createAuditParameter(patient.getXdsPatientID().createXdsPatId(), rq), log);
		
		XdsSrcSubmitRsp rsp = createResponse (patient.getPatient());
		return rsp;
	}

	/** LINK DOCUMENTS ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _link(XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Both documents and a non-empty relation string are required before any configuration
		// lookup.
		if (rq.getDocumentSource() == null || rq.getDocumentTarget() == null){
			throw new Exception("No source and target document given for link!");
		}
		if(rq.getRelation()==null||rq.getRelation().length()==0){
			throw new Exception("No relation given for link!");
		}
		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), null, log);
		
		// Linking goes to the register endpoint, and the audit patient id is taken from the source
		// document.
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4Register (this.getSession().getUsr(), log);
		
		String xdsPatientId = rq.getDocumentSource().getPatientId();
		log.info ("XdsDocumentSourceHandler._link: xdsPatientId= " + xdsPatientId);
		
		XDSSource_Connector.link(rq.getDocumentSource(), rq.getDocumentTarget(), rq.getRelation(), rq.getSubmission(), xdsSource, endpoint, createAuditParameter(xdsPatientId, rq), log);
		
		XdsSrcSubmitRsp rsp = createResponse (rq.getPatient());
		return rsp;
	}

	/** UNLINK DOCUMENTS ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _unlink(XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Only the document is required; the folder is optional and may be null.
		if (rq.getDocument() == null) {
			throw new Exception("No document given for unlink!");
		}
		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), null, log);
		
		// Unlinking uses the delete-document-set endpoint but deletes only submission sets and
		// associations, so document and folder entries are left in place.
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4DeleteDocumentSet (this.getSession().getUsr(), log);
		
		String xdsPatientId = rq.getDocument().getPatientId();
		log.info ("XdsDocumentSourceHandler._unlink: xdsPatientId= " + xdsPatientId);
		
		ArrayList<SubmissionSetClientDto>     submissionContainer  = new ArrayList<SubmissionSetClientDto>();
		ArrayList<AssociationClientDto>       associationContainer = new ArrayList<AssociationClientDto>();
		
		FolderClientDto folder = rq.getFolder();
		DocumentClientDto doc = rq.getDocument();
		// The document and then each previous version are scanned with the same folder.
		collectReferences(submissionContainer, associationContainer, folder, doc);
		
		DocumentClientDto documentVersion = doc.getPreviousVersionDocument();
		while (documentVersion != null){
			collectReferences(submissionContainer, associationContainer, folder, documentVersion);
			documentVersion = documentVersion.getPreviousVersionDocument();
		}
		
		XDSSource_Connector.deleteDocumentSet(null, null, submissionContainer, associationContainer, xdsSource, endpoint, createAuditParameter(xdsPatientId, rq), log);
		
		XdsSrcSubmitRsp rsp = createResponse (rq.getPatient());
		return rsp;
	}
	
	/**
	 * For each association of the document, adds it when its target equals the document's parent
	 * document id, and, when a folder is given, adds associations linking that folder or any of
	 * its previous versions to the document. Nested associations and single-submission sets of
	 * matched associations are added too. A null document or association list adds nothing.
	 */
	private void collectReferences(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, FolderClientDto folder, DocumentClientDto doc){
		if (doc == null || doc.getAssociations() == null){
			return;
		}
		
		ArrayList<AssociationClientDto> associations = doc.getAssociations();
		for (AssociationClientDto association : associations){
			if (association.getTarget().equals(doc.getParentDocumentId())){
				associationContainer.add(association);
				if (association.getAssociation() != null){
					associationContainer.add(association.getAssociation());
				}
				if (association.getSubmissionSet() != null && association.getSubmissionSet().isSingleSubmission()){
					submissionContainer.add(association.getSubmissionSet());
				}
			}
			if (folder != null){
				collectPreviousFolderReferences(submissionContainer, associationContainer, association, folder, doc);
				FolderClientDto folderVersion = folder.getPreviousVersionFolder();
				while(folderVersion != null){
					collectPreviousFolderReferences(submissionContainer, associationContainer, association, folderVersion, doc);
					folderVersion = folderVersion.getPreviousVersionFolder();
				}
			}
		}
	}
	
	private void collectPreviousFolderReferences(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, AssociationClientDto association, FolderClientDto folder, DocumentClientDto doc){
		// Matches only an association whose source is this folder's UUID and whose target is the
		// document's UUID.
		if (association.getSource().equals(folder.getUUID()) && association.getTarget().equals(doc.getUUID())){
			associationContainer.add(association);
			if (association.getAssociation() != null){
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet() != null && association.getSubmissionSet().isSingleSubmission()){
				submissionContainer.add(association.getSubmissionSet());
			}
		}
	}

	/** SUBMIT XDR ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _submitXDR(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		// Document bytes are fetched first, so a failing retrieval stops before any configuration
		// lookup.
		byte[] documentBytes = retrieveDocument(rq.getDocument(), connectionContext, log);
		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (rq.getXdsSource(), null, log);
		
		// XDR submissions use their own provide-and-register endpoint for the session user.
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4ProvideAndRegisterXDR(this.getSession().getUsr(), log);

		// The audit entry uses the document's patient id and a null request.
		XDSSource_Connector.submitXdr(rq.getDocument(), rq.getSubmissionSet(), documentBytes, rq.getFrom(), rq.getRecipients(), rq.getSubject(), rq.getText(), xdsSource, endpoint, createAuditParameter(rq.getDocument().getPatientId(), null), log);
		
		// Returns a response with a null patient and no response detail.
		return new XdsSrcSubmitRsp(null);
	}
	
	/** PREPARE PATIENT FOR XDS ***************************************************************************/
	@Override
	protected EhrPatientRsp _preparePatForXds(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception
	{
		EhrPatientClientDto patient = rq.getRequestData();

		// create XDS Patient for XDS-Sharing
		Domain localWorkingDomain = ((XdsSourceEBPCfg)this.getCfg()).getEhrDomains().getLocalWorkingDomain (this.getUserOrganisation());
		
		log.info ("XdsDocumentSourceHandler._preparePatForXds: localWorkingDomain= " + localWorkingDomain);
		
		// The source is looked up with neither name nor home community id, so the configuration's
		// default choice applies.
		XdsPatientCreator patientCreator = new XdsPatientCreator (this.getSession(), ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (null, null, log), localWorkingDomain);
		XdsPatient xdsPatient = patientCreator.getXdsPatient(patient, connectionContext, log);
		
		log.info ("XdsDocumentSourceHandler._preparePatForXds: xdsPatient= " + xdsPatient);
				
		// The response always holds exactly one patient, the one returned by XdsPatientCreator.
		ArrayList<EhrPatientClientDto> result = new ArrayList<EhrPatientClientDto>(); 
		result.add (xdsPatient.getPatient());
		
		EhrPatientRsp rsp = new EhrPatientRsp (result);
		return rsp;
	}
	
	/** SUBMIT RELATION ***************************************************************************/
	@Override
	protected XdsSrcSubmitRsp _submitRelation(String relation, XdsSrcApRpReq relationRequest, STLSoap log) throws Exception
	{		
		XdsSource xdsSource = ((XdsSourceEBPCfg)this.getCfg()).getXdsSourceForHomeComOrName (relationRequest.getXdsSource(), null, log);
		
		// Relation submissions always use provide-and-register; there is no registry-only or XCDR
		// branch here.
		SoapEndpoint endpoint = xdsSource.getSoapEndpoint4ProvideAndRegister (this.getSession().getUsr(), log);
		
		// A source-specific source patient id domain or XDS domain overrides the organisation-wide
		// defaults.
		Domain localWorkingDomain = ((XdsSourceEBPCfg)this.getCfg()).getEhrDomains().getLocalWorkingDomain (this.getUserOrganisation());
		if (xdsSource.getSourcePatientIdDomain() != null){
			localWorkingDomain = xdsSource.getSourcePatientIdDomain();
		}
		log.info ("XdsDocumentSourceHandler._submitRelation: localWorkingDomain= " + localWorkingDomain);
		
		Domain localXdsDomain = ((XdsSourceEBPCfg)this.getCfg()).getEhrDomains().getLocalXdsDomain();
		if (xdsSource.getXdsDomain() != null){
			localXdsDomain = xdsSource.getXdsDomain();
		}
		log.info ("XdsDocumentSourceHandler._submitRelation: localXdsDomain= " + localXdsDomain);
				
		EhrPatientClientDto targetPatient = relationRequest.getPatient();
		DocumentClientDto parentDocument  = relationRequest.getOldDocument();
		SourceSubmissionClientDto submission  = relationRequest.getSrcSubmission();
		
		log.addContent (STLLevel.TRACE, new STLContentClientDto (targetPatient, "Patient"));
		log.addContent (STLLevel.TRACE, new STLContentClientDto (parentDocument, "Parent Document"));
		log.addContent (STLLevel.TRACE, new STLContentClientDto (submission, "SourceSubmission"));
		
		ArrayList<DocumentClientDto> documentList = submission.getDocuments();
		// Exactly one document is required: none throws NO_DOCS_IN_SRCSUBMISSION and more than one
		// throws ONLY_ONE_DOC_ALLOWED.
		if (submission.getDocuments() == null || submission.getDocuments().size() == 0) {
			log.error ("XdsDocumentSourceHandler._submitRelation: no Doc's found in SourceSubmission -> can't make Submission without Document");
			throw new EhrException (EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
		}
    	
		if (documentList.size() > 1){
			log.error ("XdsDocumentSourceHandler._submitRelation: exact ONE Document must be given !");
			throw new EhrException (EhrExceptionCode.XDSSRC, "ONLY_ONE_DOC_ALLOWED");
		}
		
		log.info("XdsDocumentSourceHandler._submitRelation isCreateDocumentUniqueID: " + relationRequest.isCreateDocumentUniqueID());

		DocumentClientDto sourceDocument = documentList.get(0);
		// The unique id is filled before the folder check, so a rejected request may already have
		// a new id on its document.
		if(relationRequest.isCreateDocumentUniqueID()&&(sourceDocument.getUniqueId()==null||sourceDocument.getUniqueId().length()==0)){
			sourceDocument.setUniqueId(OIDFactory.getInstance().newOID());
		}

		if(submission.getFolder()!=null){
			throw new EhrException (EhrExceptionCode.XDSSRC, "NO_FOLDER_ALLOWED");
		}
		
		Hl7PatId xdsSourcePatientID = null;
		Hl7PatId xdsPatientID = null;
		// Either both ids are taken from the parent document's XDS-form ids, or the source id is
		// validated by _checkForeignLifecycling and the XDS id is looked up on the target patient.
		if (relationRequest.isParentPatientDataUsed()) {
			xdsSourcePatientID = Hl7PatId.createHl7PatIdFromXdsPatID(parentDocument.getSourceRecordTargetId());
			xdsPatientID = Hl7PatId.createHl7PatIdFromXdsPatID(parentDocument.getPatientId());
		} else {
			log.info("XdsDocumentSourceHandler._submitRelation: validating SourceRecordTargetId and PatientID of parentDocument");
			xdsSourcePatientID = _checkForeignLifecycling(targetPatient, parentDocument, localWorkingDomain, log);
	
			xdsPatientID = _findPIDForDomain(targetPatient, localXdsDomain, localWorkingDomain);
		}
		// Without an XDS patient id the submission cannot be built, and the message names the XDS
		// domain searched.
		if (xdsPatientID == null){
			throw new Exception ("No XDS PatientID found for domain " + localXdsDomain.domain());
		}
		
		log.info ("XdsDocumentSourceHandler._submitRelation: xdsPatientId= " + xdsPatientID);
		
		// copy ownDocument_setId
		List<String> referecedIdList = parentDocument.getReferenceIdList();
		if(referecedIdList!=null){
			for(String referecedId:referecedIdList){
				if(referecedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")){
					ArrayList<String> newReferecedIdList = sourceDocument.getReferenceIdList();
					if(newReferecedIdList==null){
						newReferecedIdList = new ArrayList<String>();
					}
					if(!newReferecedIdList.contains(referecedId)){
						newReferecedIdList.add(referecedId);
					}
					sourceDocument.setReferenceIdList(newReferecedIdList);
				}
			}
		}
		
		log.info("XdsDocumentSourceHandler._submitRelation: setting ParentDocumentUUID= " + parentDocument.getUUID());
		log.info("XdsDocumentSourceHandler._submitRelation: setting ParentDocumentRelation= " + relation);
    	// set ParentDocument and Relation in newDoc
		sourceDocument.setParentDocumentId(parentDocument.getUUID());
		sourceDocument.setParentDocumentRelationShip(relation);
			
		// retrieve certificate data if isEncrypted 
		XdsCertificateUploadRq certificateUploadRequest = null;
		if(relationRequest.isEncrypted()) {
			certificateUploadRequest = retrieveCertificateUpload(relationRequest.getEncryptionID(), log);
		}
		
		CdaEBPAccess cda = (CdaEBPAccess)this.getSession().getPluginAccess (CdaEBPCreator.PLUGIN_NAME);
          
    	// An XdsPatient is built directly from the target patient and the two ids instead of
    	// through XdsPatientCreator.
    	String[] fileIDs = XDSSource_Connector.submit(new XdsPatient(targetPatient, xdsSourcePatientID, xdsPatientID), relationRequest, certificateUploadRequest, endpoint, xdsSource, cda, createAuditParameter(xdsPatientID.createXdsPatId(), relationRequest), log);
		
    	_deleteFiles (fileIDs, log);
    	
		log.info ("XdsDocumentSourceHandler._submitRelation isCreateDocumentUniqueID: " + relationRequest.isCreateDocumentUniqueID());
		XdsSrcSubmitRsp rsp = createResponse (targetPatient);
		// Ids are reported only when creation was requested, even if the document already carried
		// one.
		if(relationRequest.isCreateDocumentUniqueID()){
			List<String> documentUniqueIDs = new ArrayList<String>();
			log.info ("XdsDocumentSourceHandler._submitRelation isCreateDocumentUniqueID newDoc.getUniqueId(): " + sourceDocument.getUniqueId());
			if(sourceDocument.getUniqueId()!=null&&sourceDocument.getUniqueId().length()!=0){
				documentUniqueIDs.add(sourceDocument.getUniqueId());
				log.info ("XdsDocumentSourceHandler._submitRelation isCreateDocumentUniqueID add newDoc.getUniqueId()");
			}
			rsp.setDocumentUniqueIDs(documentUniqueIDs);
		}
		return rsp;
	}
	
	/**
	 * check for Foreign Lifecycling, depending on config data 
	 */
	private Hl7PatId _checkForeignLifecycling (EhrPatientClientDto patient, DocumentClientDto parentDocument, Domain localWorkingDomain, STLSoap log) throws Exception
	{
		// Because && binds tighter than ||, the first branch runs when foreign lifecycling is
		// disallowed and the parent has a source record target id, or whenever the patient has no
		// local PIPID. The parent's id is accepted only if its domain equals the working domain's
		// domain or namespace, otherwise it throws; in the else branch the patient's local PIPID
		// is used.
		if(!((XdsSourceEBPCfg)this.getCfg()).isAllowForeignLifecycling() && parentDocument.getSourceRecordTargetId() != null || patient.getLocalPIPID() == null) {
				// foreign lifecycling forbidden for a parent with sourceRecordTargetId OR *NO* local patient given => check the domain of the parent's sourceRecordTargetId
				String parentDocumentSourceRecordTargetId = parentDocument.getSourceRecordTargetId();
				log.debug("XdsDocumentSourceHandler._checkForeignLifecycling: parentDocument sourceRecordTargetID= " + parentDocumentSourceRecordTargetId);
				log.debug("XdsDocumentSourceHandler._checkForeignLifecycling: localWorkingDomain= " + localWorkingDomain);
				Hl7PatId sourceRecordTargetId = Hl7PatId.createHl7PatIdFromXdsPatID(parentDocumentSourceRecordTargetId);
				String parentDocumentDomain = sourceRecordTargetId.getDomainId();
				log.debug("XdsDocumentSourceHandler._checkForeignLifecycling: comparing parentDocumentDomain '" + parentDocumentDomain + "' with configured localWorkingDomain '"+ localWorkingDomain.domain() + "'");
				if(parentDocumentDomain!=null&&(parentDocumentDomain.equals(localWorkingDomain.domain())||parentDocumentDomain.equals(localWorkingDomain.nameSpace()))) {
					// doc has same DOMAIN as local working domain => use sourceRecordTargetId of doc
					log.debug("XdsDocumentSourceHandler._checkForeignLifecycling: domainId matches localWorkingDomain -> using parent sourceRecordTargetId= " + sourceRecordTargetId);
					return sourceRecordTargetId;
				}
				else {
					// doc has NOT same DOMAIN as local working domain => foreign lifecycling is forbidden => exception
		    		throw new EhrException (EhrExceptionCode.XDSSRC, "DOC_SRC_RECORD_TARGET_ID_NOT_MATCHES_LOCWORKDOM");
				}
			}
		else {
			// local patient given => get PIPID from patient and create hl7PatID
			return Hl7PatId.createHl7PatIdFromPix (patient.getLocalPIPID());
		}
	
	}
	
	/**
	 * this method returns the assigned PID for a patient. it will raise an
	 * exception when it doesn't find a pid
	 */
	private Hl7PatId _findLocalPID(EhrPatientClientDto pat) throws Exception {
		// Uses the patient's first PIPID; an empty list throws IndexOutOfBoundsException rather
		// than the NO_LOCPID_FOUND exception.
		EhrPIDClientDto locPid = pat.getPIPIDs().get(0);
		Hl7PatId localPatId = null;

		if (locPid != null) {
			localPatId = Hl7PatId.createHl7PatIdFromPix(locPid);
		} else {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_LOCPID_FOUND");
		}

		return localPatId;
	}
	
	/**
	 * Returns the single PID the patient has for the domain, regardless of namespace. With several
	 * PIDs it picks the first whose authority namespace equals the working domain's namespace; for
	 * example, two PIDs with namespaces "A" and "B" and working namespace "B" give the second. A
	 * null domain, no PIDs, a missing namespace or no match throws.
	 */
	private Hl7PatId _findPIDForDomain(EhrPatientClientDto pat, Domain domain, Domain localWorkingDomain) throws Exception
	{
		Hl7PatId hl7Patid = null;
		
		if (domain == null) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "GIVEN_DOMAIN_TO_GET_FROM_PAT_IS_NULL");
		}
		
		List<EhrPIDClientDto> foundPids = pat.getPIPIDForDomain(domain.domain());
		if (foundPids == null || foundPids.isEmpty()) {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_PID_FOUND FOR DOMAIN '"+ domain.domain() + "'");
		}
		else {
			if(foundPids.size() > 1) {
				if (localWorkingDomain == null || localWorkingDomain.nameSpace() == null || localWorkingDomain.nameSpace().isEmpty()) {
					throw new EhrException (EhrExceptionCode.XDSSRC, "FOUND_MULTIPLE_PIDS FOR DOMAIN '" + domain.domain() + "' and no namespace available!");
				}
				EhrPIDClientDto theFoundPID = null;
				for (EhrPIDClientDto domainPID : foundPids) {
					if (domainPID.getDomain() != null && localWorkingDomain.nameSpace().equals(domainPID.getDomain().getAuthNamespaceID()) ) {
						theFoundPID = domainPID;
						break;
					}
				}
				if(theFoundPID!=null) {
					return Hl7PatId.createHl7PatIdFromPix(theFoundPID);
				}else{
					throw new EhrException(EhrExceptionCode.XDSSRC, "FOUND_MULTIPLE_PIDS FOR DOMAIN '"+ domain.domain() + "' and no namespace '"+ localWorkingDomain.nameSpace() + "'");
				}
			}else{
				hl7Patid = Hl7PatId.createHl7PatIdFromPix(foundPids.get(0));
			}
		}
		
		return hl7Patid;
	}
	
	/**
	 * Resolves the id against the canonical upload directory and rejects anything that resolves to
	 * that directory itself or outside it. For example "../x" and "" are rejected, while "abc123"
	 * and "sub/abc" are accepted.
	 */
	private static void checkUploadFileID(String fileID) throws Exception
	{
		File baseDir = new File(UPL_FILE_DIR).getCanonicalFile();
		File target  = new File(baseDir, fileID).getCanonicalFile();
		if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
			throw new Exception("Invalid file id for resubmit: " + fileID);
		}
	}
	
	/**
	 * The response gets a new, empty response detail so callers such as the signing step can
	 * append success entries to it.
	 */
	private XdsSrcSubmitRsp createResponse (EhrPatientClientDto pat)
	{
		XdsSrcSubmitRsp rsp = new XdsSrcSubmitRsp(pat);
		
		EhrResponseDetail detail = new EhrResponseDetail();
		rsp.setResponseDetail(detail);
		
		return rsp;
	}
	
	/**
	 * Written by the data-store listener in retrieveCertificateUpload and read back after
	 * readData; it keeps its value between calls on this instance.
	 */
	private XdsCertificateUploadRq certificateUpload;
	/**
	 * Reads the certificate upload request stored under the given id from the session area of the
	 * data store; a null id or no result after the read throws.
	 */
	private XdsCertificateUploadRq retrieveCertificateUpload(String storeID, STLSoap log) throws Exception {
		if(storeID==null) {
			throw new Exception("Found no StoreID to retrieve Certificate Data. Document cannot be signed or encrypted!");
		}
		
		DataStoreEBPAccess dataStore = (DataStoreEBPAccess)this.getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);
		
		SDSReadRq readRq = new SDSReadRq();
	    readRq.setDataStoreArea (dataStore.getSessionArea());
	    readRq.setStoreID(storeID);
		
		// The stored value arrives as an object rather than a stream and must be a
		// CertificateUploadStoreObj; its request is copied into the instance field.
		SDSRetrieveListener retrieveListener = new SDSRetrieveListener() {
											    	@Override
											    	public void readData(InputStream in, Object objIfNoStream) throws Exception {
											    		CertificateUploadStoreObj storeObj = (CertificateUploadStoreObj)objIfNoStream;
											    		XdsDocumentSourceHandler.this.certificateUpload = storeObj.getRq();
											    	}
										    	};
		
		// The null check below relies on readData having called the listener synchronously by the
		// time it returns.
		dataStore.readData(readRq, retrieveListener, log);
		
		if(this.certificateUpload==null) {
			throw new Exception("Certificate retrieve from StoreID "+ storeID +" failed, XdsCertificateUploadRequest is null!");
		}
		
		log.info ("XdsDocumentSourceHandler.retrieveCertificateUpload:\n" + this.certificateUpload);
		return this.certificateUpload;
	}
}
