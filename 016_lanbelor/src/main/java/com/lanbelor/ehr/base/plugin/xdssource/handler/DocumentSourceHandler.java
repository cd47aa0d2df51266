/*
 * Base handler for document source SOAP actions. Each action is an executor field whose exec
 * overloads forward either to a private implementation here or to an abstract method a subclass
 * supplies, and public wrapper methods call that executor's execBase. Handled files live under
 * UPL_FILE_DIR, named by generated IDs that travel in DTOs as loaderUri, so upload, removal, PDF
 * summaries, screenshots and resubmits all meet in that directory; derived files append ".pdf" or
 * ".jpg" to the source ID. Screenshot and resubmit paths fetch content and then call the abstract
 * submit methods. Resubmit can pass its result to an information system import that either writes
 * a data file with a properties file into a directory or submits to another XDS source, using a
 * facility scheme set cached in a field.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentByUidReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocumentByUid;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcBaseRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcLinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcMoveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUnlinkRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUpdateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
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
 * Subclasses supply the registry-facing work (submit, move, relations, delete, availability
 * status, update, link, unlink, move to patient, XDR submit, patient preparation). This class
 * keeps the file handling and the composite flows that call those methods. In every executor the
 * two exec overloads differ only in whether the caller passed a connection context; the relation
 * executors drop it in both.
 */
public abstract class DocumentSourceHandler extends EhrBasePluginHandler <XdsSourceEBPCfg> {
	/**
	 * Uses the simple name of the declaring class, not of the runtime subclass, so every subclass
	 * reports "DocumentSourceHandler" unless it overrides getHandlerName.
	 */
	public static final String HANDLER_NAME = DocumentSourceHandler.class.getSimpleName ();
	@SuppressWarnings ("unused")
	private static final String HANDLE_REMOVEFILE = "removeFile";
	/**
	 * Every file this class stores or reads is resolved through FileSystemUtil.createDirAndOrFile
	 * with this directory name and a bare file ID: uploads, converted PDFs, orientation-corrected
	 * JPEGs, downloaded screenshots, summaries and resubmit copies.
	 */
	public static final String UPL_FILE_DIR = "XdsSrcUploadedFiles";

	protected String getHandlerName () {
		return HANDLER_NAME;
	}

	/**
	 * License component that this handler's actions are tied to.
	 */
	protected Component getLicenseProfile () {
		return Component.XDS_b;
	}

	/**
	 * Filled on the first information system import and then reused for the life of the handler
	 * instance, so later changes to the scheme set are not picked up by this instance.
	 */
	private SchemeSet facilityMapping = null;

	/**
	 * Executor that defines the soap action uploadFile.
	 */
	private SHandlerExecRspUsrObj <XdsSrcUploadRsp, InputStream> _uplFileExec = new SHandlerExecRspUsrObj <XdsSrcUploadRsp, InputStream> (
			this, "uploadFile") {

		// The variant without a connection context passes null through to _uploadFile.
		@Override
		protected XdsSrcUploadRsp exec (InputStream in, STLSoap log)
				throws Exception {
			return _uploadFile (in, null, log);
		}

		@Override
		protected XdsSrcUploadRsp exec (
				InputStream in, EhrBasePluginConnectionContext connectionContext, STLSoap log)
				throws Exception {
			return _uploadFile (in, connectionContext, log);
		}
	};

	/**
	 * Accesses the executor for the soap action uploadFile.
	 *
	 * @return Executor object for the soap action uploadFile.
	 */
	public SHandlerExecRspUsrObj <XdsSrcUploadRsp, InputStream> getUplFileExec () {
		return _uplFileExec;
	}

	/**
	 * Reference implementation of the method uploadFile. Creates a file on the
	 * server.
	 *
	 * @param in Input stream retrieved through the SOAP message that is a copy
	 *           of the file stream that was uploaded.
	 *
	 * @param log STL tracer for the soap action.
	 *
	 * @param connectionContext
	 * @return Response argument for the upload
	 *
	 * @throws IOException
	 * @throws EhrException
	 */
	private XdsSrcUploadRsp _uploadFile (InputStream in, EhrBasePluginConnectionContext connectionContext,
			STLSoap log)
					throws IOException, EhrException {
		// startPart is paired with stopActPart in the finally block, so the trace part is closed
		// even when the null-stream check throws.
		log.startPart (getHandlerName (), "_uploadFile");
		XdsSrcUploadRsp rsp = new XdsSrcUploadRsp ();
		try {
			String fileID = null;

			// A missing stream is rejected before any file or ID is created.
			if (in == null) {
				throw new EhrException (EhrExceptionCode.XDSSRC, "INPUTSTREAM_NULL");
			}

			// The ID has the form "<application name>_<guid>.ay". Clients send it back as fileID,
			// or as a document's loaderUri, to removeFile, and the summary and image-conversion
			// code look it up in UPL_FILE_DIR by this name.
			fileID = EhrApplication.getApplicationName ()
					+ "_"
					+ IDGenerator.generateGUID (new Object ())
					+ ".ay";

			File f = FileSystemUtil.createDirAndOrFile (
					UPL_FILE_DIR, fileID);
			FileSystemUtil.streamToFile (f, in);
			// The uploaded copy is scheduled for removal when the JVM exits normally, unless
			// removeFile deletes it earlier.
			f.deleteOnExit ();
			in.close ();

			rsp.setFileID (fileID);
			// fileName carries the absolute server path and fileSize the length on disk after the
			// copy, not a size taken from the request.
			rsp.setFileName (f.getAbsolutePath ());
			rsp.setFileSize (f.length ());

			// Metadata is derived from the stored file. Mime type and format code are copied into
			// the response only when the mapper detected them, so either may stay unset.
			DocumentMetadata dm = EhrXdsSrcMapper.getFileInfo (f);
			if (dm.getMimeType () != null) {
				rsp.setMimeType (dm.getMimeType ().getMimeType ());
			}
			if (dm.getFormatCode () != null) {
				rsp.setFormatCode (dm.getFormatCode ().getNodeRepresentation ());
			}

			DocumentClientDto document = EhrXdsSrcMapper.mapDocumentToDto (dm);
			// The DTO's loaderUri is the file ID, which links later submissions of this metadata
			// to the stored upload.
			document.setLoaderUri (fileID);
			rsp.setDocumentMetadata (document);
		}
		finally {
			log.stopActPart ();
		}
		return rsp;

	}

	/**
	 * Executor that defines the soap action removeFile.
	 */
	private SHandlerExecRspRq <XdsSrcUploadRsp, XdsSrcUploadRq> _remFileExec = new SHandlerExecRspRq <XdsSrcUploadRsp, XdsSrcUploadRq> (
			this, "removeFile") {

		// Both overloads delegate to _removeFile; this one passes a null context.
		@Override
		protected XdsSrcUploadRsp exec (XdsSrcUploadRq rq, STLSoap t) throws Exception {

			return _removeFile (rq, null, t);
		}

		@Override
		protected XdsSrcUploadRsp exec (XdsSrcUploadRq rq, EhrBasePluginConnectionContext connectionContext,
				STLSoap t)
						throws Exception {
			return _removeFile (rq, connectionContext, t);
		}
	};

	/**
	 * Accesses the executor for the soap action removeFile.
	 *
	 * @return Executor object for the soap action removeFile.
	 */
	public SHandlerExecRspRq <XdsSrcUploadRsp, XdsSrcUploadRq> getRemFileExec () {
		return _remFileExec;
	}

	/**
	 * Reference implementation of the method removeFile. Deletes the files that
	 * have been uploaded to the server.
	 *
	 * @param requst
	 *            Request with the fileID and/or documents whose files are to be removed.
	 */
	protected XdsSrcUploadRsp _removeFile (
			XdsSrcUploadRq requst,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap t)
					throws Exception {
		// A request may carry a single fileID, a document list, or both, and both are processed.
		// With neither, an empty response comes back and nothing is deleted. Only the single-ID
		// path echoes its ID in the response.
		XdsSrcUploadRsp response = new XdsSrcUploadRsp ();

		String fileID = requst.getFileID ();
		if (fileID != null) {
			t.info ("XdsSourceHandler._removeFile: fileID= " + fileID);
			String[] fileIDs = new String[] { fileID };
			_deleteFiles (fileIDs, t);
			response.setFileID (fileID);
		}

		List <DocumentClientDto> documents = requst.getDocuments ();
		if (documents != null) {
			// Each document's loaderUri becomes one entry. Null or unsafe entries are skipped
			// later by _deleteFiles rather than rejected here.
			String[] fileIDs = new String[documents.size ()];
			for (int i = 0; i < documents.size (); i++) {
				t.info ("XdsSourceHandler._removeFile: fileID= " + documents.get (i).getLoaderUri ());
				fileIDs[i] = documents.get (i).getLoaderUri ();
			}
			_deleteFiles (fileIDs, t);
		}
		return response;
	}

