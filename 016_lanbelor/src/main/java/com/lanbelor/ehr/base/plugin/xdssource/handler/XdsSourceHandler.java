/*
 * Handles the document-source side of XDS. Uploaded files are kept in a working directory,
 * submission, lifecycle and deletion requests become calls on XDSSource_Connector, and the files
 * are removed afterwards. Each operation is exposed through an execution-plan object whose two
 * exec overloads forward to a private worker, passing a null connection context when none is
 * given. Most registry workers follow the same order: pick the XdsSource from XdsSourceEBPCfg,
 * choose the SOAP endpoint for the operation, resolve the XDS patient id, build an audit
 * parameter, call the connector and return a response that carries the request's patient. Files
 * referenced by a document's loaderUri are names inside UPL_FILE_DIR, and the PDF summary,
 * screenshot and image-orientation helpers write their derived files there too.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPAccess;
import com.lanbelor.ehr.base.plugin.cda.CdaEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPAccess;
import com.lanbelor.ehr.base.plugin.dataStore.DataStoreEBPCreator;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.handler.PreRetrieveStoreObj;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.config.XdsSource;
import com.lanbelor.ehr.base.plugin.xdssource.connector.XDSSource_Connector;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcBaseRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseDetail;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.license.values.Component;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Every worker casts getCfg() to XdsSourceEBPCfg for source selection, domains and flags. The
 * instance field certificateUpload carries a value from a data-store callback back to
 * retrieveCertificateUpload, so it is shared by all calls made on one handler instance.
 */
public class XdsSourceHandler extends EhrBasePluginHandler<XdsSourceEBPCfg> {

	public static final String HANDLER_NAME=XdsSourceHandler.class.getSimpleName();
	/**
	 * Relative directory name that every file id in this class is resolved against.
	 * checkUploadFileId canonicalises it against the process working directory, so file ids are
	 * plain names inside it and never paths elsewhere.
	 */
	public static final String UPL_FILE_DIR="XdsSrcUploadedFiles";
	private SchemeSet facilityMapping=null;

	@Override
	protected String getHandlerName() { return HANDLER_NAME; }
	@Override
	protected Component getLicenseProfile() { return Component.XDS_b; }

	// ################### UPLOAD FILE ###############################

	private static final String HANDLE_UPLOADFILE="uploadFile";
	
	// START: execution plan definition #############

	private SHandlerExecRspUsrObj<XdsSrcUploadRsp,InputStream> _uplFileExec = new SHandlerExecRspUsrObj<XdsSrcUploadRsp,InputStream>(this,HANDLE_UPLOADFILE) {
		// Both overloads reach the same worker; the one without a connection context passes null,
		// and the worker and the components it calls must accept that.
		protected XdsSrcUploadRsp exec(InputStream in, STLSoap t) throws Exception { return _uploadFile(in,null,t); }
		protected XdsSrcUploadRsp exec(InputStream in, EhrBasePluginConnectionContext connectionContext,STLSoap t) throws Exception { return _uploadFile(in,connectionContext,t); }
	};


	// END: execution plan definition ###############
	
	public SHandlerExecRspUsrObj<XdsSrcUploadRsp,InputStream> getUplFileExec() { return _uplFileExec; }

	/**
	 * Stores the caller's stream as a new file in UPL_FILE_DIR and reports its id, absolute path,
	 * size and detected metadata; later requests refer to the file by the returned file id through
	 * a document's loaderUri.
	 */
	private XdsSrcUploadRsp _uploadFile(InputStream in,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws IOException, EhrException {
		// The trace part opened here is closed by stopActPart in the finally block, so it is also
		// closed when the null check or a file operation throws.
		t.startPart(getHandlerName(),"_uploadFile");
		XdsSrcUploadRsp rsp=new XdsSrcUploadRsp();
		try {
			if (in==null) throw new EhrException(EhrExceptionCode.XDSSRC,"INPUTSTREAM_NULL");
			// The id is the application name, an underscore, a generated GUID and the suffix
			// ".ay", for example "app_<guid>.ay"; the GUID keeps concurrent uploads from sharing a
			// file.
			String fileID=EhrApplication.getApplicationName()+"_"+IDGenerator.generateGUID(new Object())+".ay";
			File f=FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR,fileID);
			// The caller's stream is closed even when copying fails, so a failed upload releases
			// its source; a partly written file may stay behind until deleteOnExit or _deleteFiles
			// removes it.
			try {
				FileSystemUtil.streamToFile(f,in);
			} finally {
				in.close();
			}
			// Files that no submit or remove call deletes are removed when the JVM ends normally;
			// the normal path deletes them explicitly through _deleteFiles.
			f.deleteOnExit();
			rsp.setFileID(fileID);
			rsp.setFileName(f.getAbsolutePath());
			rsp.setFileSize(f.length());
			// Metadata is derived from the stored file; the mime type and format code are copied
			// only when detection produced them, otherwise those response fields stay unset.
			DocumentMetadata dm=EhrXdsSrcMapper.getFileInfo(f);
			if (dm.getMimeType()!=null) rsp.setMimeType(dm.getMimeType().getMimeType());
			if (dm.getFormatCode()!=null) rsp.setFormatCode(dm.getFormatCode().getNodeRepresentation());
			rsp.setDocumentMetadata(EhrXdsSrcMapper.mapDocumentToDto(dm));
		} finally { t.stopActPart(); }
		return rsp;
	}
	
	
	// ###################### DELETE FILE ############################

	private static final String HANDLE_REMOVEFILE="removeFile";

	// START: execution plan definition #############
	
	private SHandlerExecRspRq<XdsSrcUploadRsp,XdsSrcUploadRq> _remFileExec = new SHandlerExecRspRq<XdsSrcUploadRsp,XdsSrcUploadRq>(this, HANDLE_REMOVEFILE) {
		protected XdsSrcUploadRsp exec(XdsSrcUploadRq rq, STLSoap t) throws Exception { return _removeFile(rq,null,t); }
		@Override
		protected XdsSrcUploadRsp exec(XdsSrcUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _removeFile(rq,connectionContext,t); }
	};

	// END: execution plan definition ###############

	public SHandlerExecRspRq<XdsSrcUploadRsp,XdsSrcUploadRq> getRemFileExec() { return _remFileExec; }
	
	/**
	 * Deletes uploaded files named by the request's fileID and by the loaderUri of each listed
	 * document; either source may be absent. Each id is checked by _deleteFiles, so this method
	 * does no validation of its own.
	 */
	protected XdsSrcUploadRsp _removeFile(XdsSrcUploadRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		XdsSrcUploadRsp response=new XdsSrcUploadRsp();
		
		String fileID=request.getFileID();
		// Only the single fileID is echoed in the response; ids taken from the documents are
		// deleted without being reported.
		if(fileID!=null) {
			t.info("XdsSourceHandler._removeFile: fileID= "+fileID);
			String[] fileIDs=new String[] {fileID};
			_deleteFiles(fileIDs,t);
			response.setFileID(fileID);
		}
		
		List<DocumentClientDto> documents=request.getDocuments();
		if(documents!=null) {
			String[] fileIDs=new String[documents.size()];
			for(int i=0; i<documents.size(); i++) {
				t.info("XdsSourceHandler._removeFile: fileID= "+documents.get(i).getLoaderUri());
				fileIDs[i]=documents.get(i).getLoaderUri();
			}
			_deleteFiles(fileIDs,t);
		}
		
		return response;	
	}


	// ###################### SUBMIT ############################
	private static final String HANDLE_SUBMIT_INTERNAL="submitInteral";


	// START: execution plan definition #############
	private SHandlerExecRspRqUsrObj<XdsSrcSubmitRsp, XdsSrcSubmitReq, EhrBaseUser> _submitInternalExec = new SHandlerExecRspRqUsrObj<XdsSrcSubmitRsp, XdsSrcSubmitReq, EhrBaseUser>(new SExecPlanSessionNoRqValidation(this,HANDLE_SUBMIT_INTERNAL)) {
		// This plan is built on SExecPlanSessionNoRqValidation and also carries an EhrBaseUser,
		// which _submit hands to getUserToUse for endpoint selection; the public submit plan below
		// passes a null user instead.
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq,EhrBaseUser user, STLSoap t) throws Exception { return _submit(rq,user,null,t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _submit(rq,user,connectionContext,t); }
	};
	
