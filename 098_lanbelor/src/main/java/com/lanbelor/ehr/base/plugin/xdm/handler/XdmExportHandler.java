/*
 * Builds a downloadable XDM package for one patient and can then sign and encrypt a file already
 * placed in the export share. The export maps the requested folders and documents to XDS metadata
 * and recurses into related child documents. It writes each document's content into a per-request
 * working directory and collects one XdmSubset per folder and document. When configured, it also
 * pulls the KOS-referenced DICOM instances into the XDM source tree with a DICOMDIR. The subsets
 * are then written as an XDM submission, zipped into the working directory, and returned as a
 * LoaderServlet download link. Every path is derived from the fileshare root set in the
 * constructor plus random UUID directory names, and two checks keep request-supplied names inside
 * that root.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.xdm.XdmExportEBPCfg;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmEncryptReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.base.plugin.xdm.helper.DocumentRelationResolver;
import com.lanbelor.ehr.base.plugin.xdm.helper.XdmDicomDirCreator;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.LoadDocServletExecuter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.exchange.out.xdm.XdmExport;
import com.lanbelor.exchange.out.xdm.XdmSubset;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.validation.DocumentValidation;
import com.lanbelor.xds.util.DateFormater;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.util.encoders.Hex;
import org.w3c.dom.Document;

/**
 * Plugin handler exposing two operations, exportPatientContent and uploadCertificate;
 * uploadCertificate expects its directory ID and target file to point at a file that already
 * exists under the share.
 */
public class XdmExportHandler extends EhrBasePluginHandler<XdmExportEBPCfg> {
	public static final String HANDLER_NAME = "XdmExportHandler";
	/**
	 * Root of every working, source and output directory this handler touches; it is assigned once
	 * in the constructor from the JVM's user.home property.
	 */
	private String fileshare = null;
	/**
	 * Name of the subdirectory inside the XDM source tree that receives retrieved DICOM instances;
	 * DICOMDIR is written beside it at the source root.
	 */
	public static final String DICOMOBJ = "DICOMOBJ";
	private final static String CHARSET = "UTF-8";
	