	/**
	 * For each ID this removes the upload itself plus the "<id>.pdf" left by image-to-PDF
	 * conversion and the "<id>.jpg" left by orientation correction. A null array does nothing.
	 * Errors for one ID are caught and printed so the loop continues with the rest.
	 */
	protected void _deleteFiles (String[] fileIDs, STLSoap t) {
		if (fileIDs != null) {

			for (int i = 0; i < fileIDs.length; i++) {

				String fileId = fileIDs[i];

				try {
					// An ID is used only if it is non-empty, equals its own File name (so
					// "a/b.ay", whose name is "b.ay", is skipped) and is not "..". Together these
					// keep deletion to plain names directly inside UPL_FILE_DIR.
					if (fileId != null && !fileId.isEmpty ()
							&& new File (fileId).getName ().equals (fileId) && !fileId.equals ("..")) {

						File upload = FileSystemUtil.createDirAndOrFile (
								UPL_FILE_DIR, fileId);

						if (upload.exists ()) {
							// The result of delete is not checked; a file that cannot be removed
							// is left in place silently.
							upload.delete ();
						}

						// Delete the converted PDF
						File uploadPDFSummary = FileSystemUtil.createDirAndOrFile (
								UPL_FILE_DIR, fileId + ".pdf");

						if (uploadPDFSummary.exists ()) {
							uploadPDFSummary.delete ();
						}

						// Delete the orientation-corrected image
						File uploadJPGSummary = FileSystemUtil.createDirAndOrFile (
								UPL_FILE_DIR, fileId + ".jpg");

						if (uploadJPGSummary.exists ()) {
							uploadJPGSummary.delete ();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace ();
				}
			}
		}
	}

	/**
	 * Executor that defines the soap action submit.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> _submitExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> (
			this, "submit") {

		// Neither overload passes a user to _submit; the user argument stays null here and is set
		// only by callers of _submit elsewhere.
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq rq, STLSoap t) throws Exception {

			return _submit (rq, null, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submit (rq, null, connectionContext, t);
		}
	};

	/**
	 * Accesses the executor for the soap action submit.
	 *
	 * @return Executor object for the soap action submit.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> getSubmitExec () {
		return _submitExec;
	}

	/**
	 * Implemented by subclasses. Here it is reached from the submit executor, from _reSubmit and,
	 * through the XdsSource plugin, from importToKIS; user may be null on all these paths.
	 */
	protected abstract XdsSrcSubmitRsp _submit (XdsSrcSubmitReq rq, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception;

	/**
	 * Executor that defines the soap action move.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> _moveExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> (
			this, "move") {

		// Both overloads delegate to _move; this one passes a null context.
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq rq, STLSoap t) throws Exception {

			return _move (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _move (rq, connectionContext, t);
		}
	};

	/**
	 * Accesses the executor for the soap action move.
	 *
	 * @return Executor object for the soap action move.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> getMoveExec () {
		return _moveExec;
	}

	/**
	 * Implemented by subclasses; the context may be null when the executor was called without one.
	 */
	protected abstract XdsSrcSubmitRsp _move (XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws Exception;

	/**
	 * Executor that defines the soap action append.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> _apndExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> (
			this, "append") {

		// Append maps to relation code "APND". The connection context is not forwarded because
		// _submitRelation does not take one.
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, STLSoap t) throws Exception {
			return _submitRelation ("APND", rq, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submitRelation ("APND", rq, t);
		}
	};

	/**
	 * Accesses the executor for the soap action append.
	 *
	 * @return Executor object for the soap action append.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> getApndExec () {
		return _apndExec;
	}

	/**
	 * Executor that defines the soap action replace.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> _rplcExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> (
			this, "replace") {

		// Replace maps to relation code "RPLC"; as with append, no context is passed on.
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, STLSoap t) throws Exception {
			return _submitRelation ("RPLC", rq, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submitRelation ("RPLC", rq, t);
		}
	};

	/**
	 * Accesses the executor for the soap action replace.
	 *
	 * @return Executor object for the soap action replace.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> getRplcExec () {
		return _rplcExec;
	}

	/**
	 * Executor that defines the soap action transform.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> _xfrmExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> (
			this, "transform") {

		// Transform maps to relation code "XFRM".
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, STLSoap t) throws Exception {

			return _submitRelation ("XFRM", rq, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submitRelation ("XFRM", rq, t);
		}
	};

	/**
	 * Accesses the executor for the soap action transform.
	 *
	 * @return Executor object for the soap action transform.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmExec () {
		return _xfrmExec;
	}

	/**
	 * Subclasses receive one of the codes "APND", "RPLC", "XFRM" or "XFRM_RPLC" from the executors
	 * here; _submit3DScreenshot also calls it directly with "APND".
	 */
	protected abstract XdsSrcSubmitRsp _submitRelation (String relationType, XdsSrcApRpReq rq,
			STLSoap log) throws Exception;

	/**
	 * Executor that defines the soap action transformAndReplace.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> _xfrmRplcExec = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> (
			this, "transformAndReplace") {

		// Transform-and-replace maps to the combined code "XFRM_RPLC".
		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, STLSoap t) throws Exception {

			return _submitRelation ("XFRM_RPLC", rq, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submitRelation ("XFRM_RPLC", rq, t);
		}
	};

	/**
	 * Accesses the executor for the soap action transformAndReplace.
	 *
	 * @return Executor object for the soap action transformAndReplace.
	 */
	public SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApRpReq> getXfrmRplcExec () {
		return _xfrmRplcExec;
	}

	/**
	 * The public entry goes through the executor's execBase, the same path the SOAP action uses,
	 * rather than calling _delete directly; the cast narrows execBase's result to the submit
	 * response.
	 */
	public XdsSrcSubmitRsp delete (
			XdsSrcDeleteRq rq,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap log)
					throws EhrException {
		// The executor field is declared further down; it is already set by the time this runs
		// because field initializers complete during construction.
		return (XdsSrcSubmitRsp) delete.execBase (rq, connectionContext, log);
	}

	protected abstract XdsSrcSubmitRsp _delete (XdsSrcDeleteRq rq,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap log)
					throws Exception;

	/**
	 * Executor that defines the soap action delete.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcDeleteRq> delete = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcDeleteRq> (
			this, "delete") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcDeleteRq rq, STLSoap t) throws Exception {

			return _delete (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _delete (rq, connectionContext, t);
		}
	};

	/**
	 * Approve and deprecate both end in updateAvailabiltyStatus; only the request subtype tells
	 * the implementation which status to set.
	 */
	public XdsSrcSubmitRsp approve (XdsSrcApproveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws EhrException {
		return (XdsSrcSubmitRsp) approve.execBase (rq, connectionContext, log);
	}

	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApproveRq> approve = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcApproveRq> (
			this, "approve") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApproveRq rq, STLSoap t) throws Exception {

			return updateAvailabiltyStatus (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcApproveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return updateAvailabiltyStatus (rq, connectionContext, t);
		}
	};

	public XdsSrcSubmitRsp deprecate (XdsSrcDeprecateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws EhrException {
		return (XdsSrcSubmitRsp) deprecate.execBase (rq, connectionContext, log);
	}

	/**
	 * Implemented by subclasses; receives either an approve or a deprecate request, both subtypes
	 * of the update request.
	 */
	protected abstract XdsSrcSubmitRsp updateAvailabiltyStatus (XdsSrcUpdateRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception;

	/**
	 * Executor that defines the soap action deprecate.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcDeprecateRq> deprecate = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcDeprecateRq> (
			this, "deprecate") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcDeprecateRq rq, STLSoap t) throws Exception {

			return updateAvailabiltyStatus (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcDeprecateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return updateAvailabiltyStatus (rq, connectionContext, t);
		}
	};

	/**
	 * Routed through the update executor to _update.
	 */
	public XdsSrcSubmitRsp update (XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws EhrException {
		return (XdsSrcSubmitRsp) update.execBase (rq, connectionContext, log);
	}

	protected abstract XdsSrcSubmitRsp _update (XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception;

	/**
	 * Executor that defines the soap action update.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcUpdateRq> update = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcUpdateRq> (
			this, "update") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcUpdateRq rq, STLSoap t) throws Exception {

			return _update (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _update (rq, connectionContext, t);
		}
	};

	/**
	 * Routed through its executor to the subclass's _moveDocumentToPatient.
	 */
	public XdsSrcSubmitRsp moveDocumentToPatient (
			XdsSrcMoveRq rq,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap t)
					throws EhrException {
		return (XdsSrcSubmitRsp) moveDocumentToPatient.execBase (rq, connectionContext, t);
	}

	protected abstract XdsSrcSubmitRsp _moveDocumentToPatient (
			XdsSrcMoveRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap log)
					throws Exception;

	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcMoveRq> moveDocumentToPatient = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcMoveRq> (
			this, "moveDocumentToPatient") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcMoveRq rq, STLSoap t) throws Exception {

			return _moveDocumentToPatient (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _moveDocumentToPatient (rq, connectionContext, t);
		}
	};

	/**
	 * Routed through the link executor to _link.
	 */
	public XdsSrcSubmitRsp link (XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws EhrException {
		return (XdsSrcSubmitRsp) link.execBase (rq, connectionContext, t);
	}

	protected abstract XdsSrcSubmitRsp _link (XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws Exception;

	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcLinkRq> link = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcLinkRq> (
			this, "link") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcLinkRq rq, STLSoap t) throws Exception {

			return _link (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _link (rq, connectionContext, t);
		}
	};

	/**
	 * Routed through the unlink executor to _unlink.
	 */
	public XdsSrcSubmitRsp unlink (XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
			throws EhrException {
		return (XdsSrcSubmitRsp) unlink.execBase (rq, connectionContext, t);
	}

	protected abstract XdsSrcSubmitRsp _unlink (XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception;

	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcUnlinkRq> unlink = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcUnlinkRq> (
			this, "unlink") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcUnlinkRq rq, STLSoap t) throws Exception {

			return _unlink (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _unlink (rq, connectionContext, t);
		}
	};

	/**
	 * Executes the soap action submit for the XDR profile.
	 */
	public XdsSrcSubmitRsp submitXDR (
			XdrSrcSubmitRq rq,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap t)
					throws EhrException {
		// Public entry for XDR submission; the executor forwards to the abstract _submitXDR.
		return (XdsSrcSubmitRsp) submitXDR.execBase (rq, connectionContext, t);
	}

	protected abstract XdsSrcSubmitRsp _submitXDR (
			XdrSrcSubmitRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap log)
					throws Exception;

	/**
	 * Executor that defines the soap action submit for the XDR profile.
	 */
	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdrSrcSubmitRq> submitXDR = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdrSrcSubmitRq> (
			this, "submit") {

		@Override
		protected XdsSrcSubmitRsp exec (XdrSrcSubmitRq rq, STLSoap t) throws Exception {

			return _submitXDR (rq, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {

			return _submitXDR (rq, connectionContext, t);
		}
	};

	/**
	 * Executor that defines the soap action prepare Patient for XDS.
	 */
	private SHandlerExecRspRq <EhrPatientRsp, EhrPatientRq> _prepPatExec = new SHandlerExecRspRq <EhrPatientRsp, EhrPatientRq> (
			this,
			"preparePatient") {
		// Both overloads delegate to the abstract _preparePatForXds; this one passes a null
		// context.
		@Override
		protected EhrPatientRsp exec (EhrPatientRq rq, STLSoap t) throws Exception {
			return _preparePatForXds (rq, null, t);
		}

		@Override
		protected EhrPatientRsp exec (EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception {
			return _preparePatForXds (rq, connectionContext, t);
		}
	};

	/**
	 * Accesses the executor for the soap action prepare Patient for XDS.
	 *
	 * @return Executor object for the soap action prepare Patient for XDS.
	 */
	public SHandlerExecRspRq <EhrPatientRsp, EhrPatientRq> getPrepPatExec () {
		return _prepPatExec;
	}

	/**
	 * Implementation of the method preparePatient for XDS profiles.
	 *
	 * @param rq
	 *            the patient request.
	 * @param log
	 *            STL tracer of the soap action.
	 * @return a patient response object
	 * @throws Exception
	 */
	protected abstract EhrPatientRsp _preparePatForXds (
			EhrPatientRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception;

	/**********************************************************************************
	 * 3D Screenshots
	 *
	 **********************************************************************************/

	public EhrTrigger3DScreenshotRsp submit3DScreenshot (EhrTrigger3DScreenshotRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap t)
					throws EhrException {

		// Public entry; the executor forwards to _submit3DScreenshot with the given context.
		return (EhrTrigger3DScreenshotRsp) submit3DScreenshot.execBase (rq, connectionContext, t);
	}

	private SHandlerExecRspRq <EhrTrigger3DScreenshotRsp, EhrTrigger3DScreenshotRq> submit3DScreenshot =
			new SHandlerExecRspRq <EhrTrigger3DScreenshotRsp, EhrTrigger3DScreenshotRq> (this, "submit3DScreenshot") {
		@Override
		protected EhrTrigger3DScreenshotRsp exec (EhrTrigger3DScreenshotRq rq, STLSoap t)
				throws Exception {
			return _submit3DScreenshot (rq, null, t);
		}

		@Override
		protected EhrTrigger3DScreenshotRsp exec (EhrTrigger3DScreenshotRq rq,
				EhrBasePluginConnectionContext connectionContext,
				STLSoap t)
						throws Exception {
			return _submit3DScreenshot (rq, connectionContext, t);
		}
	};

	/**
	 * Submits 3D screenshots as documents appended to a KOS document
	 *
	 * @param t
	 *            STL tracer of the soap action.
	 * @return a trigger submit response object
	 * @throws Exception
	 */
	private EhrTrigger3DScreenshotRsp _submit3DScreenshot (EhrTrigger3DScreenshotRq request,
			EhrBasePluginConnectionContext connectionContext, STLSoap t)
					throws Exception {

		// Check if the document is in EHR
		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession ().getPluginAccess ("XdsConsumerEBP");

		// Builds a document-by-unique-ID query for the one ID in the request, with the patient's
		// pid as request data and the request's consumer selection.
		XdsQArgsDocumentByUid uid = new XdsQArgsDocumentByUid ();
		uid.setUniqueIds (new String[] { request.getDocumentUniqueId () });

		EhrXdsQArgsReq queryRequest = new EhrXdsQDocumentByUidReq ();
		queryRequest.setXdsConsumer (request.getXdsConsumer ());
		queryRequest.setRequestData (request.getPatient ().getPid ());
		queryRequest.setQueryArguments (uid);

		// The query runs through the XdsConsumerEBP plugin obtained from the session, using the
		// caller's connection context.
		EhrXdsQRsp response = consumer.queryPatientContent (queryRequest, connectionContext, t);

		PatientContentClientDto patientContent = response.getResponseData ();

		// A missing result and a result without exactly one document (zero or several) both fail
		// with the same message.
		if (patientContent == null) {
			throw new Exception ("No document found for uniqueID " + request.getDocumentUniqueId () + "!");
		}

		List <DocumentClientDto> kosDocuments = patientContent.getDocuments ();

		if (kosDocuments == null || kosDocuments.size () != 1) {
			throw new Exception ("No document found for uniqueID " + request.getDocumentUniqueId () + "!");
		}

		// A deprecated KOS document cannot take appended screenshots, so it is rejected.
		if (kosDocuments.get (0).getDocStatus ().equals ("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			throw new Exception ("Document uniqueID " + request.getDocumentUniqueId () + " is "
					+ kosDocuments.get (0).getDocStatus ());
		}

		// Documents flagged as remote are rejected; only locally held KOS documents are appended
		// to.
		if (kosDocuments.get (0).isFlagRemoteDocSet ()) {
			throw new Exception ("Document uniqueID " + request.getDocumentUniqueId () + " is not local!");
		}

		// Get all images
		List <String> imageURLs = request.getImageURLs ();

		// With no image URLs the call returns an empty response, after the KOS checks above have
		// already run.
		if (imageURLs == null || imageURLs.size () == 0) {
			return new EhrTrigger3DScreenshotRsp ();
		}

		List <String> imageIDs = new ArrayList <String> ();
		// Each URL is joined to imageHost by plain concatenation with no separator added. All
		// downloads finish before any append, so a failed download aborts before anything is
		// submitted.
		for (String imageURL : imageURLs) {

			// Create JPEG file on server
			imageIDs.add (getJpegScreenshot (request.getImageHost () + imageURL));
		}

		//
		// For each image
		// - create submission set and DocumentClientDto
		// - append to KOS document
		//

		// Prepare prototype
		DocumentClientDto kosDocument = kosDocuments.get (0);
		// The append target carries only the UUID, patient ID and reference ID list of the found
		// KOS document, which is what the relation submission needs to point at it.
		DocumentClientDto kos = new DocumentClientDto ();
		kos.setUUID (kosDocument.getUUID ());
		kos.setPatientId (kosDocument.getPatientId ());
		kos.setReferenceIdList (kosDocument.getReferenceIdList ());

		for (String imageID : imageIDs) {
			// Submit request for each image
			DocumentClientDto screenshotDocument = new DocumentClientDto (kosDocument);
			screenshotDocument.setLoaderUri (imageID);
			screenshotDocument.setMimeType ("image/jpeg");
			screenshotDocument.setDocHandlingType (0);
			screenshotDocument.setCreationTime (null);
			screenshotDocument.setUniqueId (null);
			screenshotDocument.setUUID (null);
			screenshotDocument.setHash (null);
			screenshotDocument.setSize (null);
			screenshotDocument.setRepositoryUniqueId (null);
			screenshotDocument.setParentDocument (null);
			screenshotDocument.setParentDocumentId (null);
			screenshotDocument.setParentDocumentRelationShip (null);

			// The submission set takes its name, description and content type code from the copied
			// document.
			SubmissionSetClientDto screenshotSubmissionSet = new SubmissionSetClientDto ();
			screenshotSubmissionSet.setName (screenshotDocument.getName ());
			screenshotSubmissionSet.setDescription (screenshotDocument.getDescription ());
			screenshotSubmissionSet.setContentTypeCode (screenshotDocument.getTypeCode ());

			ArrayList <DocumentClientDto> screenshotDocuments = new ArrayList <DocumentClientDto> ();
			screenshotDocuments.add (screenshotDocument);

			SourceSubmissionClientDto screenshotSubmission = new SourceSubmissionClientDto ();
			screenshotSubmission.setDocuments (screenshotDocuments);
			screenshotSubmission.setSubmissionSet (screenshotSubmissionSet);

			// One append is submitted per image. If a later append throws, images appended before
			// it stay appended.
			XdsSrcApRpReq appendRequest = new XdsSrcApRpReq (request.getPatient (), kos, screenshotSubmission);
			appendRequest.setXdsSource (request.getXdsSource ());

			// execute append
			_submitRelation ("APND", appendRequest, t);
		}
		// The response carries no data; success is signalled by returning without an exception.
		return new EhrTrigger3DScreenshotRsp ();
	}

	/**
	 * Stores the downloaded body under a random UUID with no extension in UPL_FILE_DIR and returns
	 * that name for use as a loaderUri. The bytes are copied unchanged; the caller only labels
	 * them image/jpeg.
	 */
	private String getJpegScreenshot (String screenshotURL) throws Exception {
		String fileID = UUID.randomUUID ().toString ();

		URL url = new URL (screenshotURL);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection ();
		httpConnection.setDoOutput (true);
		httpConnection.setDoInput (true);
		httpConnection.setRequestMethod ("GET");
		httpConnection.connect ();
		// HttpURLConnection's getInputStream throws an IOException for error statuses, so the
		// check below mainly covers other non-200 answers; the output file already exists by then.
		InputStream responseInputStream = httpConnection.getInputStream ();
		OutputStream docFile =
				new FileOutputStream (FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID).getAbsolutePath ());

		try {
			int responseCode = httpConnection.getResponseCode ();

			// Any status other than 200 fails the whole screenshot request.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception ("Error " + responseCode + " retrieving the screenshot from " + screenshotURL);
			}

			FileSystemUtil.copyInOut (responseInputStream, docFile);
		}
		finally {
			// Runs on success and failure alike, so the connection is released and the target file
			// closed.
			httpConnection.disconnect ();
			docFile.close ();
		}

		return fileID;
	}

	/**************************************************************************
	 * create Summary
	 *
	 **************************************************************************/

	public PdfSummaryRsp createPdfSummary (PdfSummaryRq rq,
			EhrBasePluginConnectionContext connectionContext, STLSoap t)
					throws EhrException {

		// Public entry; the executor forwards to _createPdfSummary.
		return (PdfSummaryRsp) createPdfSummary.execBase (rq, connectionContext, t);
	}

	private SHandlerExecRspRq <PdfSummaryRsp, PdfSummaryRq> createPdfSummary =
			new SHandlerExecRspRq <PdfSummaryRsp, PdfSummaryRq> (this, "createPdfSummary") {
		@Override
		protected PdfSummaryRsp exec (PdfSummaryRq rq, STLSoap log)
				throws Exception {

			return _createPdfSummary (rq, null, log);
		}

		@Override
		protected PdfSummaryRsp exec (PdfSummaryRq rq, EhrBasePluginConnectionContext connectionContext,
				STLSoap log) throws Exception {
			return _createPdfSummary (rq, connectionContext, log);
		}
	};

	/**
	 * Create Summary
	 *
	 * @param log
	 *            STL tracer of the soap action.
	 * @return a PDF summary response object
	 * @throws Exception
	 */
	private PdfSummaryRsp _createPdfSummary (
			PdfSummaryRq request,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception {

		// The uploaded document list must be non-null; it is already dereferenced here for the
		// count.
		log.info ("Create PDF summary " + request.getUploadedDocuments ().size () + " documents");

		// Prepare file names for summary
		String fileID = EhrApplication.getApplicationName () + "_"
				+ IDGenerator.generateGUID (new Object ()) + ".pdf";
		// The summary gets its own generated name "<application name>_<guid>.pdf" in UPL_FILE_DIR.
		File f = FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID);

		PDFMergerUtility pdfMerger = new PDFMergerUtility ();
		pdfMerger.setDestinationFileName (f.getAbsolutePath ());

		pdfMerger.mergeDocuments (null);

		// Create pages
		List <DocumentClientDto> documents = request.getUploadedDocuments ();
		// Sources are added in list order. PDFs go in as-is, mime types containing "image" are
		// converted first, and any other type is left out of the summary without notice.
		for (DocumentClientDto document : documents) {
			if (document.getMimeType ().equals ("application/pdf")) {
				log.debug (document.getMimeType () + " do nothing");
				// copy document in summary
				pdfMerger.addSource (FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR,
						document.getLoaderUri ()).getAbsolutePath ());
			}
			else if (document.getMimeType ().toLowerCase ().contains ("image")) {
				log.debug (document.getMimeType () + " create a pdf");
				// createImagePdf appends ".pdf" to the document's loaderUri, so the DTO in the
				// request is changed and now points at the converted file.
				DocumentClientDto pdfDocument = createImagePdf (document);
				pdfMerger.addSource (FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR,
						pdfDocument.getLoaderUri ()).getAbsolutePath ());
			}
		}
		// This merge writes all sources added above, in order, into the destination file.
		pdfMerger.mergeDocuments (null);

		// Create response
		PdfSummaryRsp summaryResponse = new PdfSummaryRsp ();
		summaryResponse.setFileID (fileID);
		summaryResponse.setMimeType ("application/pdf");
		// The size is read from disk after the merge, so it reflects the written summary.
		summaryResponse.setFileSize (FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID).length ());

		// The returned metadata holds only the loaderUri and mime type; other fields are left for
		// the caller to fill.
		DocumentClientDto documentMetadata = new DocumentClientDto ();
		documentMetadata.setLoaderUri (fileID);
		documentMetadata.setMimeType ("application/pdf");
		summaryResponse.setDocumentMetadata (documentMetadata);

		return summaryResponse;
	}

	/**
	 * createImagePdf
	 * 
	 * @param document
	 * @return
	 * @throws Exception
	 */
	private DocumentClientDto createImagePdf (DocumentClientDto document) throws Exception {
		// Create PDF for jpg, png, tiff
		String uploadedDocument = FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR,
				document.getLoaderUri ()).getAbsolutePath ();

		// A PDF left by an earlier conversion of the same upload is reused instead of converting
		// again; only the loaderUri is switched to it.
		if (new File (uploadedDocument + ".pdf").exists ()) {
			document.setLoaderUri (document.getLoaderUri () + ".pdf");
			return document;
		}

		String correctedFile = null;

		try {
			// A failure while reading EXIF data or rotating is printed and treated like "no
			// correction", so the original image is used.
			correctedFile = DocumentSourceHandler.correctOrientation (new File (uploadedDocument));
		}
		catch (Exception e) {
			e.printStackTrace ();
		}

		// With no corrected file, the original is copied to a name with an extension taken from
		// the mime type, because PDFBox's createFromFile chooses the image decoder by file
		// extension. Example: "x.ay" with image/png becomes "x.ay.png".
		if (correctedFile == null) {

			String fileExtention = null;

			if (document.getMimeType ().equals ("image/jpeg")) {
				fileExtention = ".jpg";
			}
			else if (document.getMimeType ().equals ("image/png")) {
				fileExtention = ".png";
			}
			else if (document.getMimeType ().equals ("image/tiff")) {
				fileExtention = ".tiff";
			}
			else {
				// Image types other than JPEG, PNG and TIFF end here, and the exception aborts the
				// whole summary.
				throw new IOException ("Could not detect right file extention!");
			}

			correctedFile = uploadedDocument + fileExtention;
			FileUtils.copyFile (new File (uploadedDocument), new File (correctedFile));

			DocumentClientDto documentImagePDF = createImagePDF (document, uploadedDocument, correctedFile);
			return documentImagePDF;

		}
		else {

			// correctOrientation returns only a file name, so it is resolved to a full path in
			// UPL_FILE_DIR here.
			correctedFile = FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, correctedFile).getAbsolutePath ();

			DocumentClientDto documentImagePDF = createImagePDF (document, uploadedDocument, correctedFile);
			return documentImagePDF;
		}
	}

	/**
	 * Builds a single-page PDF whose page is exactly the image size, one point per pixel, and
	 * draws the image at the origin at that size. Example: an 800 by 600 pixel image gives an 800
	 * by 600 point page. The PDF is saved next to the upload as "<upload>.pdf", which is the name
	 * createImagePdf reuses and _deleteFiles removes.
	 */
	private DocumentClientDto createImagePDF (DocumentClientDto document, String uploadedDocument, String correctedFile)
			throws Exception {
		InputStream in = new FileInputStream (correctedFile);
		BufferedImage bimg;
		try {
			// The image is decoded here only to get its dimensions for the page; PDFBox reads the
			// file again when it builds the image object.
			bimg = ImageIO.read (in);
		}
		finally {
			in.close ();
		}
		float width = bimg.getWidth ();
		float height = bimg.getHeight ();
		PDDocument pdfDocument = new PDDocument ();
		try {
			PDPage page = new PDPage (new PDRectangle (width, height));
			pdfDocument.addPage (page);
			PDImageXObject img = PDImageXObject.createFromFile (correctedFile, pdfDocument);
			PDPageContentStream contentStream = new PDPageContentStream (pdfDocument, page);
			try {
				contentStream.drawImage (img, 0, 0);
			}
			finally {
				// The content stream must be closed before save so the drawing is written into the
				// page.
				contentStream.close ();
			}
			pdfDocument.save (uploadedDocument + ".pdf");
		}
		finally {
			pdfDocument.close ();
		}
		// The loaderUri gets the same ".pdf" suffix used for the saved file, so merging reads the
		// PDF instead of the image.
		document.setLoaderUri (document.getLoaderUri () + ".pdf");
		return document;
	}

	/**
	 * correctOrientation
	 * 
	 * @param image
	 * @return
	 * @throws ImageProcessingException
	 * @throws IOException
	 * @throws MetadataException
	 */
	static public String correctOrientation (File image)
			throws ImageProcessingException, IOException, MetadataException {
		// Returns the name of a rotated JPEG in UPL_FILE_DIR, or null when there is no EXIF IFD0
		// directory, the orientation is 1, or the value is outside 1 to 8. A missing orientation
		// tag counts as 1.
		Metadata metadata = getImageMetadata (image);
		if (metadata != null && metadata.containsDirectoryOfType (ExifIFD0Directory.class)) {
			Directory directory = metadata.getFirstDirectoryOfType (ExifIFD0Directory.class);
			int orientation = 1;
			if (directory.containsTag (ExifIFD0Directory.TAG_ORIENTATION)) {
				orientation = directory.getInt (ExifIFD0Directory.TAG_ORIENTATION);
			}
			if (orientation == 1)
				return null;
			// The dimensions are needed for the translations that keep the transformed image
			// inside the positive quadrant; transform decodes the file again.
			int[] imageSize = getImageSize (image);
			int width = imageSize[0];
			int height = imageSize[1];
			// Each case maps source pixels into the destination frame. Example for case 6 with a
			// 400 by 300 image: rotating by PI/2 sends (x, y) to (-y, x), the translation by
			// height gives (300 - y, x), so the result fits a 300 by 400 destination, which is why
			// the side switch flag is true.
			AffineTransform t = new AffineTransform ();
			switch (orientation) {
				case 1:
					return null;
				case 2: // Flip X
					t.scale (-1.0, 1.0);
					t.translate (-width, 0);
					return transform (image, t, false /* no switch side */);
				// Maps (x, y) to (width - x, height - y), keeping the original dimensions.
				case 3: // PI rotation
					t.translate (width, height);
					t.rotate (Math.PI);
					return transform (image, t, false /* no switch side */);
				case 4: // Flip Y
					t.scale (1.0, -1.0);
					t.translate (0, -height);
					return transform (image, t, false /* no switch side */);
				// Scaling first then rotating by -PI/2 sends (x, y) to (y, x), a transpose that
				// needs no translation.
				case 5: // - PI/2 and Flip X
					t.rotate (-Math.PI / 2);
					t.scale (-1.0, 1.0);
					return transform (image, t, true /* switch side */);
				case 6: // PI/2 rotation
					t.translate (height, 0);
					t.rotate (Math.PI / 2);
					return transform (image, t, true /* switch side */);
				// Composes to (height - y, width - x): a rotation by 3*PI/2 followed by a
				// horizontal flip, with both offsets keeping coordinates non-negative.
				case 7: // 3*PI/2 and Flip X
					t.scale (-1.0, 1.0);
					t.translate (-height, 0);
					t.translate (0, width);
					t.rotate (3 * Math.PI / 2);
					return transform (image, t, true /* switch side */);
				// Maps (x, y) to (y, width - x); the translation by width keeps the rotated y
				// coordinates non-negative.
				case 8: // 3*PI/2 rotation
					t.translate (0, width);
					t.rotate (3 * Math.PI / 2);
					return transform (image, t, true /* switch side */);
			}
		}
		return null;
	}

	/**
	 * Reads all metadata directories the metadata-extractor library finds in the file; the stream
	 * is closed even if parsing throws.
	 */
	public static Metadata getImageMetadata (File image) throws ImageProcessingException, IOException {
		InputStream in = new FileInputStream (image);
		Metadata metadata;
		try {
			metadata = ImageMetadataReader.readMetadata (in);
		}
		finally {
			in.close ();
		}
		return metadata;
	}

	private static String transform (
			File image,
			AffineTransform transform,
			boolean switchWidthHeight)
					throws IOException {

		// Get image as buffered image
		InputStream in = new FileInputStream (image);
		// The image is decoded again here, independently of the size lookup in correctOrientation.
		BufferedImage bimage;
		try {
			bimage = ImageIO.read (in);
		}
		finally {
			in.close ();
		}

		// Transform image
		AffineTransformOp op = new AffineTransformOp (transform, AffineTransformOp.TYPE_BICUBIC);
		BufferedImage destinationImage = null;
		if (switchWidthHeight) {
			destinationImage = new BufferedImage (bimage.getHeight (), bimage.getWidth (), bimage.getType ());
		}
		else {
			destinationImage = new BufferedImage (bimage.getWidth (), bimage.getHeight (), bimage.getType ());
		}
		op.filter (bimage, destinationImage);

		// Save transformed image
		String fileID = image.getName () + ".jpg";
		// The output name is the source file name plus ".jpg", for example "x.ay" gives
		// "x.ay.jpg", the same derived name _deleteFiles removes. Only the name is returned, not
		// the path.
		File f = FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID);
		byte[] transformedImage = getByteArray (destinationImage);
		FileOutputStream out = new FileOutputStream (f.getAbsolutePath ());
		try {
			out.write (transformedImage);
		}
		finally {
			out.close ();
		}

		return fileID;
	}

	/**
	 * Encodes the image as JPEG in memory so the caller can write the whole result in one call.
	 */
	private static byte [] getByteArray (BufferedImage image) throws IOException {
		String formatName = "JPEG";
		ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		ImageIO.write (image, formatName, baos);
		baos.flush ();
		byte[] imageInByte = baos.toByteArray ();
		baos.close ();
		return imageInByte;
	}

	/**
	 * get Image size
	 * 
	 * @param image
	 * @return
	 * @throws IOException
	 */
	public static int[] getImageSize (File image) throws IOException {
		// Decodes the full image just to read its width and height; the result is returned as
		// {width, height}.
		InputStream in = new FileInputStream (image);
		BufferedImage bimg;
		try {
			bimg = ImageIO.read (in);
		}
		finally {
			in.close ();
		}
		return new int[] { bimg.getWidth (), bimg.getHeight () };
	}

	/***************************************************************************
	 * reSubmit
	 *
	 ***************************************************************************/

	public XdsSrcSubmitRsp reSubmit (XdsSrcSubmitReq reSubmitRequest, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws EhrException {

		// Public entry; the executor forwards to _reSubmit.
		return (XdsSrcSubmitRsp) this.reSubmit.execBase (reSubmitRequest, connectionContext, log);
	}

	private SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> reSubmit = new SHandlerExecRspRq <XdsSrcSubmitRsp, XdsSrcSubmitReq> (
			this, "reSubmit") {

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq reSubmitRequest, STLSoap t) throws Exception {

			return _reSubmit (reSubmitRequest, null, t);
		}

		@Override
		protected XdsSrcSubmitRsp exec (XdsSrcSubmitReq reSubmitRequest, EhrBasePluginConnectionContext connectionContext,
				STLSoap t) throws Exception {

			return _reSubmit (reSubmitRequest, connectionContext, t);
		}
	};

	private XdsSrcSubmitRsp _reSubmit (XdsSrcSubmitReq reSubmitRequest, EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception {
		// Resubmits an existing document as a new registry entry: it retrieves the stored content
		// into UPL_FILE_DIR, strips the registry identity from the metadata, submits through
		// _submit and can then run an information system import on the stored copy.
		log.info ("DocumentSourceHandler.reSubmit document");

		// Check for document
		List <DocumentClientDto> documentList = reSubmitRequest.getSrcSubmission ().getDocuments ();

		// Only the first document is used; the document list is replaced by a one-element list
		// further down, so any others are dropped.
		if (documentList == null || documentList.isEmpty ()) {
			throw new Exception ("No document given for reSubmit!");
		}

		DocumentClientDto document = documentList.get (0);
		log.addContent (STLLevel.INFO, new STLContentClientDto (document, "reSubmit Document before modification"));
		// The retrieved content is written to a file whose ID comes back here and becomes the
		// document's new loaderUri.
		String storeID = retrieveDocumentForReSubmit (document, connectionContext, log);

		if (storeID == null || storeID.isEmpty ()) {
			throw new Exception ("Get no storeID for document retrieve");
		}

		// Prepare document
		log.info ("Set store ID as LoaderUri: " + storeID);
		// Switching the loaderUri makes _submit take its content from the retrieved copy instead
		// of the original source.
		document.setLoaderUri (storeID);

		// For the object type the log calls on-demand, the unique ID is cleared and the request
		// asks for a new one. For the type it calls stable, the unique ID is kept. Any other
		// object type also keeps it, silently.
		if (document.getObjectType ().equals ("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248")) {
			log.info ("Document type is onDemand -> remove uniqueID");
			document.setUniqueId (null);
			reSubmitRequest.setCreateDocumentUniqueID (true);

		}
		else if (document.getObjectType ().equals ("urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1")) {
			log.info ("Document type is stable -> dont remove uniqueID");
		}

		// The fields assigned by the registry and repository are cleared (size set to -1), so the
		// document is submitted as a new entry rather than matched to the old one.
		log.info ("Remove UUID, patientID, home, repo, size, hash");
		document.setUUID (null);
		document.setPatientId (null);
		document.setHomeCommunityId (null);
		document.setRepositoryUniqueId (null);
		document.setSize (-1l);
		document.setHash (null);
		document.setDocHandlingType (0);

		// Prepare document
		log.info ("Remove all custom slots");
		// All custom slots are dropped from the resubmitted metadata.
		document.setCustomSlotMap (null);

		log.addContent (STLLevel.INFO, new STLContentClientDto (document, "reSubmit Document after modification"));
		SourceSubmissionClientDto updatedSubmission = new SourceSubmissionClientDto ();

		ArrayList <DocumentClientDto> documents = new ArrayList <DocumentClientDto> ();
		documents.add (document);
		reSubmitRequest.getSrcSubmission ().setDocuments (documents);

		// Set submissionSet
		SubmissionSetClientDto submissionSet = reSubmitRequest.getSrcSubmission ().getSubmissionSet ();

		// Unset all uniqueIDs -> wait for document
		log.info ("Remove submissionSet uniqueID and uuid");
		// The submission set from the request must be present; its identifiers are cleared so the
		// resubmission does not reuse the old submission set identity.
		submissionSet.setUUID (null);
		submissionSet.setUniqueId (null);

		log.addContent (STLLevel.INFO, new STLContentClientDto (submissionSet, "reSubmit SubmisssionSet after modification"));
		reSubmitRequest.getSrcSubmission ().setSubmissionSet (submissionSet);

		// Submit
		XdsSrcSubmitRsp response = _submit (reSubmitRequest, null, connectionContext, log);

		// Import for InformationSystems
		ISImportRequest informationSystemImportRequest = reSubmitRequest.getISImportRequest ();

		// When an import request is attached, the first unique ID returned by the submit is
		// written into the document, the creation time defaults to now if missing, and the
		// retrieved copy is passed as exportDocument so the import copies it instead of retrieving
		// it again.
		if (informationSystemImportRequest != null) {
			List <String> uniqueIDs = response.getDocumentUniqueIDs ();

			if (uniqueIDs != null && !uniqueIDs.isEmpty ()) {
				document.setUniqueId (uniqueIDs.get (0));
			}

			if (document.getCreationTime () == null) {
				document.setCreationTime (DateFormater.formatDate (new GregorianCalendar ()));
			}

			informationSystemImportRequest.setDocument (document);
			_importInformationSystem (informationSystemImportRequest,
					FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, storeID),
					connectionContext, log);
		}

		return response;
	}

	/**
	 * Retreives a document for reSubmit
	 *
	 * @param document
	 * @param connectionContext
	 * @param log
	 * @return
	 * @throws Exception
	 */
	private String retrieveDocumentForReSubmit (DocumentClientDto document,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception {
		// Content is written to "resubmit_<guid>" in UPL_FILE_DIR, with no extension and no
		// removal on exit.
		log.info ("Retrieve for reSubmit");

		String fileID = "resubmit_" + IDGenerator.generateGUID (new Object ());

		log.info (
				"Create target output stream " + FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID).getAbsolutePath ());
		OutputStream docFile = new FileOutputStream (
				FileSystemUtil.createDirAndOrFile (UPL_FILE_DIR, fileID).getAbsolutePath ());

		// This loadDocument override declares no checked exceptions, so copy failures are
		// collected here and the first one is rethrown after the output file is closed.
		final List <IOException> copyErrors = new ArrayList <IOException> ();
		EhrXdsRetrieveListener retrieveListener = new EhrXdsRetrieveListener () {

			// Image streams are ignored; only document content is written to the resubmit file.
			@Override
			public void loadImage (InputStream wadoStream, String mimeType) {
			}

			@Override
			public void loadDocument (InputStream docStream) {
				try {
					log.info ("Copy xds stream to target output stream");
					FileSystemUtil.copyInOut (docStream, docFile);

				}
				catch (IOException e) {
					log.error ("retrieveDocumentForReSubmit: ERROR DURING READ/WRITE");
					e.printStackTrace ();
					copyErrors.add (e);
				}
			}
		};

		XdsConsumerEBPAccess consumer = (XdsConsumerEBPAccess) getSession ().getPluginAccess ("XdsConsumerEBP");
		EhrXdsRetrReq retrieveRequest = new EhrXdsRetrReq (document);
		// The target file is closed even when the retrieve throws, before any collected copy error
		// is checked.
		try {
			consumer.retrieveDocument (retrieveRequest, retrieveListener, connectionContext, log);
		}
		finally {
			docFile.close ();
		}

		// A failed copy fails the resubmit instead of submitting a partly written file.
		if (!copyErrors.isEmpty ()) {
			throw copyErrors.get (0);
		}

		return fileID;
	}

	/***************************************************************************
	 * IHE Audit
	 ***************************************************************************/
	protected XdsAuditParameter createAuditParameter (String patientID, XdsSrcBaseRq request) throws CodeSystemException,
			EhrException, Exception {
		// Returns null when IHE audit writing is off and the request has no A2R2 audit group. With
		// a group, a parameter is built whatever the configuration says; the group receives the
		// configured audit flag and the patient ID under "ADM_patientid" and is attached to the
		// parameter.
		XdsAuditParameter auditParameter = null;

		if (((XdsSourceEBPCfg) getCfg ()).isIHEAuditWrite ()) {
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter (getSession ().getUsr (), patientID);
		}

		if (request != null && request.getA2R2AuditGroup () != null) {
			// Builds a new parameter even when one was already created above, so the A2R2 group is
			// attached to a fresh object.
			auditParameter = XdsConsumerAuditTool.createXdsAuditParameter (getSession ().getUsr (), patientID);
			request.getA2R2AuditGroup ().setIsIHEAuditWrite (((XdsSourceEBPCfg) getCfg ()).isIHEAuditWrite ());
			request.getA2R2AuditGroup ().addParameter ("ADM_patientid", patientID);
			auditParameter.setA2R2AuditGroup (request.getA2R2AuditGroup ());
		}

		return auditParameter;
	}

	/***************************************************************************
	 * import Information System
	 *
	 ***************************************************************************/

	public ISImportResponse importInformationSystem (ISImportRequest request,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		// Public entry; the executor calls _importInformationSystem with no export file, so the
		// document is retrieved.
		return (ISImportResponse) importInformationSystem.execBase (request, connectionContext, log);
	}

	private SHandlerExecRspRq <ISImportResponse, ISImportRequest> importInformationSystem =
			new SHandlerExecRspRq <ISImportResponse, ISImportRequest> (this, "importInformationSystem") {
		// A null exportDocument tells exportToFileSystem to retrieve the document content itself.
		@Override
		protected ISImportResponse exec (ISImportRequest request, STLSoap log)
				throws Exception {
			return _importInformationSystem (request, null, null, log);
		}

		@Override
		protected ISImportResponse exec (ISImportRequest request, EhrBasePluginConnectionContext connectionContext,
				STLSoap log)
						throws Exception {
			return _importInformationSystem (request, null, connectionContext, log);
		}
	};

	/**
	 * Export the document and meta file
	 *
	 * @param request: ISImportRequest
	 * @param log:     STL tracer of the soap action.
	 * @return response arguments for import information system
	 * @throws Exception
	 */
	private ISImportResponse _importInformationSystem (ISImportRequest request, File exportDocument,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// Chooses the import target from the facility mapping: the client ID picks an
		// authentication entry, the hospital ID picks a facility, and the resolved authentication
		// decides between directory export and submission to another XDS source.
		log.info ("DocumentSourceHandler.importInformationSystem");

		// The scheme set is loaded with English as the language argument and kept in the field for
		// later calls.
		if (facilityMapping == null) {
			SchemeSetAccess schemeSetAccess = new SchemeSetAccess (CodeSystemDef.general, "en");
			facilityMapping =
					((SchemeSetSystem) schemeSetAccess.cs ()).schemeSetNN (SchemeSetDefinition.FacilityGDAIMapping);
		}

		// A null child list fails the import; an empty list passes this check and simply finds no
		// match below.
		List <CodeObject> facilityList = facilityMapping.getChilds ();

		if (facilityList == null) {
			throw new Exception ("Facility mapping is empty!");
		}

		log.info ("DocumentSourceHandler.importInformationSystem clientID: " + request.getClientID ());
		log.info ("DocumentSourceHandler.importInformationSystem hospitalId: " + request.getHospitalID ());

		CodeObject facility = null;

		// A facility matches when its "hospitalId" item has aliasP, aliasQ or aliasT equal to the
		// request's hospital ID. The loop does not stop at a match, so the last matching facility
		// wins.
		for (CodeObject facilityItem : facilityList) {
			CodeItem hospitalId = facilityItem.getCI ("hospitalId");

			if (hospitalId != null &&
					(hospitalId.getAttrVal ("aliasP").equals (request.getHospitalID ())
							|| hospitalId.getAttrVal ("aliasQ").equals (request.getHospitalID ())
							|| hospitalId.getAttrVal ("aliasT").equals (request.getHospitalID ()))) {
				facility = facilityItem;
			}
		}

		CodeItem authentication = null;

		// The authentication entry is matched by client_id across all facilities, again keeping
		// the last match. It may come from a different facility than the hospital ID match.
		if (request.getClientID () != null) {
			for (CodeObject facilityItem : facilityList) {
				if (facilityItem.getCI ("authentication") != null
						&& facilityItem.getCI ("authentication").getAttrVal ("client_id").equals (request.getClientID ())) {
					authentication = facilityItem.getCI ("authentication");
				}
			}
		}

		// When the client's authentication names neither an informationSystem directory nor a
		// referencePointer, the matched facility's own authentication is used instead, if a
		// hospital ID was given and matched.
		if (authentication != null && authentication.getAttrVal ("informationSystem") == null
				&& authentication.getAttrVal ("referencePointer") == null
				&& request.getHospitalID () != null && facility != null) {
			authentication = facility.getCI ("authentication");
		}

		// An informationSystem directory takes precedence over a referencePointer when an
		// authentication entry has both.
		if (authentication == null) {
			throw new Exception ("No authentication found in facility for clientID: " + request.getClientID ()
					+ " or hospitalId: " + request.getHospitalID ());
		}
		else if (authentication.getAttrVal ("informationSystem") != null) {
			File informationSystemDirectory = new File (authentication.getAttrVal ("informationSystem"));
			exportToFileSystem (request, informationSystemDirectory, exportDocument, connectionContext, log);
		}
		else if (authentication.getAttrVal ("referencePointer") != null) {
			// The reference pointer route needs the facility, because importToKIS takes the
			// sending facility code and both assigning authorities from it.
			if (facility == null) {
				throw new Exception ("No facility found in facilityMapping for hospitalId: " + request.getHospitalID ());
			}
			else {
				importToKIS (authentication.getAttrVal ("referencePointer"), request, facility, connectionContext,
						log);
			}
		}
		else {
			throw new Exception ("No informationSystem or referencePointer found in authentication for clientID: "
					+ request.getClientID () + " or hospitalId: " + request.getHospitalID ());
		}
		// The response carries no data; any failure above is thrown instead.
		return new ISImportResponse ();
	}

	/**
	 * Export to file system
	 *
	 * @param request
	 * @param informationSystemDirectory
	 * @param log
	 * @throws Exception
	 */
	private void exportToFileSystem (ISImportRequest request, File informationSystemDirectory, File exportDocument,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		// Writes the document and a properties file into the directory under a shared base name
		// "<sanitized name>_<millis>". Both are first written under ".tmp" names and renamed at
		// the end, so the final names appear only after their content is written.
		log.info ("DocumentSourceHandler.exportToFileSystem " + informationSystemDirectory.getAbsolutePath ());

		DocumentClientDto document = request.getDocument ();
		// The caller's document DTO is changed: its loaderUri is cleared before it is logged and
		// used.
		document.setLoaderUri (null);
		log.addContent (STLLevel.INFO, new STLContentClientDto (document, "Document"));

		byte[] importDocumentBytes = null;

		// Without a file to copy, the content is retrieved into memory. A null or empty result
		// ends the export quietly with nothing written.
		if (exportDocument == null) {
			importDocumentBytes = retrieveDocument (document, connectionContext, log);

			if (importDocumentBytes == null) {
				log.info ("DocumentSourceHandler.exportToFileSystem retrieveDocument " + importDocumentBytes);
			}
			else {
				log.info ("DocumentSourceHandler.exportToFileSystem retrieveDocument " + importDocumentBytes.length);
			}

			if (importDocumentBytes == null || importDocumentBytes.length == 0) {
				return;
			}
		}

		// Mime types not listed below keep an empty extension, so the data file name ends in a
		// bare dot; image/png is one of them.
		String fileExtention = "";
		String mimeType = document.getMimeType ();

		if (mimeType.equals ("application/pdf")) {
			fileExtention = "PDF";
		}
		else if (mimeType.equals ("application/dicom")) {
			fileExtention = "DCM";
		}
		else if (mimeType.equals ("text/plain")) {
			fileExtention = "TXT";
		}
		else if (mimeType.equals ("text/xml")) {
			fileExtention = "XML";
		}
		else if (mimeType.equals ("image/jpeg")) {
			fileExtention = "JPG";
		}
		else if (mimeType.equals ("image/tiff")) {
			fileExtention = "TIF";
		}
		else if (mimeType.equals ("image/bmp")) {
			fileExtention = "BMP";
		}
		else if (mimeType.equals ("video/mpeg")) {
			fileExtention = "MPG";
		}
		else if (mimeType.equals ("video/mp4")) {
			fileExtention = "MP4";
		}

		log.info ("DocumentSourceHandler.exportToFileSystem mimeType " + mimeType + " fileExtention " + fileExtention);
		// One timestamp feeds both file names so the data file and its ".rdy" file pair up.
		long timestamp = System.currentTimeMillis ();

		// The target directory is created on demand, including missing parents.
		if (!informationSystemDirectory.exists ()) {
			informationSystemDirectory.mkdirs ();
		}

		String documentName = document.getName ();

		if (documentName == null) {
			documentName = "";
		}

		// Every character other than letters, digits, '.', '-' and '_' becomes '#'. Example: "Lab
		// result 1/2" gives "Lab#result#1#2". A missing name gives "", so the file is named
		// "_<millis>.<ext>".
		String documentFileName = documentName.replaceAll ("[^a-zA-Z0-9.\\-_]", "#");
		log.info ("DocumentSourceHandler.exportToFileSystem documentFileName " + documentFileName);

		File importFile = new File (informationSystemDirectory, documentFileName + "_" + timestamp + "." + fileExtention);
		File importTmpFile = new File (informationSystemDirectory, documentFileName + "_" + timestamp + "." + fileExtention + ".tmp");
		FileOutputStream fos = null;

		// A failure writing the data is logged and rethrown, so no properties file is written for
		// it.
		try {
			if (exportDocument == null) {
				fos = new FileOutputStream (importTmpFile);
				fos.write (importDocumentBytes);

			}
			else {
				FileSystemUtil.copyFile (exportDocument, importTmpFile);
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
			log.error (e);
			throw e;
		}
		finally {
			if (fos != null) {
				fos.close ();
			}
		}

		// The properties describe the file for the receiving system: subject, extension, type code
		// value joined with the extension by "/", import type, patient ID, and creation time
		// converted to the JVM's default time zone for both date keys.
		Properties importProperties = new Properties ();
		importProperties.setProperty ("Dokument.betreff", documentName);
		importProperties.setProperty ("FileExtension", fileExtention);
		importProperties.setProperty ("HL7_CONTAINER.s1", document.getTypeCode ().getValue () + "/" + fileExtention);
		importProperties.setProperty ("ImportTyp", "IHE");
		importProperties.setProperty ("Patient.id", request.getPatientId ());
		String localCreationTime = DateFormater.formatDate (document.getCreationTime (), TimeZone.getDefault ().getID ());
		importProperties.setProperty ("Dokument.modDatum", localCreationTime);
		importProperties.setProperty ("Dokument.anlDatum", localCreationTime);

		// The creating hospital comes from the first author's first institution value, cut before
		// its first '^'.
		if (document.getAuthor () != null && !document.getAuthor ().isEmpty ()
				&& ((AuthorMetadataClientDto) document.getAuthor ().get (0)).getInstitution () != null
				&& !((AuthorMetadataClientDto) document.getAuthor ().get (0)).getInstitution ().isEmpty ()) {
			String xon = (String) ((AuthorMetadataClientDto) document.getAuthor ().get (0)).getInstitution ().get (0);
			importProperties.setProperty ("Dokument.creatingHospital", xon.substring (0, xon.indexOf ("^")));
		}

		// The episode key is written only when the request has an episode ID.
		if (request.getEpisodeId () != null) {
			importProperties.setProperty ("Episode.id", request.getEpisodeId ());
		}

		log.info ("DocumentSourceHandler.exportToFileSystem importProperties " + importProperties);
		// The properties file shares the data file's base name but ends in ".rdy" instead of the
		// data extension.
		File importProperty = new File (informationSystemDirectory, documentFileName + "_" + timestamp + ".rdy");
		File importTmpProperty = new File (informationSystemDirectory, documentFileName + "_" + timestamp + ".rdy.tmp");

		// A failure writing the properties is logged but not rethrown.
		try {
			fos = new FileOutputStream (importTmpProperty);
			importProperties.store (fos, null);
		}
		catch (Exception e) {
			e.printStackTrace ();
			log.error (e);
		}
		finally {
			if (fos != null) {
				fos.close ();
			}

			// The renames sit in finally, data file first and ".rdy" file last, so the ".rdy" file
			// is the last of the pair to appear under its final name.
			importTmpFile.renameTo (importFile);
			importTmpProperty.renameTo (importProperty);
		}
	}

	/**
	 * export to referencePointer
	 *
	 * @param xdsSource                   (referencePointer)
	 * @param request
	 * @param facility
	 * @return submit response
	 * @throws Exception
	 */
	private XdsSrcSubmitRsp importToKIS (String xdsSource, ISImportRequest request, CodeObject facility,
			EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {

		// Submits the document through the XdsSource plugin to the source named by the reference
		// pointer, with reference IDs for the sending facility and, from the episode ID, the
		// encounter and visit.
		log.info ("DocumentSourceHandler.exportReferencePointer to facility "
				+ facility.getAttrValNotNull ("code") + " "
				+ facility.getAttrValNotNull ("display"));

		XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq ();
		submitRequest.setXdsSource (xdsSource);
		submitRequest.setPatient (request.getPatient ());

		DocumentClientDto document = request.getDocument ();
		// The submitted content is the literal bytes of "dummy", and loaderUri is cleared so no
		// uploaded file is referenced.
		document.setBytes ("dummy".getBytes ());
		document.setLoaderUri (null);

		// Add referenceIdList
		ArrayList <String> referenceIdList = document.getReferenceIdList ();

		// Existing reference IDs of the three types set below are removed first so the facility's
		// values replace them. They are collected and then removed, which avoids changing the list
		// while iterating over it.
		if (referenceIdList == null) {
			referenceIdList = new ArrayList <String> ();
		}
		else {
			List <String> referenceIDs2Remove = new ArrayList <String> ();
			for (String referenceId : referenceIdList) {

				if (referenceId.contains ("urn:ts-noebis:sendingFacility")) {
					referenceIDs2Remove.add (referenceId);
				}
				else
					if (referenceId.contains ("urn:ihe:iti:xds:2015:encounterId")) {
						referenceIDs2Remove.add (referenceId);
					}
					else
						if (referenceId.contains ("urn:ts-noebis:visitNumber")) {
							referenceIDs2Remove.add (referenceId);
						}
			}
			for (String referenceID2Remove : referenceIDs2Remove) {
				referenceIdList.remove (referenceID2Remove);
			}
		}

		// The facility code becomes the sending facility ID in the form "<code>^^^&<assigning
		// authority>&ISO^<type>".
		String loginOrganisationID = facility.getAttrValNotNull ("code");
		referenceIdList.add (loginOrganisationID + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");
		log.info ("DocumentSourceHandler.exportReferencePointer referenceIdList: " + loginOrganisationID
				+ "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility");

		// An episode ID is required for this route. It is used twice, as encounter ID and as visit
		// number, each with the assigning authority named in the facility's attributes. Example:
		// episode "E42" gives
		// "E42^^^&<encounterAssigningAuthority>&ISO^urn:ihe:iti:xds:2015:encounterId".
		if (request.getEpisodeId () != null && !request.getEpisodeId ().isEmpty ()) {

			referenceIdList.add (request.getEpisodeId () + "^^^&"
					+ facility.getAttrValNotNull ("encounterAssigningAuthority")
					+ "&ISO^urn:ihe:iti:xds:2015:encounterId");
			referenceIdList.add (request.getEpisodeId () + "^^^&"
					+ facility.getAttrValNotNull ("visitAssigningAuthority")
					+ "&ISO^urn:ts-noebis:visitNumber");

			log.info ("DocumentSourceHandler.exportReferencePointer referenceIdList: " + request.getEpisodeId () + "^^^&"
					+ facility.getAttrValNotNull ("encounterAssigningAuthority")
					+ "&ISO^urn:ihe:iti:xds:2015:encounterId");
			log.info ("DocumentSourceHandler.exportReferencePointer referenceIdList: " + request.getEpisodeId () + "^^^&"
					+ facility.getAttrValNotNull ("visitAssigningAuthority")
					+ "&ISO^urn:ts-noebis:visitNumber");

			document.setReferenceIdList (referenceIdList);

			ArrayList <DocumentClientDto> documents = new ArrayList <DocumentClientDto> ();
			documents.add (document);

			// Each import gets a new submission set with a freshly generated OID, taking its name,
			// description and content type code from the document.
			SubmissionSetClientDto submissionSet = new SubmissionSetClientDto ();
			submissionSet.setUniqueId (OIDFactory.getInstance ().newOID ());
			submissionSet.setName (request.getDocument ().getName ());
			submissionSet.setDescription (request.getDocument ().getDescription ());
			submissionSet.setContentTypeCode (request.getDocument ().getTypeCode ());

			SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto ();
			sourceSubmission.setDocuments (documents);
			sourceSubmission.setSubmissionSet (submissionSet);
			submitRequest.setSrcSubmission (sourceSubmission);

			try {
				// Retrieve the XdsSource for the submission
				XdsSourceEBPAccess xdsSourceAccess = (XdsSourceEBPAccess) getSession ().getPluginAccess (XdsSourceEBPCreator.PLUGIN_NAME);
				// The submit response is returned, but _importInformationSystem does not use it.
				return xdsSourceAccess.submit (submitRequest, connectionContext, log);
			}
			catch (Exception e) {
				log.error (e);
				throw e;
			}
		}
		else {
			// Without an episode ID nothing is submitted; the reference IDs added above stay in
			// the document's existing list, if it had one.
			throw new Exception ("ReferencePointer without episodeiD (Fallnummer) not possoble!");
		}
	}

	/**
	 * retrieveDocument
	 *
	 * @param metadata
	 * @return
	 * @throws Exception
	 */
	protected byte[] retrieveDocument (
			DocumentClientDto metadata,
			EhrBasePluginConnectionContext connectionContext,
			STLSoap log) throws Exception {

		// Null metadata yields null, which exportToFileSystem treats as nothing to export.
		if (metadata == null) {
			return null;
		}

		final ByteArrayOutputStream baos = new ByteArrayOutputStream ();
		// Image and document streams both go into the same buffer, so if the consumer delivers
		// several streams their bytes are concatenated.
		EhrXdsRetrieveListener listener = new EhrXdsRetrieveListener () {

			@Override
			public void loadImage (InputStream imageStream, String mimeType)
					throws Exception {
				getBytes (imageStream, baos);
			}

			@Override
			public void loadDocument (InputStream docStream) throws Exception {
				getBytes (docStream, baos);
			}
		};

		XdsConsumerEBPAccess consumer =
				(XdsConsumerEBPAccess) getSession ()
						.getPluginAccess ("XdsConsumerEBP");

		EhrXdsRetrReq request = new EhrXdsRetrReq (metadata);
		// The retrieve runs through the XdsConsumerEBP plugin, and the listener fills the buffer
		// before the bytes are taken from it below.
		consumer.retrieveDocument (request, listener, connectionContext, log);
		return baos.toByteArray ();
	}

	/**
	 * get bytes
	 *
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	private void getBytes (InputStream in, ByteArrayOutputStream out) throws Exception {
		// Copies in 64 KiB chunks until end of stream; the input stream is left open for the
		// caller.
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read (buffer)) != -1) {
			out.write (buffer, 0, bytes);
		}
	}
}
