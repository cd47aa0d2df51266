/*
 * Declares the synchronous GWT RPC contract for the XDS source plugin, where each method takes one
 * request object, returns a response and may throw EhrException. The server servlet implements it.
 * Browser code goes through the asynchronous twin instead, whose proxy the nested Util class
 * obtains from GWT.create and caches. GWT pairs each method here with the same-named method there
 * that takes an extra AsyncCallback of this method's return type, so a signature change must be
 * made in both interfaces and in the servlet together.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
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
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * Path, relative to the GWT module base URL, to which the generated proxy posts calls; the
 * implementing servlet must be mapped at that same path.
 */
@RemoteServiceRelativePath("EhrRS_XdsSource")
public interface EhrRS_XdsSource extends RemoteService
{

/**
 * Most document operations return this shared XdsSrcSubmitRsp type. A declared EhrException thrown
 * on the server is serialized back and reaches the client callback's onFailure.
 */
XdsSrcSubmitRsp submit( XdsSrcSubmitReq rq ) throws EhrException;

/**
 * Takes the same request type as submit and reSubmit; it is distinct from moveDocumentToPatient,
 * which has its own XdsSrcMoveRq request.
 */
XdsSrcSubmitRsp move( XdsSrcSubmitReq rq ) throws EhrException;

/**
 * append, replace, transform and transformAndReplace all share XdsSrcApRpReq; the servlet tells
 * them apart only by which plugin method it calls.
 */
XdsSrcSubmitRsp append( XdsSrcApRpReq rq ) throws EhrException;

XdsSrcSubmitRsp replace( XdsSrcApRpReq rq ) throws EhrException;

XdsSrcSubmitRsp transform( XdsSrcApRpReq rq ) throws EhrException;

XdsSrcSubmitRsp transformAndReplace( XdsSrcApRpReq rq ) throws EhrException;

/**
 * delete through unlink each take a dedicated request type but all answer with XdsSrcSubmitRsp.
 */
XdsSrcSubmitRsp delete( XdsSrcDeleteRq rq ) throws EhrException;

XdsSrcSubmitRsp approve( XdsSrcApproveRq rq ) throws EhrException;

XdsSrcSubmitRsp deprecate( XdsSrcDeprecateRq rq ) throws EhrException;

XdsSrcSubmitRsp update( XdsSrcUpdateRq rq ) throws EhrException;

XdsSrcSubmitRsp moveDocumentToPatient( XdsSrcMoveRq rq ) throws EhrException;

XdsSrcSubmitRsp link( XdsSrcLinkRq rq ) throws EhrException;

XdsSrcSubmitRsp unlink( XdsSrcUnlinkRq rq ) throws EhrException;

// Submit Cross-Enterprise Document Reliable Interchange (XDR) Document
XdsSrcSubmitRsp submit( XdrSrcSubmitRq rq ) throws EhrException;

// remove uploaded file(s)
XdsSrcUploadRsp removeFile( XdsSrcUploadRq rq ) throws EhrException;

// prepare patient for xds
EhrPatientRsp preparePatForXds( EhrPatientRq rq ) throws EhrException;

// trigger the creation and submission of 3d screenshot attachments
EhrTrigger3DScreenshotRsp submit3DScreenshot( EhrTrigger3DScreenshotRq rq ) throws EhrException;

// get the dicom metadata binding
DicomMetadataBindingRsp getDicomMetadataBinding( DicomMetadataBindingRq rq ) throws EhrException;

// create a pdf summary
PdfSummaryRsp createPdfSummary( PdfSummaryRq rq ) throws EhrException;

// reSubmit documents
XdsSrcSubmitRsp reSubmit( XdsSrcSubmitReq rq ) throws EhrException;

// submit an IHE Cross-Enterprise Document Workflow (XDW) consultation
XdsSrcSubmitRsp submitConsultation( XdwConsultationSubmitRequest xdwConsultationRequest ) throws EhrException;

// import a consultation entry
XdwConsultationImportResponse importConsultation( XdwConsultationImportRequest xdwImportRequest ) throws EhrException;

// storno a consultation entry
XdwConsultationStornoResponse stornoConsultation( XdwConsultationStornoRequest xdwStornoRequest ) throws EhrException;

// redirect a consultation entry
XdwConsultationRedirectResponse redirectConsultation( XdwConsultationRedirectRequest xdwRedirectRequest )
		throws EhrException;

// import information system
ISImportResponse importInformationSystem( ISImportRequest isImportRequest ) throws EhrException;

// ===================================================
// === convenience class to guarantee typed access ===
// ===================================================
	public static class Util
	{
		/**
		 * Cached asynchronous proxy, null until the first getInstance call and reused afterwards.
		 */
		private static EhrRS_XdsSourceAsync instance;


		/**
		 * Gives callers a typed asynchronous proxy without each of them calling GWT.create.
		 */
		public static EhrRS_XdsSourceAsync getInstance()
		{
			if( instance == null ) {
				// GWT.create on the synchronous interface yields a generated proxy implementing
				// the asynchronous one, which is why this cast holds; the null check above means
				// it is generated once.
				instance = ( EhrRS_XdsSourceAsync ) GWT.create( EhrRS_XdsSource.class );
			}
			return instance;
		}
	}
}