	/**
	 * Builds the share path from user.home followed by a fixed chain of subdirectories, joined
	 * with the platform separator.
	 */
	public XdmExportHandler() {
		super();
		String home = (String) System.getProperties().get("user.home");
		fileshare = home + File.separator + ".Tiani-Spirit" + File.separator
				+ "ehr" + File.separator + "xdm";
	}

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.XDM;
	}
	
	/**
	 * Public entry point; execBase on the wrapper below decides which exec overload runs, and both
	 * end in _exportPatientContent.
	 */
	public XdmExportContentRsp exportPatientContent(XdmExportContentReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		return exportPatientContent.execBase(request, connectionContext, t);
	}
	
	private final SHandlerExecRspUsrObj<XdmExportContentRsp, XdmExportContentReq> exportPatientContent = new SHandlerExecRspUsrObj<XdmExportContentRsp, XdmExportContentReq>(this, "exportPatientContent") {
		
        @Override
        protected XdmExportContentRsp exec(XdmExportContentReq request, STLSoap t) throws Exception {
			// The overload without a connection context forwards null, so the retrieval calls
			// downstream receive a null context.
			return _exportPatientContent(request, null, t);
		}
		
        @Override
        protected XdmExportContentRsp exec(XdmExportContentReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
			return _exportPatientContent(request, connectionContext, t);
		}
	};

	/**
	 * Runs the whole export and turns per-document failures into an error response rather than an
	 * exception; any other failure is thrown as EhrException.
	 */
	protected XdmExportContentRsp _exportPatientContent(XdmExportContentReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		t.info("XdmExportHandler.exportPatientContent: "+request);
		// Two separate UUID paths are used: target is the working directory that ends up holding
		// the retrieved document files and the zip, and source is the XDM tree that is zipped and
		// then removed.
		String dir = UUID.randomUUID().toString();
		String target = fileshare + File.separator + dir;
		String source =  fileshare + File.separator + UUID.randomUUID().toString();
		t.debug("XdmExportHandler.exportPatientContent: Working Directory "+target);
		t.debug("XdmExportHandler.exportPatientContent: XDM Directory "+source);
		// create working directory
		new File(target).mkdirs();
		// patient_id takes the value from the last folder's submission set, and a top-level
		// document overrides it when getDocument returns non-null; it is used only for the audit
		// parameter.
		String patient_id = null;
		EhrPatientClientDto patient = request.getPatient();
		List<FolderClientDto> folders = request.getFolders();
		List<DocumentClientDto> documents = request.getDocuments();
		List<XdmSubset> subsets = new ArrayList<>();
		try {
			// Folders are processed before loose documents, so their subsets come first in the
			// submission order.
			patient_id = getFolder(source, target, folders, subsets, connectionContext, t);
			String id = getDocument(source, target, null, documents, subsets, connectionContext, t);
			if(id!=null)
				patient_id = id;
		} catch (ImageRetrieveException e) {
			e.printStackTrace();
			XdmExportContentRsp response = new XdmExportContentRsp();
			response.setError(e.getDocument(), "ERROR_KOSLOAD");
			return response;
		} catch (RetrieveException e) {
			e.printStackTrace();
			XdmExportContentRsp response  = new XdmExportContentRsp();
			response.setError(e.getDocument(), "ERROR_LOAD");
			return response;
		} catch (ExportException e) {
			e.printStackTrace();
			XdmExportContentRsp response = new XdmExportContentRsp();
			response.setError(e.getDocument(), "ERROR_DATA");
			return response;
		}
		XdmExport export = new XdmExport();
		XdsAuditParameter auditParameter = null;
		// An audit parameter is built only when the configuration enables IHE audit writing;
		// otherwise null is handed to exportSubmission.
		if(((XdmExportEBPCfg) getCfg()).isIHEAuditWrite()) {
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter(
					getSession().getUsr(), patient_id);
		}
		String familyname = patient.getFamilyName();
		String givenname = patient.getGivenName();
		String birthdate = patient.getBirthdate();
		// For example, family name Doe, given name Jo and a null birthdate give "Doe Jo.<formatted
		// now>.zip"; a birthdate adds a space and the birthdate before the dot.
		String zipname = familyname + " " + givenname + (birthdate==null?"":" "+birthdate)+ "." + DateFormater.formatDate(new Date()) + ".zip";
		t.info("XdmExportHandler.exportPatientContent: ZIPNAME "+zipname);
		String zipfile = null;
		try {
			// Writes the XDM structure for all collected subsets into source; the DICOMOBJ files
			// and DICOMDIR placed there earlier become part of the same tree.
			export.exportSubmission(auditParameter, source, subsets.toArray(new XdmSubset[subsets.size()]), null);
			zipfile = UUID.randomUUID().toString();
			t.info("XdmExportHandler.exportPatientContent: ZIPFILE "+zipfile);
			// The zip is stored under a bare UUID file name inside the working directory; the
			// readable zipname travels only as a URL parameter.
			export.zipXdm(source, target + File.separator+ zipfile);
			// Once zipped, the source tree is no longer needed and is deleted, while the working
			// directory stays for the download.
			FileSystemUtil.deleteDir(new File(source));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),e.getClass().getSimpleName()),e);
		}
		try {
			// Each of dir, zip and zipname is URL-encoded in UTF-8; the encoded dir and zipname
			// are also returned as separate response values.
			return new XdmExportContentRsp("LoaderServlet?Act=xdmDownload&dir="+URLEncoder.encode(dir, CHARSET)+"&zip="+URLEncoder.encode(
					zipfile, CHARSET)+"&zipname="+URLEncoder.encode(zipname,CHARSET), URLEncoder.encode(dir, CHARSET), URLEncoder.encode(zipname,CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),e.getClass().getSimpleName()),e);
		}
	}

	/**
	 * Adds a metadata-only subset for each folder, then exports that folder's documents with the
	 * folder attached.
	 */
	private String getFolder(String source, String target,
			List<FolderClientDto> selectedFolders, List<XdmSubset> subsets, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		String patient_id = null;
		for (FolderClientDto selectedFolder : selectedFolders) {
			FolderItem folder = EhrXdsSrcMapper.mapFolder(selectedFolder);
			// createFolder is true only while building the folder's own subset, so the folder
			// entry is emitted once; it is switched off before the documents reference the same
			// FolderItem.
			folder.setCreateFolder(true);
			SubmissionSetItem submission = EhrXdsSrcMapper
					.mapSubSet(selectedFolder.getSubmissionSet());
			patient_id = submission.getPatientID();
			Document submit_object_request = new MetadataCreator(
					(DocumentMetadata) null, submission, folder).create();
			// The folder subset carries no source document, so it contributes metadata only.
			subsets.add(new XdmSubset(patient_id, submit_object_request,
					(SourceDocumentItem) null));
			List<DocumentClientDto> documents = selectedFolder.getDocuments();
			folder.setCreateFolder(false);
			getDocument(source, target, folder, documents, subsets, connectionContext, t);
		}
		return patient_id;
	}

	/**
	 * Recursively adds one subset per exportable document and returns the patient ID from the last
	 * document handled at this level; patient IDs found in deeper recursion levels are not
	 * returned.
	 */
	private String getDocument(String source, String target, FolderItem folder, List<DocumentClientDto> selectedDocuments, List<XdmSubset> subsets, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws ExportException {
		String patient_id = null;
		for (DocumentClientDto selectedDocument : selectedDocuments) {
			// An entry with neither repository unique ID nor MIME type has no content of its own;
			// only its resolved children are exported, and they keep the current folder.
			if(selectedDocument.getRepositoryUniqueId()==null&&selectedDocument.getMimeType()==null) {
				List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(selectedDocument);
				for (DocumentClientDto childOfPreviousVersion : childs) {
					// Each child records the UUID of the entry it was resolved from before it is
					// mapped.
					childOfPreviousVersion.setParentDocumentId(selectedDocument.getUUID());
				}
				getDocument(source, target, folder, childs, subsets, connectionContext, t);
			} else {
				DocumentItem document = EhrXdsSrcMapper.mapDocument(selectedDocument);
				SubmissionSetItem submission = null;
				try {
					submission = EhrXdsSrcMapper.mapSubSet(selectedDocument.getSubmissionSet());
				} catch(Exception e) {
					e.printStackTrace();
					throw new ExportException("Export failed!", e, selectedDocument);
				}
				// A failing mapSubSet is rethrown as ExportException above, so submission is
				// non-null here.
				patient_id = submission.getPatientID();
				String uri = selectedDocument.getLoaderUri();
				File f = null;
				try {
					// Content is written into the working directory, not the XDM source tree;
					// SourceDocument only points at the file.
					f = retrieveDocument(document, target, uri, connectionContext, t);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RetrieveException("Retrieve failed!", e, selectedDocument);
				}
				try {
					MetadataCreator mc = new MetadataCreator(document, submission, folder);
					// The document validator is constructed with false before metadata creation;
					// the shown code does not reveal what that flag controls.
					mc.setDocumentValidator(new DocumentValidation(false));
					Document submit_object_request = mc.create();
					SourceDocumentItem sdi = new SourceDocument(f, document);
					subsets.add(new XdmSubset(patient_id, submit_object_request, sdi));
				} catch(Exception e) {
					e.printStackTrace();
					throw new ExportException("Export failed!", e, selectedDocument);
				}
				try {
					// Only documents with handling type 2 that also have KOS image loading enabled
					// in the configuration trigger image retrieval into the source tree.
					if(selectedDocument.getDocHandlingType()==2&&((XdmExportEBPCfg) getCfg()).isLoadKOSImages()) {
						loadXdsi(source, selectedDocument, connectionContext, t);
					}
				} catch(Exception e) {
					e.printStackTrace();
					throw new ImageRetrieveException("KOS Image retrieve failed!", e, selectedDocument);
				}
				List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(selectedDocument);
				for (DocumentClientDto childOfPreviousVersion : childs) {
					childOfPreviousVersion.setParentDocumentId(selectedDocument.getUUID());
				}
				// Children of a document that has content are exported with folder null, so they
				// are not placed into the parent's folder.
				getDocument(source, target, null, childs, subsets, connectionContext, t);
			}
		}
		return patient_id;
	}

	/**
	 * Streams one document through the loadDoc servlet executer into a new UUID-named file and
	 * returns that file.
	 */
	private File retrieveDocument(DocumentItem document, String xdm_dir, String uri, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
		String mime = document.getMimeType().getMimeType();
		String extention = null;
		// Checks run in order on the lowercased MIME type: "application/pdf" gives pdf, "text/xml"
		// gives xml because xml is tested before text, "text/plain" gives txt, and "image/jpeg"
		// gets no extension.
		if(mime.toLowerCase().contains("pdf"))
			extention = "pdf";
		else if(mime.toLowerCase().contains("xml"))
			extention = "xml";
		else if(mime.toLowerCase().contains("text"))
			extention = "txt";
		t.debug("XdmExportHandler.retrieveDocument: Mime "+mime);
		File file_id = null;
		if(extention==null)
			file_id = new File(xdm_dir + File.separator
					+ UUID.randomUUID().toString());
		else
			file_id = new File(xdm_dir + File.separator
				+ UUID.randomUUID().toString()+"."+extention);
		t.debug("XdmExportHandler.retrieveDocument: Document File "+file_id);
		FileOutputStream fos = new FileOutputStream(file_id);
		LoadDocServletExecuter load_executor = (LoadDocServletExecuter) getSession().getServletExecuter("loadDoc", t);
		// The content-type and file-name callbacks are no-ops because the output name was already
		// fixed above; only the output stream matters.
		LoaderData ld = new LoaderData() {

			@Override
			public void onSetContentType(String type) {

			}

			@Override
			public void onSetFileName(String fileName) {

			}
		};
		ld.setOutStream(fos);
		ld.setRequestParameterMap(createParameterMap(uri));
		// The finally block closes the file stream even when the executer throws.
		try {
			load_executor.executeServletRequest( ld, getSession(), connectionContext, t);
		} finally {
			fos.close();
		}
		return file_id;
	}

	/**
	 * Rebuilds servlet request parameters from a loader URI so the loadDoc executer can run
	 * without an HTTP request.
	 */
	private Map<String, String[]> createParameterMap(String uri) throws UnsupportedEncodingException {
		Map<String, String[]> map = new HashMap<>();
		// The whole URI is decoded before splitting, so encoded '&' characters inside values also
		// become separators, which is why xdsPatId needs special handling.
		String url = java.net.URLDecoder.decode(uri, CHARSET);
		String[] parts = url.split("\\&");
		// Index 0 is skipped because it holds whatever precedes the first '&'.
		for (int i = 1; i < parts.length; i++) {
			// docUri keeps everything after the first '=', so a value such as "p=q" survives
			// intact.
			if (parts[i].startsWith("docUri")) {
				map.put("docUri", new String[] { parts[i].substring(parts[i]
						.indexOf("=") + 1, parts[i].length()) });
			} else {
				String[] part = parts[i].split("=");
				if (part[0].equals("xdsPatId")) {
					// the decoded patient id itself contains two '&' and spans the next two parts
					String id = part[1];
					// For example, "xdsPatId=123^^^", "1.2.3" and "ISO" are joined back into
					// "123^^^&1.2.3&ISO", and i moves past the two consumed parts; two more parts
					// must follow.
					id += "&" + parts[++i];
					id += "&" + parts[++i];
					map.put("xdsPatId", new String[] { id });
				} else if (part.length == 2) {
					map.put(part[0], new String[] { part[1] });
				} else {
					map.put(part[0], new String[] { null });
				}
			}
		}
		// Act and classCode are set last, so they overwrite any same-named parameters taken from
		// the URI.
		map.put("Act", new String[] { "loadDoc" });
		map.put("classCode", new String[] { "xdmExport" });
		return map;
	}
	
	/**
	 * Asks the XdsConsumerEBP plugin for the XDS-I study tree behind a KOS document and
	 * materialises it as DICOM files.
	 */
	private void loadXdsi(String source, DocumentClientDto document, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
		EhrXdsRetrReq request = new EhrXdsRetrReq(document);
		EhrXdsIRetrRsp response = ((XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP"))
				.retrieveXdsIData(request, connectionContext, t);
		loadDicom(source, response.getResponseData(), connectionContext, t);
	}

	/**
	 * Retrieves every instance of every series of every study into DICOMOBJ and then writes a
	 * DICOMDIR indexing the files that were obtained.
	 */
	private void loadDicom(String source, XdsIClientDto xdsi, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
		String dicomTargetDir = source+File.separator+DICOMOBJ;
		t.debug("XdmExportHandler.loadDicom: Dicom Directory "+dicomTargetDir);
		File dir = new File(dicomTargetDir);
		if(!dir.exists())
			dir.mkdirs();
		List<File> dicomFiles = new ArrayList<>();
		for (int i=0;i<xdsi.getStudies().size();i++) {
			XdsIStudyClientDto study = xdsi.getStudies().get(i);
			for (int j=0;j<study.getSeries().size();j++) {
				XdsISeriesClientDto serie = study.getSeries().get(j);
				for (int k=0;k<serie.getInstances().size();k++) {
					XdsIInstanceClientDto instance = serie.getInstances().get(k);
					File dicom = retrieveDicom(dicomTargetDir, instance, connectionContext, t);
					// Instances whose retrieval path is not recognised return null and are
					// therefore left out of the DICOMDIR.
					if(dicom!=null)
						dicomFiles.add(dicom);
				}
			}
		}
		// DICOMDIR lives at the XDM source root, one level above the DICOMOBJ files it lists.
		XdmDicomDirCreator ddc = new XdmDicomDirCreator(new File(source+File.separator
				+"DICOMDIR"));
		ddc.create(dicomFiles);
	}

	/**
	 * Rewrites the first frame's request so that it fetches the whole DICOM object, then picks
	 * WADO or imaging-document-set retrieval by the loader URI; it returns null when neither
	 * applies.
	 */
	private File retrieveDicom(String dicomTarget, XdsIInstanceClientDto instance, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
		// Only frame 0 is used; frame number, columns and rows are reset to 0 on that frame before
		// the request is built.
		XdsIFrameClientDto iFrame = instance.getFrames().get(0);
		iFrame.setFrameNr(0);
		iFrame.setColumns(0);
		iFrame.setRows(0);
		String lu = iFrame.getLoaderUri();
		lu = URLDecoder.decode(lu, CHARSET);
		// The JPEG content type is swapped for application/dicom in both the loader URI and the
		// WADO parameters, and the "wadoParams=" marker text is removed from the URI.
		lu = lu.replace("image/jpeg", "application/dicom");
		lu = lu.replace("wadoParams=", "");
		iFrame.setLoaderUri(lu);
		String wp = iFrame.getWadoParameter();
		wp = URLDecoder.decode(wp, CHARSET);
		wp = wp.replace("image/jpeg", "application/dicom");
		iFrame.setWadoParameter(wp);
		t.info("XdmExportHandler.retrieveDicom: "+iFrame);
		if(lu.contains("loadWado"))
			return retrieveWadoImage(dicomTarget, instance, iFrame, connectionContext, t);
		else if(lu.contains("loadXdsi"))
			return retrieveImagingDocumentSet(dicomTarget, instance, iFrame, connectionContext, t);
		else
			return null;
	}
	
	/**
	 * Writes one instance, fetched through the plugin's WADO retrieval, to a file named by its SOP
	 * Instance UID.
	 */
	private File retrieveWadoImage(String dicomTargetDir, XdsIInstanceClientDto instance, XdsIFrameClientDto iFrame, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
		File dicomFile = new File(dicomTargetDir + File.separator
				+ instance.getSOPInstanceUID());
		// The UID comes from remote data, so the file must resolve to a direct child of the DICOM
		// directory before anything is written.
		checkInDirectory(dicomTargetDir, dicomFile);
		final FileOutputStream fos = new FileOutputStream(dicomFile);
		// loadImage cannot throw checked exceptions, so a failure is parked in this one-element
		// array, which the anonymous class may capture as a final local, and rethrown after
		// retrieval.
		final Exception[] failure = new Exception[1];
		t.debug("XdmExportHandler.retrieveWadoImage: Dicom File "+dicomTargetDir + File.separator
				+ instance.getSOPInstanceUID());
		EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
			
			@Override
			public void loadImage(InputStream wadoStream, String mimeType) {
				try {
					byte[] buffer = new byte[64 * 1024];
					int bytes = 0;
					while ((bytes = wadoStream.read(buffer)) != -1) {
						fos.write(buffer, 0, bytes);
					}
					// The stream may be closed both here and in the finally block; a second close
					// of a FileOutputStream has no effect.
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					failure[0] = e;
				}
			}
			
			@Override
			public void loadDocument(InputStream docStream) {

			}
		};
		EhrXdsIRetrReq rq = new EhrXdsIRetrReq(iFrame);
		XdsConsumerEBPAccess plug = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
		try {
			plug.retrieveWadoImage(rq, retrLsnr, connectionContext, t);
		} finally {
			fos.close();
		}
		// A failure recorded during the callback becomes an IOException, which getDocument reports
		// as ImageRetrieveException.
		if(failure[0]!=null)
			throw new IOException("DICOM retrieve failed!", failure[0]);
		return dicomFile;
	}
	
	
    /**
     * Same flow as retrieveWadoImage, but the instance is fetched through the plugin's imaging
     * document set retrieval.
     */
    private File retrieveImagingDocumentSet(String dicomTargetDir, XdsIInstanceClientDto instance, XdsIFrameClientDto iFrame, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException {
        File dicomFile = new File(dicomTargetDir + File.separator + instance.getSOPInstanceUID());
        checkInDirectory(dicomTargetDir, dicomFile);
        final FileOutputStream fos = new FileOutputStream(dicomFile);
        final Exception[] failure = new Exception[1];
        t.debug("XdmExportHandler.retrieveWadoImage: Dicom File "+dicomTargetDir + File.separator+ instance.getSOPInstanceUID());
        EhrXdsRetrieveListener retrLsnr = new EhrXdsRetrieveListener() {
			@Override
			public void loadImage(InputStream imageStream, String mimeType) {
				try {
                    byte[] buffer = new byte[64 * 1024];
					int bytes = 0;
					while ((bytes = imageStream.read(buffer)) != -1) {
						fos.write(buffer, 0, bytes);
					}
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					failure[0] = e;
				}
			}

			@Override
			public void loadDocument(InputStream docStream) {
			}
        };
		XdsConsumerEBPAccess plug = (XdsConsumerEBPAccess) getSession().getPluginAccess("XdsConsumerEBP");
		EhrXdsIRetrReq request = new EhrXdsIRetrReq(iFrame);
		try {
			plug.retrieveImagingDocumentSet(request, retrLsnr, connectionContext, t);
		} finally {
			fos.close();
		}
		if(failure[0]!=null)
			throw new IOException("DICOM retrieve failed!", failure[0]);
        return dicomFile;
    }
    
    /**
     * Public entry point for signing and encrypting a file in an existing export directory; both
     * exec overloads end in _uploadCertificate.
     */
    public XdmExportContentRsp uploadCertificate(XdmEncryptReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    	return uploadCertificate.execBase(request, connectionContext, t);
	}
	
	private final SHandlerExecRspUsrObj<XdmExportContentRsp, XdmEncryptReq> uploadCertificate = new SHandlerExecRspUsrObj<XdmExportContentRsp, XdmEncryptReq>(this, "uploadCertificate") {
		
        @Override
        protected XdmExportContentRsp exec(XdmEncryptReq request, STLSoap t) throws EhrException {
			return _uploadCertificate(request, null, t);
		}
		
        @Override
        protected XdmExportContentRsp exec(XdmEncryptReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
			return _uploadCertificate(request, connectionContext, t);
		}
	};

	/**
	 * Produces the encrypted file and returns a download link to it; any failure, including
	 * validation messages from encrypt, is wrapped in EhrException.
	 */
	private XdmExportContentRsp _uploadCertificate(XdmEncryptReq request, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
		t.info("XdmExportHandler.uploadCertificate: "+request);
		try {
			String directoryID = request.getDirectoryID();
			String zip = encrypt(request);
			// Unlike the export link, this one has no zipname parameter; the encoded file name
			// XDMME000.PK7 is returned as the third value.
			return new XdmExportContentRsp("LoaderServlet?Act=xdmDownload&dir="+URLEncoder.encode(directoryID, CHARSET)+"&zip="+URLEncoder.encode(
					zip, CHARSET), URLEncoder.encode(directoryID, CHARSET), URLEncoder.encode(zip, CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),e.getClass().getSimpleName()),e);
		}
	}

	/**
	 * Signs or digests the source file, encrypts the result, and writes it as XDMME000.PK7 in the
	 * same directory, replacing any earlier output there.
	 */
	private String encrypt(XdmEncryptReq request) throws FileNotFoundException, Exception {
		String directoryID = request.getDirectoryID();
		String file = request.getTargetFile();
		InputStream certificateStream = request.getCertificateInputStream();
		String certificatePassword = request.getCertificatePassword();
		String certificateAlias = request.getCertificateAlias();
		String certificateType = request.getCertificateType();
		InputStream signatureStream = request.getSignatureInputStream();
		String signaturePassword = request.getSignaturePassword();
		String signatureAlias = request.getSignatureAlias();
		String signatureType = request.getSignatureType();
		String source = fileshare + File.separator + directoryID + File.separator
				+ file;
		// directoryID and the target file name come from the request, so the combined path is
		// checked against the share before it is opened.
		checkInFileshare(source);
		FileInputStream sourceStream = new FileInputStream(source);
		byte[] sourceData;
		try {
			sourceData = getBytes(sourceStream);
		} finally {
			sourceStream.close();
		}
		DENEncryption encrypter = new DENEncryption();
		byte[] signedData = null;
		byte[] encryptedData = null;
		// The signature step must produce data: DIGEST hashes the file, JKS SIGN signs with a
		// keystore key, and any other type leaves signedData null and fails below.
		if(signatureType.equalsIgnoreCase("DIGEST")) {
			signedData = encrypter.digest(sourceData);
		} else if(signatureType.equalsIgnoreCase("JKS SIGN")) {
			if(signatureStream==null) {
				throw new Exception("InputStream for Signature Certificate is null!");
			}
			if(signaturePassword==null) {
				throw new Exception("No password is provided to read the Signature Certificate!");
			}
			KeyStore ks = null;
			CertificateReader reader = new CertificateReader();
			ks = reader.readUnknownCertificate(signatureStream,
					signaturePassword.toCharArray());
			// Without an alias, the keystore must hold exactly one entry; the loop keeps the last
			// alias it sees, and any other count throws.
			if(signatureAlias==null||signatureAlias.length()==0) {
				Enumeration<String> e = ks.aliases();
				int counter = 0;
				while(e.hasMoreElements()) {
					signatureAlias = e.nextElement();
					counter++;
				}
				if(counter!=1)
					throw new Exception("Signature Certificate contains more than 1 Alias but no Alias is provided!");
			}
			signedData = encrypter.sign(sourceData, ks, signatureAlias, signaturePassword);
		}
		if(signedData==null) {
			throw new Exception("No signed data created for signature type "+signatureType);
		}
		// Encryption runs on the signed output: PASSWORD uses the password, SYMMETRIC uses a key
		// file, and JKS CRYPT uses a keystore certificate; any other type leaves encryptedData
		// null and fails below.
		if(certificateType.equalsIgnoreCase("PASSWORD")) {
			if(certificatePassword==null) {
				throw new Exception("Provided encryption type is "+certificateType+" but no password is provided!");
			}
			encryptedData = encrypter.encrypt(signedData, certificatePassword);
		} else if(certificateType.equalsIgnoreCase("SYMMETRIC")) {
			if(certificateStream==null) {
				throw new Exception("InputStream for Symmetric Key is null!");
			}
			// The key file is read as hex text and decoded into raw key bytes, so a file
			// containing "0a1b" yields the two bytes 0x0a and 0x1b.
			byte[] symmetricKey = getBytes(certificateStream);
			encryptedData = encrypter.encrypt(signedData, Hex.decode(symmetricKey), "spirit".getBytes());
		} else if(certificateType.equalsIgnoreCase("JKS CRYPT")) {
			if(certificateStream==null) {
				throw new Exception("InputStream for Crypt Certificate is null!");
			}
			if(certificatePassword==null) {
				throw new Exception("No password is provided to read the Crypt Certificate!");
			}
			KeyStore ks = null;
			CertificateReader reader = new CertificateReader();
			ks = reader.readUnknownCertificate(certificateStream,
					certificatePassword.toCharArray());
			// Same single-alias rule as the signature keystore: exactly one alias, or an alias
			// supplied in the request.
			if(certificateAlias==null||certificateAlias.length()==0) {
				Enumeration<String> e = ks.aliases();
				int counter = 0;
				while(e.hasMoreElements()) {
					certificateAlias = e.nextElement();
					counter++;
				}
				if(counter!=1)
					throw new Exception("Crypt Certificate contains more than 1 Alias but no Alias is provided!");
			}
			encryptedData = encrypter.encrypt(signedData, ks, certificateAlias);
		}
		if(encryptedData==null) {
			throw new Exception("Unsupported encryption type: "+certificateType);
		}
		// The output name is fixed, and this path is checked like the input path.
		String target = fileshare + File.separator + directoryID + File.separator
				+ "XDMME000.PK7";
		checkInFileshare(target);
		FileOutputStream fos = new FileOutputStream(target);
		fos.write(encryptedData);
		fos.close();
		return "XDMME000.PK7";
	}

	// rejects paths that leave the export share, e.g. through ".." in the request
	private void checkInFileshare(String path) throws Exception {
		// The trailing separator rejects the share root itself and sibling directories sharing its
		// name prefix; for example, a directory ID of "../x" canonicalises outside the share and
		// throws.
		String share = new File(fileshare).getCanonicalPath() + File.separator;
		if(!new File(path).getCanonicalPath().startsWith(share))
			throw new Exception("Invalid export path!");
	}

	// rejects files that do not lie directly inside the given directory
	private void checkInDirectory(String dir, File file) throws IOException {
		// For example, a UID of "a/b" resolves inside the directory but leaves a separator after
		// the base, so it is rejected just like a UID containing "..".
		String base = new File(dir).getCanonicalPath() + File.separator;
		String path = file.getCanonicalPath();
		if(!path.startsWith(base) || path.substring(base.length()).contains(File.separator))
			throw new IOException("Invalid export path!");
	}

	/**
	 * Reads the stream to its end in 64 KiB chunks and leaves closing to the caller.
	 */
	private byte[] getBytes(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64 * 1024];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
		return out.toByteArray();
	}
	
	/**
	 * Inner exception type that carries the DTO that failed, so _exportPatientContent can name it
	 * in the error response; extending IOException lets getDocument declare a single checked type.
	 */
	class ExportException extends IOException {
		private static final long serialVersionUID = 8151920385056952067L;
		
		DocumentClientDto document = null;
		
		public ExportException(String error, Throwable cause, DocumentClientDto document) {
			super(error, cause);
			this.document = document;
		}
		
		public DocumentClientDto getDocument() {
			return document;
		}
	}
	
	/**
	 * Marks failure to fetch a document's content; reported as ERROR_LOAD.
	 */
	class RetrieveException extends ExportException {
		private static final long serialVersionUID = 9166653571420886570L;

		public RetrieveException(String error, Throwable cause, DocumentClientDto document) {
			super(error, cause, document);
		}
	}
	
	/**
	 * Marks failure to fetch a KOS document's DICOM images; reported as ERROR_KOSLOAD.
	 */
	class ImageRetrieveException extends ExportException {
		private static final long serialVersionUID = 9166653571420886570L;

		public ImageRetrieveException(String error, Throwable cause, DocumentClientDto document) {
			super(error, cause, document);
		}
	}

}