	private static final String HANDLE_SUBMIT="submit";
	/**
	 * Public submit entry point; unlike the internal plan it supplies no user, so
	 * getUserToUse(null) decides which user the endpoints are fetched for.
	 */
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> _submitExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this,HANDLE_SUBMIT) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, STLSoap t) throws Exception { return _submit(rq,null, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)throws Exception { return _submit(rq, null, connectionContext, t); }
	};

	
	// END: execution plan definition ###############

	public SHandlerExecRspRqUsrObj<XdsSrcSubmitRsp, XdsSrcSubmitReq, EhrBaseUser> getSubmitInternalExec() { return _submitInternalExec; }
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> getSubmitExec() { return _submitExec; }

	/**
	 * submits Documents and Metadata and handles patID and connector
	 * 
	 * @param rq contains patient, documents and packet
	 * @return response with the submitted documents
	 * @throws Exception 
	 */
	private XdsSrcSubmitRsp _submit(XdsSrcSubmitReq rq, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// The source is looked up by the name or home community given in the request; the second
		// argument is null here, so only rq.getXdsSource() takes part in the choice.
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
		SoapEndpoint endpoint=null;
		boolean sendToRegistry=false;

		// check for docs to validate and transform fileid to real fileName
		ArrayList<DocumentClientDto> docs=rq.getSrcSubmission().getDocuments();
		// A submission without documents (for example one that only creates a folder) goes to the
		// register-only endpoint, since there is no content for a repository.
		if(docs==null || docs.size()==0) {
			log.debug("XdsSourceHandler._submit: no docs -> sending to registry");
			sendToRegistry=true;
		} else {
			// Both flags start true and each document clears one of them, so after the loop at
			// most one of them can still be true unless the list was empty.
			boolean allDocsHaveNoBytes=true;
			boolean allDocsHaveBytes=true;
			Iterator<DocumentClientDto> it=docs.iterator();
			while(it.hasNext()) {
				DocumentClientDto doc=it.next();
				
				String uniqueId=doc.getUniqueId();
				String loaderUri=doc.getLoaderUri();
				byte[] bytes=doc.getBytes();
				log.trace("XdsSourceHandler._submit: doc ("+uniqueId+") has bytes: "+(bytes==null ? "null" : bytes.length));
				
				// A document counts as having content when it carries bytes or a loaderUri.
				// Example: three documents, two with a loaderUri and one with neither, clear both
				// flags, and the check after the loop throws MISSING_BYTES_IN_SOME_DOCS.
				if(bytes==null && loaderUri==null) allDocsHaveBytes=false;
				else allDocsHaveNoBytes=false;
				
				// documents kept in the data store are written to the upload directory first
				if (loaderUri!=null && loaderUri.startsWith("dataStore.")) {
					// String.replace removes every occurrence of the prefix, so "dataStore.abc"
					// becomes "abc"; the result is validated as an upload file id before the
					// loaderUri is rewritten to it.
					String fileID=loaderUri.replace("dataStore.", "");
					checkUploadFileId(fileID);
					doc.setLoaderUri(fileID);

					// The stored bytes are written to UPL_FILE_DIR under the same id so that the
					// connector can load the document by file id exactly like a fresh upload; a
					// missing store object or missing bytes stops the whole submission.
					DataStoreEBPAccess dataStore = DataStoreEBPCreator.getSDSPluginAccess(getSession());
					SDSReadRsp sdsRsp = dataStore.readData(new SDSReadRq(dataStore.getSessionArea(), fileID));
					if(sdsRsp!=null && sdsRsp.getStoreObj()!=null) {
						PreRetrieveStoreObj storeObject = (PreRetrieveStoreObj) sdsRsp.getStoreObj();
						if(storeObject==null) {
							throw new Exception("Document for resubmit datastore object is null!");
						}
						if(storeObject.getDocBytes()==null) { 
							throw new Exception("Document for resubmit datastore bytes are null!");
						}
						
						InputStream dataStoreIn = new ByteArrayInputStream(storeObject.getDocBytes());
						OutputStream docFile = new FileOutputStream(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).getAbsolutePath());
						FileSystemUtil.copyInOut(dataStoreIn, docFile);
						
					} else {
						throw new Exception("Document for resubmit not found in datastore!");
					}
				}
				
			}
			// Routing rule: all documents with content go to the provide-and-register endpoint,
			// all without content go to register only, and any mix is rejected because one request
			// cannot go to both endpoints.
			if(allDocsHaveBytes) {
				log.debug("XdsSourceHandler._submit: all docs have bytes -> sending to repository");
			} else if(allDocsHaveNoBytes) {
				sendToRegistry=true;				
				log.debug("XdsSourceHandler._submit: all docs have NO bytes -> sending to registry");
			} else {
				throw new EhrException(EhrExceptionCode.XDSSRC,"MISSING_BYTES_IN_SOME_DOCS");
			}
		}
		
		
		
		// With a non-empty homeCommunityID the provide-and-register endpoint is replaced by the
		// XCDR variant; the register-only path ignores the home community.
		EhrBaseUser userToUse=getUserToUse(user);
		if(sendToRegistry) {
			endpoint=xdsSource.getSoapEndpoint4Register(userToUse,log);
		} else {
			endpoint=xdsSource.getSoapEndpoint4ProvideAndRegister(userToUse,log);
			
			if (rq.getHomeCommunityID() != null && rq.getHomeCommunityID().length() != 0) {
				log.debug("XdsSourceHandler._submit: homeCommunityID= "+rq.getHomeCommunityID());
				endpoint=xdsSource.getSoapEndpoint4ProvideAndRegisterXCDR(userToUse, log);
			}
		}
		
		log.debug("XdsSourceHandler._submit: endpoint= "+endpoint);
		
		EhrPatientClientDto pat=rq.getPatient();
		SourceSubmissionClientDto subm=rq.getSrcSubmission();
		
		// For signed requests every document gets a fresh "urn:uuid:" entry UUID and, when
		// missing, a new OID as unique id; otherwise createDocumentUniqueID only fills missing
		// unique ids. These ids are reported back after the submit.
		if (rq.isSigned() && subm.getDocuments() != null) {
			for (DocumentClientDto document : subm.getDocuments()) {
				
				if(document.getUniqueId()==null || document.getUniqueId().length()==0) {
					document.setUniqueId(OIDFactory.getInstance().newOID());
				}
				document.setUUID("urn:uuid:" + new IDGeneratorRandomUUID().generate());
			}
		} else if(rq.isCreateDocumentUniqueID() && subm.getDocuments() != null) {
			for (DocumentClientDto document : subm.getDocuments()) {
				if(document.getUniqueId()==null || document.getUniqueId().length()==0) {
					document.setUniqueId(OIDFactory.getInstance().newOID());
				}
			}
		}
		// When the source is configured with a community id, each document's ownDocument_setId
		// reference is completed with it. The configured value is first normalised to the form
		// "&value&ISO", for example "1.2.3" becomes "&1.2.3&ISO".
		String zgfHomeCommunity = xdsSource.getElgaZgfHomeCommunityId();
		if (zgfHomeCommunity != null && zgfHomeCommunity.trim().length() != 0 && subm.getDocuments() != null) {
			zgfHomeCommunity = zgfHomeCommunity.trim();
			for (DocumentClientDto document : subm.getDocuments()) {
				List<String> referencedIdList = document.getReferenceIdList();
				if (referencedIdList != null) {
					String oldOwnDocumentSetId = null;
					String ownDocumentSetId = null;
					for (String referencedId : referencedIdList) {
						if (referencedId != null && referencedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")) {
							oldOwnDocumentSetId = referencedId;
							if (!zgfHomeCommunity.startsWith("&")) {
								zgfHomeCommunity = "&" + zgfHomeCommunity;
							}
							if (!zgfHomeCommunity.endsWith("&ISO")) {
								zgfHomeCommunity = zgfHomeCommunity + "&ISO";
							}
							// The limit -1 keeps trailing empty fields. Example:
							// "x^^^&9.9&ISO^urn:...ownDocument_setId" has 5 fields and gets
							// "^&1.2.3&ISO" appended; with a sixth empty field the value is
							// appended directly; a sixth field equal to the value is kept; any
							// other sixth field or field count throws.
							String[] cxParts = oldOwnDocumentSetId.split("\\^", -1);
							if (cxParts.length == 5) {
								ownDocumentSetId = referencedId + "^" + zgfHomeCommunity;
							} else if (cxParts.length == 6) {
								if (cxParts[5].isEmpty()) {
									ownDocumentSetId = referencedId + zgfHomeCommunity;
								} else {
									if (cxParts[5].equals(zgfHomeCommunity)) {
										ownDocumentSetId = oldOwnDocumentSetId; // allready configured correct
									} else {
										throw new EhrException(EhrExceptionCode.XDSSRC, "zgfHomeCommunity mismatch, got " + cxParts[5] + " configured " + zgfHomeCommunity);
									}
								}
							} else {
								throw new EhrException(EhrExceptionCode.XDSSRC, "ownDocument_setId to less segments " + oldOwnDocumentSetId);
							}
						}
					}
					// The list is changed only after the loop so it is not modified while being
					// iterated; if several entries match, only the last match is replaced by its
					// completed form.
					if (oldOwnDocumentSetId != null) {
						referencedIdList.remove(oldOwnDocumentSetId);
						referencedIdList.add(ownDocumentSetId);
					}
				}
			}
		}

		if(log.levelLogged(STLLevel.TRACE)) {
			log.trace("XdsSourceHandler._submit: Patient= "+pat); 
			log.trace("XdsSourceHandler._submit: SourceSubmission= "+subm);
		}
		// Without a folder at least one document is required; with a folder the document list may
		// be empty only when the folder itself is to be created.
		if(subm.getFolder()==null) {
			if(subm.getDocuments() == null || subm.getDocuments().size() == 0) {
				log.error("XdsSourceHandler._submit: no Doc's found in SourceSubmission -> can't make Submission without Document(s)");
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
			}
		} else {
			// no docs but folder is o.k. 
			if(!subm.getFolder().isCreateFolderBooleanValue() && (subm.getDocuments() == null || subm.getDocuments().size() == 0)) {
				log.error("XdsSourceHandler._submit: no Doc's found in SourceSubmission -> can't make Submission without Document(s)");
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
			}
		}

		// determines PatIds
		Hl7PatId sourcePatIdToUse=null;
		// A configured source patient id domain must hold exactly one PID of the patient,
		// otherwise _findPIDForDomain throws; without that setting the first PIPID of the patient
		// is used as source id.
		Domain alternativeSrcPatIdDomain=xdsSource.getSourcePatientIdDomain();
		if(alternativeSrcPatIdDomain!=null) {
			log.info("XdsSourceHandler._submit: configured alternative source patient id domain available: "+alternativeSrcPatIdDomain);
			sourcePatIdToUse=_findPIDForDomain(pat,alternativeSrcPatIdDomain,false)[0];
			log.info("XdsSourceHandler._submit: alternative source patient id: "+sourcePatIdToUse);
		} else {
			Hl7PatId localPatId=_findLocalPID(pat);
			log.info("XdsSourceHandler._submit: localPatId= "+localPatId);
			sourcePatIdToUse=localPatId;
		}
		PatientHolder patH=new PatientHolder(pat, sourcePatIdToUse);
		log.info("XdsSourceHandler._submit: used source patient id: "+sourcePatIdToUse);

		Hl7PatId xdsPatIdToUse=null;
		Domain alternativeXdsDomain=xdsSource.getXdsDomain();
		if(alternativeXdsDomain!=null) {
			log.info("XdsSourceHandler._submit: configured alternative xdsDomain: "+alternativeXdsDomain);
			xdsPatIdToUse=_findPIDForDomain(pat,alternativeXdsDomain,false)[0];
			log.info("XdsSourceHandler._submit: alternative xds patient id: "+xdsPatIdToUse);
		} else {
			// Without a configured XDS domain the XdsPidDetector updates the holder, and the
			// patient is replaced by the holder's version before the XDS id is read from it.
			new XdsPidDetector(getSession(), ((XdsSourceEBPCfg) getCfg()).isFeedXdsId()).findXdsPID(true,patH,connectionContext,log);
			pat=patH.getPatient();
			Hl7PatId xdsPatId = patH.getXdsID();
			
			// The id used for submission comes from the patient's getXDSPIDForSubmit value, so the
			// patient taken back from the holder is what decides it.
			xdsPatId=Hl7PatId.createHl7PatIdFromPix(pat.getXDSPIDForSubmit());
			xdsPatIdToUse=xdsPatId;
		}
		log.info("XdsSourceHandler._submit: used xdsPatId: "+xdsPatIdToUse);

		
		XdsCertificateUploadRq certificateUploadRequest = null;
		// Encrypted submissions need the certificate data stored under the encryption id;
		// retrieveCertificateUpload throws if none is found, before anything is sent.
		if(rq.isEncrypted()) {
			certificateUploadRequest = retrieveCertificateUpload(rq.getEncryptionID(),log);
		}
		
		String fileIDs[];

		CdaEBPAccess cda = (CdaEBPAccess)getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// The audit parameter may be null, when IHE audit writing is off and the request has no
		// A2R2 audit group; the connector receives it as it is.
		XdsAuditParameter auditParameter = createAuditParameter(xdsPatIdToUse.createXdsPatId(),rq);
		log.info("XdsSourceHandler auditParameter " + ((auditParameter==null) ? false : true));
		// The connector returns the ids of the files it used; they are deleted only after it
		// returns normally, so a failed submit leaves the uploaded files in place for a retry.
		fileIDs = XDSSource_Connector.submit(new XdsPatient(pat,sourcePatIdToUse,xdsPatIdToUse),rq,certificateUploadRequest,endpoint,xdsSource,cda,auditParameter,log);
		_deleteFiles(fileIDs,log);
		XdsSrcSubmitRsp rsp = createResponse(pat);
		// Document bytes are cleared before the documents are echoed in the response, so the
		// response carries only metadata.
		if(subm.getDocuments()!=null) {
			for(DocumentClientDto doc:subm.getDocuments()) {
				doc.setBytes(null);
			}
		}
		rsp.setDocumentList(subm.getDocuments());
		// Signing runs after the submission, through the plugin access of this same source plugin;
		// only the first success entry of the sign response is copied into this response.
		if(rq.isSigned()) {
			XdsSrcSignRq request = new XdsSrcSignRq(pat,subm.getDocuments(),rq.getSignatureID());
			XdsSourceEBPAccess src = (XdsSourceEBPAccess) getSession().getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME);
			XdsSrcSubmitRsp signResponse = src.sign(request,connectionContext,log);
			rsp.getResponseDetail().getListSuccess().add(signResponse.getResponseDetail().getListSuccess().get(0));
		}
		// The unique ids assigned or kept above are returned for signed or id-generating requests;
		// documents whose unique id is still empty are left out.
		if ((rq.isSigned() || rq.isCreateDocumentUniqueID()) && subm.getDocuments() != null) {
			List<String> documentUniqueIDs = new ArrayList<String>();
			for (DocumentClientDto document : subm.getDocuments()) {
				if(document.getUniqueId()!=null && document.getUniqueId().length()!=0) {
					documentUniqueIDs.add(document.getUniqueId());
				}
			}
			rsp.setDocumentUniqueIDs(documentUniqueIDs);
		}
		return rsp;
	}


	/**
	 * For each id the upload file and its derived ".pdf" and ".jpg" siblings (written by the PDF
	 * summary and orientation code) are removed. Null or empty ids are skipped, and an invalid id
	 * or failed delete is printed and the loop goes on with the next id.
	 */
	protected void _deleteFiles(String[] fileIDs, STLSoap t) {
			if(fileIDs!=null) {
				for(int i=0; i<fileIDs.length; i++) {
					String fileId = fileIDs[i];
					try {
						if (fileId == null || fileId.isEmpty()) {
							continue;
						}
						checkUploadFileId(fileId);
						File upload = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileId);
						if (upload.exists()) {
							upload.delete();
						}
						File uploadPDFSummary = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileId + ".pdf");
						if (uploadPDFSummary.exists()) {
							uploadPDFSummary.delete();
						}
						File uploadJPGSummary = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileId + ".jpg");
						if (uploadJPGSummary.exists()) {
							uploadJPGSummary.delete();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
	}

	/**
	 * Resolves both the upload directory and the target to canonical paths and requires the target
	 * to lie strictly inside the directory. Example: "abc.ay" passes, while "../x" or an absolute
	 * path outside the directory throws IOException. A null id passes unchecked.
	 */
	private static void checkUploadFileId(String fileId) throws IOException {
		if (fileId == null) {
			return;
		}
		File base = new File(UPL_FILE_DIR).getCanonicalFile();
		File target = new File(base, fileId).getCanonicalFile();
		// The separator is appended so that a sibling directory such as "XdsSrcUploadedFilesX" is
		// not accepted by prefix, and an id that resolves to the directory itself fails as well.
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file id: " + fileId);
		}
	}
	
	// ###################### MOVE ############################

	private static final String HANDLE_MOVE="move";
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> _moveExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this,HANDLE_MOVE) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, STLSoap t) throws Exception { return _move(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _move(rq, connectionContext, t); }
	};

	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> getMoveExec() { return _moveExec; }
	
		/**
		 * Moves documents with respect to a folder through the update endpoint; the connector
		 * receives the whole source submission and an audit parameter built for the resolved XDS
		 * patient id.
		 */
		private XdsSrcSubmitRsp _move(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

			XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
			SoapEndpoint endpoint=xdsSource.getSoapEndpoint4Update(getSession().getUsr(),log);
		
			EhrPatientClientDto pat=rq.getPatient();
			SourceSubmissionClientDto subm=rq.getSrcSubmission();
			
			if(log.levelLogged(STLLevel.TRACE)) {
				log.addContent(STLLevel.TRACE,new STLContentClientDto(pat, "SourcePatient"));
				log.addContent(STLLevel.TRACE,new STLContentClientDto(subm, "SourceSubmission"));
			}
			
			// A folder and a document list are both required; an empty but non-null document list
			// passes this check.
			if(subm.getFolder() == null)
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_FOLDER_GIVEN");

			if(subm.getDocuments() == null)
				throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCUMENT_GIVEN");
			
			Hl7PatId localPatId = _findLocalPID(pat);
			log.info("XdsSourceHandler._move: localPatId= "+localPatId);
			PatientHolder patH=new PatientHolder(pat,localPatId);
			// Passes false as the first argument, as getHL7Patient does, whereas _submit and
			// _preparePatForXds pass true.
			new XdsPidDetector(getSession(),((XdsSourceEBPCfg) getCfg()).isFeedXdsId()).findXdsPID(false,patH,connectionContext,log);
			pat=patH.getPatient();
			Hl7PatId xdsPatId=patH.getXdsID();
			log.info("XdsSourceHandler._move: xdsPatId= "+xdsPatId);

			XDSSource_Connector.moveDoc(subm,xdsSource,endpoint, createAuditParameter(xdsPatId.createXdsPatId(),rq),  log);
			XdsSrcSubmitRsp rsp = createResponse(pat);

			return rsp;
		}


	// ###################### APPEND ############################

	private static final String HANDLE_APND="append";

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> _apndExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq>(this,HANDLE_APND) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, STLSoap t) throws Exception { return _append(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _append(rq, connectionContext, t); }
	};

	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getApndExec() { return _apndExec; }

	/**
	 * Append, replace, transform and transform-and-replace all go through _submitRelation and
	 * differ only in the relationship code written to the new document; the connection context is
	 * not passed on.
	 */
	private XdsSrcSubmitRsp _append(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		return _submitRelation("APND",rq,t);
	}

	//	###################### REPLACE ############################

	private static final String HANDLE_RPLC="replace";
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> _rplcExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq>(this,HANDLE_RPLC) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, STLSoap t) throws Exception { return _replace(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _replace(rq, connectionContext, t); }
	};

	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getRplcExec() { return _rplcExec; }

	private XdsSrcSubmitRsp _replace(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		return _submitRelation("RPLC",rq,t);
	}

	//	###################### TRANSFORM ############################

	private static final String HANDLE_TRANS="transform";
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> _xfrmExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq>(this,HANDLE_TRANS) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, STLSoap t) throws Exception { return _transform(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _transform(rq, connectionContext, t); }
	};

	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmExec() { return _xfrmExec; }

	private XdsSrcSubmitRsp _transform(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		return _submitRelation("XFRM",rq,t);
	}

	//	###################### TRANSFORM AND REPLACE ############################

	private static final String HANDLE_TRANSRPLC="transformAndReplace";
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> _xfrmRplcExec = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq>(this,HANDLE_TRANSRPLC) {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, STLSoap t) throws Exception { return _transformAndReplace(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _transformAndReplace(rq, connectionContext, t); }
	};

	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmRplcExec() { return _xfrmRplcExec; }

	private XdsSrcSubmitRsp _transformAndReplace(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		return _submitRelation("XFRM_RPLC",rq,t);
	}
	
	//	###################### DELETE ############################

	public XdsSrcSubmitRsp delete(XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		// The public lifecycle methods run their plan through execBase and cast the result to the
		// response type the plan produces.
		return (XdsSrcSubmitRsp) delete.execBase(rq, connectionContext, log);
	}
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcDeleteRq> delete = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcDeleteRq>(this, "delete") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcDeleteRq rq, STLSoap t) throws Exception {
			return _delete(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			return _delete(rq, connectionContext, t);
		}
	};

	/**
	 * Deletes a document or folder together with every previous version reachable through its
	 * version chain, their associations and their single-submission sets, optionally removing the
	 * document from the repository first.
	 */
	private XdsSrcSubmitRsp _delete(XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getDocument() == null && rq.getFolder() == null) {
			throw new Exception("No document or folder given for delete!");
		}
		// The home community used for source selection comes from the document when present,
		// otherwise from the folder.
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), (rq.getDocument())!=null ? rq.getDocument().getHomeCommunityId() : rq.getFolder().getHomeCommunityId(), log);
		SoapEndpoint deleteDocumentSetEndpoint=xdsSource.getSoapEndpoint4DeleteDocumentSet(getSession().getUsr(),log);
		SoapEndpoint removeDocumentsEndpoint = null;
		// A repository endpoint is resolved only when document removal is requested for a
		// document; it is looked up by that document's repository unique id.
		if(rq.isRemoveDocuments() && rq.getDocument()!=null) {
			removeDocumentsEndpoint = xdsSource.getSoapEndpoint4RemoveDocuments(getSession().getUsr(),rq.getDocument().getRepositoryUniqueId(),log);
		}
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler._delete: xdsPatId= "+xdsPatId);
		
		ArrayList<DocumentClientDto> documentContainer = new ArrayList<DocumentClientDto>();
		ArrayList<FolderClientDto> folderContainer = new ArrayList<FolderClientDto>();
		ArrayList<SubmissionSetClientDto> submissionContainer = new ArrayList<SubmissionSetClientDto>();
		ArrayList<AssociationClientDto> associationContainer = new ArrayList<AssociationClientDto>();
		
		boolean isMultiSubmission = false;
		// The document and each previous version are added in chain order; once any of them has a
		// single-submission set, isMultiSubmission becomes false for the document part.
		if(rq.getDocument()!=null) {
			DocumentClientDto doc = rq.getDocument();
			documentContainer.add(doc);
			isMultiSubmission = collectAssociations(submissionContainer,associationContainer,doc);
			DocumentClientDto previous = doc.getPreviousVersionDocument();
			while(previous!=null) {
				documentContainer.add(previous);
				isMultiSubmission = collectAssociations(submissionContainer,associationContainer,previous) || isMultiSubmission;
				previous = previous.getPreviousVersionDocument();
			}
		}
		// The folder's first collectAssociations result is assigned, not combined, so the flag
		// then reflects only the folder chain.
		if (rq.getFolder() != null) {
			FolderClientDto folder = rq.getFolder();
			folderContainer.add(folder);
			isMultiSubmission = collectAssociations(submissionContainer, associationContainer,folder);
			FolderClientDto previous = folder.getPreviousVersionFolder();
			while (previous!=null) {
				folderContainer.add(previous);
				isMultiSubmission = collectAssociations(submissionContainer,associationContainer,previous) || isMultiSubmission;
				previous = previous.getPreviousVersionFolder();
			}
		}
		// At least one submission set must be collected unless every object belongs only to
		// multi-object submissions; at least one association is required in every case.
		if (submissionContainer.size()==0 && !isMultiSubmission) {
			throw new Exception("If you want to delete a document you have also to provide the SubmissionSet!");
		}
		if (associationContainer.size() == 0) {
			throw new Exception("If you want to delete a document you have also to provide all Associations!");
		}
		
		// Repository removal runs before the registry delete; if it throws, the registry objects
		// are left untouched.
		if(rq.isRemoveDocuments() && rq.getDocument()!=null) {
			ArrayList<DocumentClientDto> removeDocumentContainer = new ArrayList<DocumentClientDto>();
			removeDocumentContainer.add(rq.getDocument());
			XdsAuditParameter auditParameter = createAuditParameter(xdsPatId.createXdsPatId(),rq);
			if(auditParameter!=null) {
				ParticipantObject po = new ParticipantObject(rq.getDocument().getUniqueId(),null,null,null,null);
				po.setDetailType("urn:ihe:iti:xds:2007:repositoryUniqueId");
				// The repository unique id is recorded as the audit detail value in the platform's
				// default charset bytes.
				po.setDetailValue(rq.getDocument().getRepositoryUniqueId().getBytes());
				auditParameter.setParticipantObject(po);
			}
			XDSSource_Connector.removeDocuments(removeDocumentContainer,xdsSource,removeDocumentsEndpoint,auditParameter,log);
		}
		// A fresh audit parameter is built for the registry delete, and participant objects are
		// added for the document, each folder version, each submission set and each association.
		XdsAuditParameter auditParameter = createAuditParameter(xdsPatId.createXdsPatId(),rq);
		if(auditParameter!=null) {
			if (rq.getDocument() != null) {
				ParticipantObject po = new ParticipantObject(rq.getDocument().getUniqueId(), "document entry object type", "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (FolderClientDto folder : folderContainer) {
				ParticipantObject po = new ParticipantObject(folder.getUniqueId(), "folder classification node", "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (SubmissionSetClientDto submission : submissionContainer) {
				ParticipantObject po = new ParticipantObject(submission.getUniqueId(), "submission set classification node", "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd", null, null);
				auditParameter.setParticipantObject(po);
			}
			for (AssociationClientDto association : associationContainer) {
				ParticipantObject po = new ParticipantObject(association.getId(), "association type", association.getAssociationType(), null, null);
				auditParameter.setParticipantObject(po);
			}
		}
		// All collected documents, folders, submission sets and associations are deleted in one
		// registry request.
		XDSSource_Connector.deleteDocumentSet(documentContainer,folderContainer,submissionContainer,associationContainer,xdsSource,deleteDocumentSetEndpoint,auditParameter,log);
		
		XdsSrcSubmitRsp rsp = createResponse(rq.getPatient());
		return rsp;
	}

	/**
	 * Adds the document's associations, including any nested association, to associationContainer,
	 * and adds each single-submission set found on the document or its associations to
	 * submissionContainer. Returns true only when none of those sets is a single submission.
	 */
	private boolean collectAssociations(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, DocumentClientDto doc) throws Exception {
		boolean isMultiSubmission = true;
		// Both checks need the document to come from a query that also returned its submission set
		// and associations; without them the delete cannot name every object.
		if (doc.getSubmissionSet() == null) {
			throw new Exception("Document contains no SubmissionSet, delete not possible! You need a xds query which returns also SubmissionSet");
		}
		if (doc.getAssociations() == null || doc.getAssociations().size() == 0) {
			throw new Exception("Document contains no Associations, delete not possible! You need a xds query which returns also Associations");
		}
		if (doc.getSubmissionSet().isSingleSubmission()) {
			submissionContainer.add(doc.getSubmissionSet());
			isMultiSubmission = false;
		}
		ArrayList<AssociationClientDto> associations = doc.getAssociations();
		for (AssociationClientDto association : associations) {
			
			associationContainer.add(association);
			
			if (association.getAssociation()!=null) {
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet()!=null && association.getSubmissionSet().isSingleSubmission()) {
				submissionContainer.add(association.getSubmissionSet());
				isMultiSubmission = false;
			}
		}
		return isMultiSubmission;
	}
	/**
	 * Folder counterpart of the document version, with the same checks, collection and return
	 * value.
	 */
	private boolean collectAssociations(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, FolderClientDto folder) throws Exception {
		boolean isMultiSubmission = true;
		if (folder.getSubmissionSet() == null) {
			throw new Exception("Folder contains no SubmissionSet, delete not possible! You need a xds query which returns also SubmissionSet");
		}
		if (folder.getAssociations() == null || folder.getAssociations().size() == 0) {
			throw new Exception("Folder contains no Associations, delete not possible! You need a xds query which returns also Associations");
		}
		if (folder.getSubmissionSet().isSingleSubmission()) {
			submissionContainer.add(folder.getSubmissionSet());
			isMultiSubmission = false;
		}
		ArrayList<AssociationClientDto> associations = folder.getAssociations();
		for (AssociationClientDto association : associations) {
			associationContainer.add(association);
			if (association.getAssociation()!=null) {
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet()!=null && association.getSubmissionSet().isSingleSubmission()) {			
				submissionContainer.add(association.getSubmissionSet());
				isMultiSubmission = false;
			}
		}
		return isMultiSubmission;
	}

	
	/**
	 * Approve and deprecate share updateAvailabiltyStatus; the concrete request class decides
	 * which connector call is made.
	 */
	public XdsSrcSubmitRsp approve(XdsSrcApproveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return (XdsSrcSubmitRsp) approve.execBase(rq, connectionContext, log);
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApproveRq> approve = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcApproveRq>(this, "approve") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApproveRq rq, STLSoap t) throws Exception {
			return updateAvailabiltyStatus(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcApproveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return updateAvailabiltyStatus(rq, connectionContext, t);
		}
	};
	
	public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return (XdsSrcSubmitRsp) deprecate.execBase(rq, connectionContext, log);
	}
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcDeprecateRq> deprecate = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcDeprecateRq>(this, "deprecate") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcDeprecateRq rq, STLSoap t) throws Exception {
			return updateAvailabiltyStatus(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcDeprecateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return updateAvailabiltyStatus(rq, connectionContext, t);
		}
	};
	
	/**
	 * Needs at least one of folder, document, submission or association; the home community for
	 * source selection is taken from the document, else the folder, else none.
	 */
	private XdsSrcSubmitRsp updateAvailabiltyStatus(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getFolder() == null && rq.getDocument() == null && rq.getSubmission() == null && rq.getAssociation() == null) {
			throw new Exception("No folder, document or association given for update availabilty status!");
		}
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), (rq.getDocument())!=null ? rq.getDocument().getHomeCommunityId() : (rq.getFolder()!=null ? rq.getFolder().getHomeCommunityId() : null), log);
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4Update(getSession().getUsr(),log);
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler.updateAvailabiltyStatus: xdsPatId= "+xdsPatId);
		// Objects that arrive without a patient id get the resolved XDS patient id, so the update
		// request names the patient on each object.
		if (rq.getFolder() != null && rq.getFolder().getPatientId() == null) {
			rq.getFolder().setPatientId(xdsPatId.createXdsPatId());
		}
		if (rq.getDocument() != null && rq.getDocument().getPatientId() == null) {
			rq.getDocument().setPatientId(xdsPatId.createXdsPatId());
		}
		if (rq.getSubmission() != null && rq.getSubmission().getPatientId() == null) {
			rq.getSubmission().setPatientId(xdsPatId.createXdsPatId());
		}
		// Only deprecate and approve requests are dispatched; any other subclass of XdsSrcUpdateRq
		// reaching here is rejected after the patient ids have been filled in.
		if (rq instanceof XdsSrcDeprecateRq) {
			XDSSource_Connector.deprecate(rq.getFolder(), rq.getDocument(), rq.getAssociation(), rq.getSubmission(), xdsSource, endpoint,createAuditParameter(xdsPatId.createXdsPatId(),rq),log);
		} else if (rq instanceof XdsSrcApproveRq) {
			XDSSource_Connector.approve(rq.getFolder(),rq.getDocument(),rq.getAssociation(),rq.getSubmission(),xdsSource,endpoint,createAuditParameter(xdsPatId.createXdsPatId(),rq),log);			
		} else {
			throw new Exception("Update availabilty status unknown!");
		}
		return createResponse(rq.getPatient());
	}

	
	
	
	
	//	###################### UPDATE ############################

	public XdsSrcSubmitRsp update(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return (XdsSrcSubmitRsp) update.execBase(rq, connectionContext, log);
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcUpdateRq> update = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcUpdateRq>(this, "update") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcUpdateRq rq, STLSoap t) throws Exception {
			return _update(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			return _update(rq, connectionContext, t);
		}
	};

	/**
	 * Sends a metadata update for a document or folder. A restricted update uses its own endpoint,
	 * otherwise the regular update endpoint is used.
	 */
	private XdsSrcSubmitRsp _update(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getDocument() == null && rq.getFolder() == null) {
			throw new Exception("No document or folder given for update!");
		}
		XdsSource xdsSource = ((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), ((rq.getDocument()) != null ? rq.getDocument().getHomeCommunityId() : rq.getFolder().getHomeCommunityId()), log);
		SoapEndpoint endpoint = null;
		if (rq.isRestrictedUpdate()) {
			endpoint = xdsSource.getSoapEndpoint4RestrictedUpdate(getSession().getUsr(), log);
		} else {
			endpoint = xdsSource.getSoapEndpoint4Update(getSession().getUsr(), log);
		}
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler._update: xdsPatId= " + xdsPatId);
		DocumentClientDto document = rq.getDocument();
		// The unique id is collected before the connector call so that it is reported as given in
		// the request.
		List<String> documentUniqueIDs = new ArrayList<String>();
		if (document != null && document.getUniqueId()!= null && document.getUniqueId().length()!= 0)
			documentUniqueIDs.add(document.getUniqueId());
		XDSSource_Connector.update(document, rq,xdsSource, endpoint,createAuditParameter(xdsPatId.createXdsPatId(),rq), log);
		XdsSrcSubmitRsp rsp = createResponse(rq.getPatient());
		// The updated document is echoed without its bytes, as a one-element list.
		if (document != null) {
			rsp.setDocumentUniqueIDs(documentUniqueIDs);
			document.setBytes(null);
			List<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
			documentList.add(document);
			rsp.setDocumentList(documentList);
		}
		return rsp;
	}
	
	
	//	###################### MOVE DOCUMENT TO OTHER PATIENT ############################

	public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdsSrcSubmitRsp) moveDocumentToPatient.execBase(rq, connectionContext, t);
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcMoveRq> moveDocumentToPatient = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcMoveRq>(this, "moveDocumentToPatient") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcMoveRq rq, STLSoap t) throws Exception {
			return _moveDocumentToPatient(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			return _moveDocumentToPatient(rq, connectionContext, t);
		}
	};

	/**
	 * Moves one document to the patient named in the request: the XDS id resolved from that
	 * patient is passed to the connector with the document and the single-document flag.
	 */
	private XdsSrcSubmitRsp _moveDocumentToPatient(XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getDocument() == null) {
			throw new Exception("No document given for move!");
		}
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4Update(getSession().getUsr(),log);
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler.moveDocumentToPatient: xdsPatId= "+xdsPatId);
		XDSSource_Connector.moveDocumentToOtherPatient(xdsPatId, rq.getDocument(),rq.isSingleDocumentMove(), xdsSource,endpoint, createAuditParameter(xdsPatId.createXdsPatId(),rq), log);
		XdsSrcSubmitRsp rsp = createResponse(rq.getPatient());
		return rsp;
	}
	
	//	###################### LINK ############################

	public XdsSrcSubmitRsp link(XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdsSrcSubmitRsp) link.execBase(rq, connectionContext, t);
	}
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcLinkRq> link = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcLinkRq>(this, "link") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcLinkRq rq, STLSoap t) throws Exception {
			return _link(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _link(rq, connectionContext, t);
		}
	};

	/**
	 * Links two documents with the given relation through a register request; both documents and a
	 * non-empty relation are required before any endpoint is resolved.
	 */
	private XdsSrcSubmitRsp _link(XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getDocumentSource() == null || rq.getDocumentTarget() == null) {
			throw new Exception("No source and target document given for link!");
		}
		if (rq.getRelation() == null || rq.getRelation().length() == 0) {
			throw new Exception("No relation given for link!");
		}
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4Register(getSession().getUsr(),log);
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler._update: xdsPatId= "+xdsPatId);
		XDSSource_Connector.link(rq.getDocumentSource(), rq.getDocumentTarget(), rq.getRelation(), rq.getSubmission(),xdsSource,endpoint,createAuditParameter(xdsPatId.createXdsPatId(),rq),log);
		XdsSrcSubmitRsp rsp = createResponse(rq.getPatient());
		return rsp;
	}

	//	###################### UNLINK ############################

	public XdsSrcSubmitRsp unlink(XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (XdsSrcSubmitRsp) unlink.execBase(rq, connectionContext, t);
	}

	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcUnlinkRq> unlink = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcUnlinkRq>(this, "unlink") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcUnlinkRq rq, STLSoap t) throws Exception {
			return _unlink(rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _unlink(rq, connectionContext, t);
		}
	};

	/**
	 * Removes the document's links rather than the document: submission sets and associations are
	 * collected for the document and each previous version, and deleteDocumentSet gets null
	 * document and folder lists so the objects themselves stay.
	 */
	private XdsSrcSubmitRsp _unlink(XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		if (rq.getDocument() == null) {
			throw new Exception("No document given for delete!");
		}
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4DeleteDocumentSet(getSession().getUsr(),log);
		Hl7PatId xdsPatId = getHL7Patient(rq, xdsSource, connectionContext, log);
		log.info("XdsSourceHandler._delete: xdsPatId= "+xdsPatId);
		ArrayList<SubmissionSetClientDto> submissionContainer = new ArrayList<SubmissionSetClientDto>();
		ArrayList<AssociationClientDto> associationContainer = new ArrayList<AssociationClientDto>();
		FolderClientDto folder = rq.getFolder();
		DocumentClientDto doc = rq.getDocument();
		collectReferences(submissionContainer,associationContainer,folder,doc);
		DocumentClientDto previous = doc.getPreviousVersionDocument();
		while(previous!=null) {
			collectReferences(submissionContainer,associationContainer,folder,previous);
			previous = previous.getPreviousVersionDocument();
		}
		XDSSource_Connector.deleteDocumentSet(null,null,submissionContainer,associationContainer,xdsSource,endpoint,createAuditParameter(xdsPatId.createXdsPatId(),rq),log);
		XdsSrcSubmitRsp rsp = createResponse(rq.getPatient());
		return rsp;
	}
	
	/**
	 * Collects the associations whose target is the document's parent document id, plus, when a
	 * folder is given, the associations from the folder and each earlier folder version to this
	 * document; a document without associations adds nothing.
	 */
	private void collectReferences(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, FolderClientDto folder, DocumentClientDto doc) {
		if (doc==null || doc.getAssociations() == null) {
			return;
		}
		ArrayList<AssociationClientDto> associations = doc.getAssociations();
		for (AssociationClientDto association : associations) {
			if (association.getTarget().equals(doc.getParentDocumentId())) {
				associationContainer.add(association);
				if (association.getAssociation()!=null) {
					associationContainer.add(association.getAssociation());
				}
				if (association.getSubmissionSet()!=null && association.getSubmissionSet().isSingleSubmission()) {
					submissionContainer.add(association.getSubmissionSet());
				}
			}
			
			// The folder chain is walked again for every association of the document, so each
			// association is compared with every folder version.
			if (folder != null) {
				collectPreviousFolderReferences(submissionContainer,associationContainer,association,folder,doc);
				FolderClientDto previousFolder = folder.getPreviousVersionFolder();
				while(previousFolder!=null) {
					collectPreviousFolderReferences(submissionContainer,associationContainer,association,previousFolder,doc);
					previousFolder = previousFolder.getPreviousVersionFolder();
				}
			}
		}
	}

	/**
	 * Matches an association running from this folder's UUID to this document's UUID and collects
	 * it, its nested association and its single-submission set.
	 */
	private void collectPreviousFolderReferences(ArrayList<SubmissionSetClientDto> submissionContainer, ArrayList<AssociationClientDto> associationContainer, AssociationClientDto association, FolderClientDto folder, DocumentClientDto doc) {
		if (association.getSource().equals(folder.getUUID()) && association.getTarget().equals(doc.getUUID())) {
			associationContainer.add(association);
			if (association.getAssociation()!=null) {
				associationContainer.add(association.getAssociation());
			}
			if (association.getSubmissionSet()!=null && association.getSubmissionSet().isSingleSubmission()) {
				submissionContainer.add(association.getSubmissionSet());
			}
		}
	}

	

	/**
	 * Retrieves a document through the consumer plugin and buffers the whole content in memory;
	 * image and document streams are both copied into the same buffer.
	 */
	private byte[] retrieveDocument(DocumentClientDto metadata, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
		EhrXdsRetrReq request = new EhrXdsRetrReq(metadata);
		consumer.retrieveDocument(request,new EhrXdsRetrieveListener() {
			@Override
			public void loadImage(InputStream imageStream, String mimeType) throws Exception { FileSystemUtil.copyInOut(imageStream, baos); }
			@Override
			public void loadDocument(InputStream docStream) throws Exception { FileSystemUtil.copyInOut(docStream,baos); }
		},connectionContext,t);
		return baos.toByteArray();
		
	}

	// ###################### SUBMIT XDR ############################

	public XdsSrcSubmitRsp submitXDR(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException { return (XdsSrcSubmitRsp) submitXDR.execBase(rq, connectionContext, t); }
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdrSrcSubmitRq> submitXDR = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdrSrcSubmitRq>(this, "submit") {
		@Override
		protected XdsSrcSubmitRsp exec(XdrSrcSubmitRq rq, STLSoap t) throws Exception { return _submitXDR(rq, null, t); }
		@Override
		protected XdsSrcSubmitRsp exec(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _submitXDR(rq, connectionContext, t); }
	};

	/**
	 * Forwards an existing document by XDR: its bytes are retrieved first, then sent with sender,
	 * recipients, subject and text to the XDR endpoint.
	 */
	private XdsSrcSubmitRsp _submitXDR(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		byte[] documentBytes = retrieveDocument(rq.getDocument(),connectionContext,log);
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);		
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4ProvideAndRegisterXDR(getSession().getUsr(),log);
		// The audit parameter uses the document's patient id and no request, so only the IHE audit
		// setting decides whether one is built.
		XDSSource_Connector.submitXdr(rq.getDocument(),rq.getSubmissionSet(),documentBytes,rq.getFrom(),rq.getRecipients(),rq.getSubject(),rq.getText(),xdsSource, endpoint,createAuditParameter(rq.getDocument().getPatientId(),null), log);
		return new XdsSrcSubmitRsp(null);
	}
	

	//	###################### Prepare PatientId ############################

	private static final String HANDLE_PREPARE_PAT="preparePatient";
	
	
	// START: execution plan definition #############
	private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _prepPatExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this,HANDLE_PREPARE_PAT) {
		@Override
		protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception { return _preparePatForXds(rq,null,t); }
		@Override
		protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception { return _preparePatForXds(rq,connectionContext,t); }
	};
	
	// END: execution plan definition ###############

	public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getPrepPatExec() { return _prepPatExec; }


	/**
	 * Resolves the patient's local and XDS ids through XdsPidDetector and returns the updated
	 * patient as the single entry of the response list.
	 */
	private EhrPatientRsp _preparePatForXds(EhrPatientRq rq,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		EhrPatientClientDto pat=rq.getRequestData();
		
		Hl7PatId localPatId = _findLocalPID(pat);
		t.info("XdsSourceHandler._preparePatForXds: localPatId= "+localPatId);
		PatientHolder patH=new PatientHolder(pat,localPatId);
		new XdsPidDetector(getSession(),((XdsSourceEBPCfg) getCfg()).isFeedXdsId()).findXdsPID(true,patH,connectionContext,t);
		pat=patH.getPatient();
		Hl7PatId xdsPatId = patH.getXdsID();
		t.info("XdsSourceHandler._preparePatForXds: xdsPatId= "+xdsPatId);
		
		ArrayList<EhrPatientClientDto> result=new ArrayList<EhrPatientClientDto>();
		result.add(pat);
		EhrPatientRsp rsp=new EhrPatientRsp(result);
		return rsp;
	}
		
	/**
	 * Submits exactly one new document that relates to an existing one; rel becomes the parent
	 * relationship, for example "RPLC" for replace. Configured source-patient and XDS domains take
	 * precedence over the local working and XDS domains.
	 */
	private XdsSrcSubmitRsp _submitRelation(String rel, XdsSrcApRpReq rq, STLSoap log) throws Exception {
		XdsSource xdsSource=((XdsSourceEBPCfg) getCfg()).getXdsSourceForHomeComOrName(rq.getXdsSource(), null, log);
		SoapEndpoint endpoint=xdsSource.getSoapEndpoint4ProvideAndRegister(getSession().getUsr(),log);
		Domain locWorkDom=((XdsSourceEBPCfg) getCfg()).getEhrDomains().getLocalWorkingDomain(getUserOrganisation());
		if (xdsSource.getSourcePatientIdDomain() != null) {
			locWorkDom = xdsSource.getSourcePatientIdDomain();
		}
		log.info("XdsSourceHandler._submitRelation: locWorkDom= "+locWorkDom);
		Domain locXdsDom=((XdsSourceEBPCfg) getCfg()).getEhrDomains().getLocalXdsDomain();
		if (xdsSource.getXdsDomain() != null) {
			locXdsDom = xdsSource.getXdsDomain();
		}
		log.info("XdsSourceHandler._submitRelation: locXdsDom= "+locXdsDom);

		EhrPatientClientDto pat=rq.getPatient();
		DocumentClientDto oldDoc=rq.getOldDocument();
		SourceSubmissionClientDto subm=rq.getSrcSubmission();
		
		log.addContent(STLLevel.TRACE,new STLContentClientDto(pat,"Patient"));
		log.addContent(STLLevel.TRACE,new STLContentClientDto(oldDoc,"old Document"));
		log.addContent(STLLevel.TRACE,new STLContentClientDto(subm,"SourceSubmission"));
		
		// validate new doc given in SrcSubm
		ArrayList<DocumentClientDto> docs=subm.getDocuments();
		if(subm.getDocuments()==null || subm.getDocuments().size()==0) {
			log.error("XdsSourceHandler._submitRelation: no Doc's found in SourceSubmission -> can't make Submission without Document");
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_DOCS_IN_SRCSUBMISSION");
		}
		// Exactly one new document is required and a folder is refused.
		if(docs.size()>1) {
			log.error("XdsSourceHandler._submitRelation: exact ONE Document must be given !");
			throw new EhrException(EhrExceptionCode.XDSSRC, "ONLY_ONE_DOC_ALLOWED");
		}
		DocumentClientDto newDoc=docs.get(0);
		
		if(subm.getFolder()!=null) throw new EhrException(EhrExceptionCode.XDSSRC, "NO_FOLDER_ALLOWED");
		
		log.info("XdsSourceHandler._submitRelation: validating SourceRecordTargetId and PatientID of oldDoc");
		// The source record target id comes either from the old document or from the patient's
		// local PIPID, as _checkForeignLifecycling decides.
		Hl7PatId srcRecTargID=_checkForeignLifecycling(pat,oldDoc,locWorkDom,log);
		
		// Exactly one PID in the XDS domain is required; _findPIDForDomain throws for none or
		// several, so the following lookup returns the same id.
		Hl7PatId[] patientIDs = _findPIDForDomain(pat, locXdsDom, false);
		if(patientIDs==null || patientIDs.length == 0)
			throw new Exception("No XDS PatientID found for domain "+locXdsDom.domain());
		Hl7PatId xdsPatId=_findPIDForDomain(pat,locXdsDom,false)[0];
		log.info("XdsSourceHandler._submitRelation: xdsPatId= "+xdsPatId);
		
		// the ownDocument_setId of the old document is carried over to the new one
		List<String> referecedIdList = oldDoc.getReferenceIdList();
		// Every ownDocument_setId reference of the old document is appended to the new document's
		// reference list, creating the list when it is null.
		if (referecedIdList != null) {
			for (String referecedId : referecedIdList) {
				if (referecedId.contains("urn:elga:iti:xds:2014:ownDocument_setId")) {
					ArrayList<String> newReferecedIdList = newDoc.getReferenceIdList();
					if (newReferecedIdList == null) {
						newReferecedIdList = new ArrayList<String>();
					}
					newReferecedIdList.add(referecedId);
					newDoc.setReferenceIdList(newReferecedIdList);
				}
			}
		}
		// The new document points at the old document's entry UUID, not its unique id.
		newDoc.setParentDocumentId(oldDoc.getUUID());
		log.info("XdsSourceHandler._submitRelation: setting ParentDocId= "+oldDoc.getUUID());
		newDoc.setParentDocumentRelationShip(rel);
		log.info("XdsSourceHandler._submitRelation: setting ParentDocRelation= "+rel);
		
		XdsCertificateUploadRq certificateUploadRequest = null;
		if(rq.isEncrypted()) {
			certificateUploadRequest = retrieveCertificateUpload(rq.getEncryptionID(),log);
		}
		
		CdaEBPAccess cda = (CdaEBPAccess)getSession().getPluginAccess(CdaEBPCreator.PLUGIN_NAME);
		// Uploaded files used by the connector are deleted after it returns normally, as in
		// _submit.
		String fileIDs[] = XDSSource_Connector.submit(new XdsPatient(pat,srcRecTargID,xdsPatId),rq,certificateUploadRequest,endpoint,xdsSource,cda,createAuditParameter(xdsPatId.createXdsPatId(),rq),log);
		_deleteFiles(fileIDs, log);
		XdsSrcSubmitRsp rsp = createResponse(pat);
		return rsp;
	}
	
	/**
	 * Chooses the source record target id for a relation submit and rejects documents whose source
	 * id belongs to another local domain.
	 */
	private Hl7PatId _checkForeignLifecycling(EhrPatientClientDto pat, DocumentClientDto doc,Domain locWorkDom,STLSoap t) throws Exception {
		Hl7PatId srcRecTargID=null;
		boolean allowForeignLifecycling=((XdsSourceEBPCfg) getCfg()).isAllowForeignLifecycling();
		// Because && binds tighter than ||, the document's id is used when foreign lifecycling is
		// off and the document has one, or whenever the patient has no local PIPID.
		if(!allowForeignLifecycling && doc.getSourceRecordTargetId()!=null || pat.getLocalPIPID()==null) {
			String oldDocSourceRecTarId=doc.getSourceRecordTargetId();
			t.debug("XdsSourceHandler._checkForeignLifecycling: doc sourceRecordTargetID= "+oldDocSourceRecTarId);
			t.debug("XdsSourceHandler._checkForeignLifecycling: locWorkDom= "+locWorkDom);
			srcRecTargID=Hl7PatId.createHl7PatIdFromXdsPatID(oldDocSourceRecTarId);
			String docLocDom=srcRecTargID.getDomainId();
			t.debug("XdsSourceHandler._checkForeignLifecycling: comparing sourceRecordTargetLocalDomain '"+docLocDom+"' with configured localWorkingDomain '"+locWorkDom.domain()+"'");
			
			// The domain id of the document's source id may match either the domain or the
			// namespace of the local working domain. Example: a document id in domain "A" with
			// local working domain "A" passes; domain "B" throws.
			if(docLocDom!=null && (docLocDom.equals(locWorkDom.domain()) || docLocDom.equals(locWorkDom.nameSpace()))) {
				t.debug("XdsSourceHandler._checkForeignLifecycling: domId matches locWorkDom -> using doc's SourceRecordTargetId for srcRecTargID= "+srcRecTargID);
			} else {
				throw new EhrException(EhrExceptionCode.XDSSRC, "DOC_SRC_RECORD_TARGET_ID_NOT_MATCHES_LOCWORKDOM");
			}
		} else {
			srcRecTargID=Hl7PatId.createHl7PatIdFromPix(pat.getLocalPIPID());
		}
		return srcRecTargID;
	}

	/**
	 * Uses the first PIPID of the patient as its local id; a patient without PIPIDs raises
	 * NO_LOCPID_FOUND.
	 */
	private Hl7PatId _findLocalPID(EhrPatientClientDto pat) throws Exception {
		EhrPIDClientDto locPid=pat.getPIPIDs().isEmpty() ? null : (EhrPIDClientDto) pat.getPIPIDs().get(0);
		Hl7PatId localPatId = null;
		if (locPid!=null) {
			localPatId=Hl7PatId.createHl7PatIdFromPix(locPid);
		} else {
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_LOCPID_FOUND");
		}
		
		return localPatId;
	}

	/** get pid for domain validates if only 1 pid and get more if allowed
	 * 
	 * @param pat
	 * @param domain
	 * @param allowMultiple
	 * @return
	 * @throws Exception
	 */
	private Hl7PatId[] _findPIDForDomain(EhrPatientClientDto pat, Domain domain, boolean allowMultiple) throws Exception {
		// Every caller in this class passes allowMultiple false, so the result holds exactly one
		// id. Example: two PIDs in domain "D" raise FOUND_MULTIPLE_PIDS, none raises NO_PID_FOUND.
		if(domain==null)
			throw new EhrException(EhrExceptionCode.XDSSRC, "GIVEN_DOMAIN_TO_GET_FROM_PAT_IS_NULL");
		List<EhrPIDClientDto> foundPids=pat.getPIPIDForDomain(domain.domain());
		Hl7PatId[] patIdsToReturn=null;
		if(foundPids==null || foundPids.isEmpty())
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_PID_FOUND"+" FOR DOMAIN '"+domain.domain()+"'");
		if(!allowMultiple && foundPids.size()>1)
			throw new EhrException(EhrExceptionCode.XDSSRC, "FOUND_MULTIPLE_PIDS"+" FOR DOMAIN '"+domain.domain()+"'");
		patIdsToReturn=new Hl7PatId[foundPids.size()];
		for(int i=0; i<foundPids.size(); i++)
			patIdsToReturn[i]=Hl7PatId.createHl7PatIdFromPix(foundPids.get(i));
		return patIdsToReturn;
	}

	/**
	 * When the source has a configured XDS domain, the patient's single PID in that domain is
	 * returned directly; otherwise the local PID is resolved and XdsPidDetector supplies the XDS
	 * id.
	 */
	private Hl7PatId getHL7Patient(XdsSrcBaseRq rq, XdsSource xdsSource, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		Domain alternativeSrcPatIdDomain=xdsSource.getXdsDomain();
		if(alternativeSrcPatIdDomain!=null) {
			log.info("XdsSourceHandler._submit: configured alternative source patient id domain available: "+alternativeSrcPatIdDomain);
			Hl7PatId xdsPatId=_findPIDForDomain(rq.getPatient(),alternativeSrcPatIdDomain,false)[0];
			log.info("XdsSourceHandler._submit: alternative source patient id: "+xdsPatId);			
			return xdsPatId;
		} else {
			Hl7PatId localPatId = _findLocalPID(rq.getPatient());
			log.info("XdsSourceHandler.getHL7Patient: localPatId= "+localPatId);
			PatientHolder patH=new PatientHolder(rq.getPatient(),localPatId);
			new XdsPidDetector(getSession(), ((XdsSourceEBPCfg) getCfg()).isFeedXdsId()).findXdsPID(false,patH,connectionContext,log);
			Hl7PatId xdsPatId = patH.getXdsID();
			return xdsPatId;
		}
	}

	
	/**
	 * Every registry operation answers with the request patient and an empty response detail; the
	 * submit path adds documents and success entries later.
	 */
	private XdsSrcSubmitRsp createResponse(EhrPatientClientDto pat) {		// save original pid to RSP
		XdsSrcSubmitRsp rsp=new XdsSrcSubmitRsp(pat);
		EhrResponseDetail detail=new EhrResponseDetail();
		rsp.setResponseDetail(detail);
		return rsp;
	}
	
	/**
	 * Written by the data-store callback in retrieveCertificateUpload and read right after
	 * readData returns.
	 */
	private XdsCertificateUploadRq certificateUpload = null;
	
	/**
	 * Reads the certificate data stored under storeID in the session area of the data store; a
	 * missing storeID or an empty result throws, so callers either get a request or an exception.
	 */
	private XdsCertificateUploadRq retrieveCertificateUpload(String storeID, STLSoap t) throws Exception {
		if(storeID==null)
			throw new Exception("Found no StoreID to retrieve Certificate Data. Document cannot be signed or encrypted!");
		// Reset first so a value left from an earlier call cannot be returned when this read
		// yields nothing.
		certificateUpload = null;
		
		DataStoreEBPAccess dataStore=(DataStoreEBPAccess)getSession().getPluginAccess(DataStoreEBPCreator.PLUGIN_NAME);

		SDSReadRq readRq=new SDSReadRq();
		readRq.setDataStoreArea(dataStore.getSessionArea());
		readRq.setStoreID(storeID);
		SDSRetrieveListener retrL=new SDSRetrieveListener() {

			@Override
			public void readData(InputStream in, Object objIfNoStream)
					throws Exception {
				
				// The stored object arrives as objIfNoStream and must be a
				// CertificateUploadStoreObj; the stream argument is ignored.
				CertificateUploadStoreObj storeObj=(CertificateUploadStoreObj) objIfNoStream;
				certificateUpload = storeObj.getRq();
			}
		};
		dataStore.readData(readRq, retrL, t);
		if(certificateUpload==null)
			throw new Exception("Certificate retrieve from StoreID "+storeID+" failed, XdsCertificateUploadRequest is null!");
		t.info("XdsSourceHandler.retrieveCertificateUpload: certificate data retrieved from StoreID "+storeID);
		return certificateUpload;
	}

	// #############################################################################
	// ###################### 3D SCREENSHOT ########################################
	// #############################################################################
	
	public EhrTrigger3DScreenshotRsp submit3DScreenshot(EhrTrigger3DScreenshotRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (EhrTrigger3DScreenshotRsp) submit3DScreenshot.execBase(rq, connectionContext, t);
	}
	
	private SHandlerExecRspRq<EhrTrigger3DScreenshotRsp, EhrTrigger3DScreenshotRq> submit3DScreenshot = new SHandlerExecRspRq<EhrTrigger3DScreenshotRsp, EhrTrigger3DScreenshotRq>(this, "submit3DScreenshot") {
		@Override
		protected EhrTrigger3DScreenshotRsp exec(EhrTrigger3DScreenshotRq rq, STLSoap t) throws Exception {
			return _submit3DScreenshot(rq, null, t);
		}

		@Override
		protected EhrTrigger3DScreenshotRsp exec(EhrTrigger3DScreenshotRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			return _submit3DScreenshot(rq, connectionContext, t);
		}
	};
		   
	/**
	 * Looks up a document by unique id, downloads each requested image and appends every image as
	 * its own JPEG document to that document through _append.
	 */
	private EhrTrigger3DScreenshotRsp _submit3DScreenshot(EhrTrigger3DScreenshotRq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");

		XdsQArgsDocumentByUid uid = new XdsQArgsDocumentByUid();
		uid.setUniqueIds(new String[] {request.getDocumentUniqueId()});
		
		EhrXdsQArgsReq queryRequest = new EhrXdsQDocumentByUidReq();

		queryRequest.setXdsConsumer(request.getXdsConsumer());
		queryRequest.setRequestData(request.getPatient().getPid());
		queryRequest.setQueryArguments(uid);
		EhrXdsQRsp response = consumer.queryPatientContent(queryRequest,connectionContext,t);
		PatientContentClientDto patientContent = response.getResponseData();
		if(patientContent==null) {
			throw new Exception("No document found for uniqueID "+request.getDocumentUniqueId()+"!");
		}
		List<DocumentClientDto> kosDocuments = patientContent.getDocuments();
		// The query must yield exactly one document, and it must be neither deprecated nor remote;
		// otherwise nothing is downloaded.
		if(kosDocuments==null || kosDocuments.size()!=1) {
			throw new Exception("No document found for uniqueID "+request.getDocumentUniqueId()+"!");
		}
		// document flagAsDeprecated check
		if(kosDocuments.get(0).getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			throw new Exception("Document uniqueID "+request.getDocumentUniqueId()+" is "+kosDocuments.get(0).getDocStatus());	
		}
		if(kosDocuments.get(0).isFlagRemoteDocSet()) {
			throw new Exception("Document uniqueID "+request.getDocumentUniqueId()+" is not local!");
		}
		// With no image URLs the lookup still runs, but an empty response is returned without
		// submitting.
		List<String> imageURLs = request.getImageURLs();
		if(imageURLs==null || imageURLs.size()==0) {
			return new EhrTrigger3DScreenshotRsp();
		}
		List<String> imageIDs = new ArrayList<String>();
		// Each URL is the image host followed by the image path; all images are downloaded before
		// the first append, so a failed download submits nothing.
		for(String imageURL : imageURLs) {
			imageIDs.add(getJpegScreenshot(request.getImageHost()+imageURL));
		}
		DocumentClientDto kosDocument = kosDocuments.get(0);
		DocumentClientDto kos = new DocumentClientDto();
		kos.setUUID(kosDocument.getUUID());
		kos.setPatientId(kosDocument.getPatientId());
		kos.setReferenceIdList(kosDocument.getReferenceIdList());
		for(String imageID : imageIDs) {
			// Each screenshot copies the found document's metadata but clears its ids, hash, size,
			// repository and parent data so the submission treats it as new content.
			DocumentClientDto screenshotDocument = new DocumentClientDto(kosDocument);
			screenshotDocument.setLoaderUri(imageID);
			screenshotDocument.setMimeType("image/jpeg");
			screenshotDocument.setCreationTime(null);
			
			screenshotDocument.setUniqueId(null);
			screenshotDocument.setUUID(null);
			screenshotDocument.setHash(null);
			screenshotDocument.setSize(null);
			screenshotDocument.setRepositoryUniqueId(null);
			
			screenshotDocument.setParentDocument(null);
			screenshotDocument.setParentDocumentId(null);
			screenshotDocument.setParentDocumentRelationShip(null);
			
			// The submission set takes name, description and the type code as content type from
			// the screenshot document.
			SubmissionSetClientDto screenshotSubmissionSet = new SubmissionSetClientDto();
			screenshotSubmissionSet.setName(screenshotDocument.getName());
			screenshotSubmissionSet.setDescription(screenshotDocument.getDescription());
			screenshotSubmissionSet.setContentTypeCode(screenshotDocument.getTypeCode());
			
			ArrayList<DocumentClientDto> screenshotDocuments = new ArrayList<DocumentClientDto>();
			screenshotDocuments.add(screenshotDocument);
			SourceSubmissionClientDto screenshotSubmission = new SourceSubmissionClientDto();
			screenshotSubmission.setDocuments(screenshotDocuments);
			screenshotSubmission.setSubmissionSet(screenshotSubmissionSet);
			XdsSrcApRpReq appendRequest = new XdsSrcApRpReq(request.getPatient(), kos, screenshotSubmission);
			appendRequest.setXdsSource(request.getXdsSource());
			// Appends run one by one; if one fails, the earlier screenshots stay submitted and the
			// later ones are not tried.
			_append(appendRequest,connectionContext,t);
		}
		return new EhrTrigger3DScreenshotRsp();
	}
	
	/**
	 * Downloads one image with HTTP GET into UPL_FILE_DIR under a random UUID and returns that
	 * UUID as file id, which the caller uses as loaderUri.
	 */
	private String getJpegScreenshot(String screenshotURL) throws Exception{
		String fileID=UUID.randomUUID().toString();
		URL url=new URL(screenshotURL);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setDoOutput(true);
		httpConnection.setDoInput(true);
		httpConnection.setRequestMethod("GET");
		httpConnection.connect();
		InputStream responseInputStream = httpConnection.getInputStream();
		OutputStream docFile = new FileOutputStream(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).getAbsolutePath());
		try {
			// Any status other than 200 is reported with its code and URL; the connection is
			// closed and the output file stream is closed in the finally block.
			int responseCode = httpConnection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("Error "+responseCode+" retrieving the screenshot from "+screenshotURL);
			}
			FileSystemUtil.copyInOut(responseInputStream, docFile);
		} finally {
			httpConnection.disconnect();
			docFile.close();
		}
		return fileID;
	}
	

	public PdfSummaryRsp createPdfSummary(PdfSummaryRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return (PdfSummaryRsp) createPdfSummary.execBase(rq, connectionContext, t);
	}
	
	private SHandlerExecRspRq<PdfSummaryRsp, PdfSummaryRq> createPdfSummary = new SHandlerExecRspRq<PdfSummaryRsp, PdfSummaryRq>(this, "createPdfSummary") {
		@Override
		protected PdfSummaryRsp exec(PdfSummaryRq rq, STLSoap log) throws Exception {
			return _createPdfSummary(rq, null, log);
		}

		@Override
		protected PdfSummaryRsp exec(PdfSummaryRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws Exception {
			return _createPdfSummary(rq, connectionContext, log);
		}
	};
	
	/**
	 * Merges the request's uploaded PDFs and images into one new PDF in UPL_FILE_DIR and returns
	 * its id, size and metadata.
	 */
	private PdfSummaryRsp _createPdfSummary(PdfSummaryRq request, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws Exception {
		log.info("Create PDF summary "+request.getUploadedDocuments().size()+" documents");
		// The summary file id follows the upload naming pattern but ends in ".pdf", for example
		// "app_<guid>.pdf".
		String fileID = EhrApplication.getApplicationName()+"_"+IDGenerator.generateGUID(new Object())+".pdf";
		File f = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID);
		PDFMergerUtility pdfMerger = new PDFMergerUtility();
        pdfMerger.setDestinationFileName(f.getAbsolutePath());
		pdfMerger.mergeDocuments(null);
		List<DocumentClientDto> documents = request.getUploadedDocuments();
		// PDF documents are added as they are, any mime type containing "image" is first turned
		// into a one-page PDF, and any other type is left out of the summary.
		for(DocumentClientDto document : documents) {
			if(document.getMimeType().equals("application/pdf")) { //pdf
				log.debug(document.getMimeType()+" do nothing");
				// The PDF type is matched exactly and case-sensitively, while the image check
				// lowercases the mime type first.
				checkUploadFileId(document.getLoaderUri());
				pdfMerger.addSource(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, document.getLoaderUri()).getAbsolutePath());
			} else if (document.getMimeType().toLowerCase().contains("image")) { //jpg, tiff, png
				log.debug(document.getMimeType()+" create a pdf");
				DocumentClientDto pdfDocument = createImagePdf(document);
				pdfMerger.addSource(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, pdfDocument.getLoaderUri()).getAbsolutePath());
			}
		}
		// This call writes the destination file from all added sources; its size is read back from
		// disk for the response.
		pdfMerger.mergeDocuments(null);
		PdfSummaryRsp summaryResponse = new PdfSummaryRsp();
		summaryResponse.setFileID(fileID);
		summaryResponse.setMimeType("application/pdf");
		summaryResponse.setFileSize(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).length());
		DocumentClientDto documentMetadata = new DocumentClientDto();
		documentMetadata.setLoaderUri(fileID);
		documentMetadata.setMimeType("application/pdf");
		summaryResponse.setDocumentMetadata(documentMetadata);
		return summaryResponse;
	}
	
	/**
	 * Returns the document with its loaderUri pointing at a one-page PDF of the image, reusing an
	 * existing "<id>.pdf" so repeated summaries do not convert the image again.
	 */
	private DocumentClientDto createImagePdf(DocumentClientDto document) throws Exception {
		// the unchanged uploaded file
		checkUploadFileId(document.getLoaderUri());
		String uploadedDocument = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, document.getLoaderUri()).getAbsolutePath();
		// check if there is already a pdf for the uploaded file (then skip transformation of the original image)
		File uploadPdfFile = new File(uploadedDocument+".pdf");
		if(uploadPdfFile.exists()) {
			document.setLoaderUri(document.getLoaderUri()+".pdf");
			return document;
		}
		// the transformed file 
		String correctedFile = null;
		// A failed orientation correction is printed and treated as having no correction, so the
		// image is used as stored.
		try {
			// look in exif chunk for orientation information, if found create corrected image file 
			correctedFile = correctOrientation(new File(uploadedDocument));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// when no corrected file is available, handle the copy of original image file
		if(correctedFile==null) {
			// copy original figure out file extention that should match mimetype 
			String fileExtention = null;
			// Only jpeg, png and tiff are copied; the extension is appended to the upload path,
			// for example "<id>" becomes "<id>.png". Other image types throw IOException.
			if(document.getMimeType().equals("image/jpeg")) { //jpeg
				fileExtention = ".jpg";
			} else if(document.getMimeType().equals("image/png")) { //png
				fileExtention = ".png";
			} else if(document.getMimeType().equals("image/tiff")) { //tiff
				fileExtention = ".tiff";
			} else { //unknow
				throw new IOException("Could not detect right file extention!");
			}
			
			// keep a copy of the uploaded doc
			correctedFile = uploadedDocument+fileExtention;
			FileUtils.copyFile(new File(uploadedDocument), new File(correctedFile));

			DocumentClientDto documentImagePDF = createImagePDF(document,uploadedDocument,correctedFile);
			return documentImagePDF;
		} else {
			// correct file already exists
			correctedFile = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, correctedFile).getAbsolutePath();
			DocumentClientDto documentImagePDF = createImagePDF(document,uploadedDocument,correctedFile);
			return documentImagePDF;
		}
	}
	
	/**
	 * Draws the image from correctedFile on a single page and saves it as
	 * "<uploadedDocument>.pdf", then points the document's loaderUri at that file.
	 */
	private DocumentClientDto createImagePDF(DocumentClientDto document,String uploadedDocument,String correctedFile) throws Exception {
			//----------- create a pdf with this image
			PDDocument pdfDocument = new PDDocument();
			try {
				InputStream in = new FileInputStream(correctedFile);
				try {
					BufferedImage bimg = ImageIO.read(in);
					float width = bimg.getWidth();
					float height = bimg.getHeight();
					// The page size equals the image size in pixels, used as PDF units, and the
					// image is drawn at the origin at full size. Example: an 800x600 image gives
					// an 800x600 page.
					PDPage page = new PDPage(new PDRectangle(width, height));
					pdfDocument.addPage(page);
					PDImageXObject img = PDImageXObject.createFromFile(correctedFile,pdfDocument);
					PDPageContentStream contentStream = new PDPageContentStream(pdfDocument, page);
					contentStream.drawImage(img, 0, 0);
					contentStream.close();
				} finally {
					in.close();
				}
				// The PDF is named after the original upload, not the corrected file, which is
				// what the reuse check in createImagePdf and _deleteFiles look for.
				pdfDocument.save(uploadedDocument+".pdf");
			} finally {
				pdfDocument.close();
			}
			document.setLoaderUri(document.getLoaderUri()+".pdf");
			return document;
		}
	
	/**
	 * Reads the EXIF orientation and, for values 2 to 8, writes a corrected JPEG into UPL_FILE_DIR
	 * and returns its file name. Returns null when there is no metadata, no IFD0 directory, no
	 * orientation tag, orientation 1 or a value outside 1 to 8.
	 */
	public static String correctOrientation(File image) throws ImageProcessingException, IOException, MetadataException {
		Metadata metadata = getImageMetadata(image);
		if(metadata==null) {
			return null;
		}
		if (!metadata.containsDirectoryOfType(ExifIFD0Directory.class)) {
			return null;
		}
		Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		// Defaults to 1 so that a directory without the orientation tag means no correction.
		int orientation = 1;
		if(directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
			orientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);;
		}
		if(orientation==1) {
			return null;
		}
		// The image is decoded once here for its size and again in transform.
		int[] imageSize = getImageSize(image);
		int width = imageSize[0];
		int height = imageSize[1];
		AffineTransform t = new AffineTransform();
	    // Each transform maps the image into the positive quadrant of the destination; cases 5 to
	    // 8 turn the image by a quarter turn, so transform is told to swap width and height.
	    switch (orientation) {
	        case 1:
	        	return null;
	        case 2: // Flip X
	        	t.scale(-1.0, 1.0);
	        	t.translate(-width, 0);
	            return transform(image,t,false);
	        case 3: // PI rotation 
	        	t.translate(width, height);
	        	t.rotate(Math.PI);
	            return transform(image,t,false);
	        case 4: // Flip Y
	        	t.scale(1.0, -1.0);
	        	t.translate(0, -height);
	            return transform(image,t,false);
	        case 5: // - PI/2 and Flip X
	        	t.rotate(-Math.PI / 2);
	        	t.scale(-1.0, 1.0);
	            return transform(image,t,true);
	        case 6: // PI/2 and translate by height
	        	// Example with width 4000 and height 3000: a point (x,y) maps to (3000-y, x), so
	        	// (0,0) goes to (3000,0) and (4000,3000) to (0,4000), filling a 3000x4000
	        	// destination.
	        	t.translate(height, 0);
	        	t.rotate(Math.PI / 2);
	            return transform(image,t,true);
	        case 7: // 3*PI/2 and Flip X
	        	t.scale(-1.0, 1.0);
	        	t.translate(-height, 0);
	        	t.translate(0, width);
	        	t.rotate( 3 * Math.PI / 2);
	            return transform(image,t,true);
	        case 8: // 3*PI/2
	        	t.translate(0, width);
	        	t.rotate( 3 * Math.PI / 2);
	            return transform(image,t,true);
	    }
	    return null;
	}
	
	/**
	 * Reads all image metadata from the file and closes the stream even when reading fails.
	 */
	public static Metadata getImageMetadata(File image) throws ImageProcessingException, IOException {
		InputStream in = new FileInputStream(image);
		Metadata metadata;
		try {
			metadata = ImageMetadataReader.readMetadata(in);
		} finally {
			in.close();
		}
		return metadata;
	}
	
	/**
	 * Applies the transform with bicubic interpolation, writes the result as JPEG to UPL_FILE_DIR
	 * under "<image name>.jpg" and returns that name; _deleteFiles later removes the file under
	 * the same name.
	 */
	private static String transform(File image, AffineTransform transform, boolean switchWidthHeight) throws IOException {
		InputStream in = new FileInputStream(image);
		BufferedImage bimage;
		try {
			bimage = ImageIO.read(in);
		} finally {
			in.close();
		}
		AffineTransformOp op = new AffineTransformOp(transform,
				AffineTransformOp.TYPE_BICUBIC);
		BufferedImage destinationImage = null;
		// The destination keeps the source image type; for quarter turns the height becomes the
		// new width.
		if(switchWidthHeight) {
			destinationImage = new BufferedImage(bimage.getHeight(),bimage.getWidth(),bimage.getType());
		} else {
			destinationImage = new BufferedImage(bimage.getWidth(),bimage.getHeight(),bimage.getType());
		}
		
		op.filter(bimage, destinationImage);
		
		String fileID = image.getName()+".jpg";
		File f = FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR,fileID);
		byte[] transformedImage = getByteArray(destinationImage);
		FileOutputStream out = new FileOutputStream(f.getAbsolutePath());
		try {
			out.write(transformedImage);
		} finally {
			out.close();
		}
		return fileID;
	}
	
	/**
	 * Encodes the image as JPEG in memory so the bytes can be written in one call.
	 */
	private static byte[] getByteArray(BufferedImage image) throws IOException {
		String formatName = "JPEG";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageIO.write(image, formatName, baos);
		baos.flush();
		byte[] imageInByte = baos.toByteArray();
		baos.close();
		return imageInByte;
	}
	
	/**
	 * Decodes the whole image to read its width and height, returned as {width, height}.
	 */
	public static int[] getImageSize(File image) throws IOException {
		InputStream in = new FileInputStream(image);
		BufferedImage bimg;
		try {
			bimg = ImageIO.read(in);
		} finally {
			in.close();
		}
		return new int[]{bimg.getWidth(),bimg.getHeight()};
	}

	public XdsSrcSubmitRsp reSubmit(XdsSrcSubmitReq reSubmitRequest,EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		return (XdsSrcSubmitRsp) reSubmit.execBase(reSubmitRequest, connectionContext, log);
	}
	
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> reSubmit = new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this, "reSubmit") {
		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq reSubmitRequest, STLSoap t) throws Exception {
			return _reSubmit(reSubmitRequest, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec(XdsSrcSubmitReq reSubmitRequest, EhrBasePluginConnectionContext connectionContext,STLSoap t) throws Exception {
			return _reSubmit(reSubmitRequest, connectionContext, t);
		}
	};
	
	/**
	 * Submits the first document of a request again as new content: its bytes are retrieved into
	 * an upload file and the ids of the document and submission set are cleared before running the
	 * normal _submit path.
	 */
	private XdsSrcSubmitRsp _reSubmit(XdsSrcSubmitReq reSubmitRequest, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		log.info("ReSubmit document");
		List<DocumentClientDto> documentList = reSubmitRequest.getSrcSubmission().getDocuments();
		if(documentList==null || documentList.isEmpty()) {
			throw new Exception("No document given for reSubmit!");
		}
		DocumentClientDto document = documentList.get(0);
		
		// The returned file id becomes the loaderUri, so _submit treats the document as an upload
		// and deletes the file after submitting.
		String storeID = retrieveDocumentForReSubmit(document,connectionContext,log);
		if(storeID==null || storeID.isEmpty()) {
			throw new Exception("Get no storeID for document retrieve");
		}
		log.info("Set store ID as LoaderUri: "+storeID);
		document.setLoaderUri(storeID);
		
		log.info("Remove document IDs");
		// The old identifiers are cleared so the submission does not carry the ids of the existing
		// entry.
		document.setUniqueId(null);
		document.setUUID(null);
		document.setPatientId(null);
		document.setHomeCommunityId(null);
		document.setRepositoryUniqueId(null);
		document.setDocHandlingType(0);
		
		SourceSubmissionClientDto screenshotSubmission = new SourceSubmissionClientDto();
		ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
		documents.add(document);
		// The document list is replaced by one holding only the first document, so further
		// documents of the request are not submitted.
		reSubmitRequest.getSrcSubmission().setDocuments(documents);
		SubmissionSetClientDto submissionSet = reSubmitRequest.getSrcSubmission().getSubmissionSet();
		
		log.info("Remove submissionSet IDs");
		submissionSet.setUUID(null);
		submissionSet.setUniqueId(null);
		reSubmitRequest.getSrcSubmission().setSubmissionSet(submissionSet);
		// Runs with a null user, so getUserToUse decides whose endpoints are used, as for the
		// public submit plan.
		XdsSrcSubmitRsp submitResponse = _submit(reSubmitRequest,null,connectionContext,log);
		return submitResponse;
	}
	
	/**
	 * Retrieves the document through the consumer plugin straight into a new upload file named
	 * "resubmit_<guid>" and returns that name as file id.
	 */
	private String retrieveDocumentForReSubmit(DocumentClientDto document, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		log.info("Retrieve for reSubmit");
		
		String fileID = "resubmit_"+IDGenerator.generateGUID(new Object());
		log.info("Create target output stream "+FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).getAbsolutePath());
		OutputStream docFile = new FileOutputStream(FileSystemUtil.createDirAndOrFile(UPL_FILE_DIR, fileID).getAbsolutePath());
		EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener() {
			// Image streams are ignored, so only document content reaches the file.
			@Override
			public void loadImage(InputStream wadoStream, String mimeType) {}
				
			@Override
			public void loadDocument(InputStream docStream) {
				try {
					log.info("Copy xds stream to target output stream");
					FileSystemUtil.copyInOut(docStream,docFile);
				} catch (IOException e) {
					log.error("retrieveDocumentForReSubmit: ERROR DURING READ/WRITE");
					e.printStackTrace();
					// This override declares no checked exceptions, so a copy failure is rethrown
					// unchecked to stop the retrieval.
					throw new IllegalStateException("retrieveDocumentForReSubmit: ERROR DURING READ/WRITE", e);
				}
			}	
		};
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
		EhrXdsRetrReq retrieveRequest = new EhrXdsRetrReq(document);
		// The output file is closed in the finally block whether the retrieval succeeds or fails.
		try {
			consumer.retrieveDocument(retrieveRequest,retrieveListener,connectionContext,log);
		} finally {
			docFile.close();
		}
		return fileID;
	}
	
	/**
	 * Returns an audit parameter when IHE audit writing is configured or the request carries an
	 * A2R2 audit group, otherwise null.
	 */
	private XdsAuditParameter createAuditParameter(String patientID, XdsSrcBaseRq request) throws CodeSystemException, EhrException, Exception {
		XdsAuditParameter auditParameter = null;
		if(((XdsSourceEBPCfg) getCfg()).isIHEAuditWrite()) {
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), patientID);
		}
		// With an A2R2 audit group the parameter is rebuilt even when one exists, the group is
		// told the IHE audit setting, gets the patient id under "ADM_patientid" and is attached to
		// the parameter.
		if (request != null && request.getA2R2AuditGroup()!=null) {
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), patientID);
			request.getA2R2AuditGroup().setIsIHEAuditWrite(((XdsSourceEBPCfg) getCfg()).isIHEAuditWrite());
			request.getA2R2AuditGroup().addParameter("ADM_patientid", patientID);
			auditParameter.setA2R2AuditGroup(request.getA2R2AuditGroup());
		}
		return auditParameter;
	}
	
}
