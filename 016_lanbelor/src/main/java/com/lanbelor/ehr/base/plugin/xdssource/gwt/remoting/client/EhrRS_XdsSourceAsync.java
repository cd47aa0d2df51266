/*
 * Asynchronous twin of the synchronous XDS source RPC interface, used from browser code. Each
 * method mirrors a synchronous one with the same name and request type and adds an AsyncCallback
 * typed with that method's return type. The call returns at once, and the result or a failure such
 * as EhrException arrives later in the callback. GWT checks this pairing when compiling, so names,
 * parameter order and callback types must stay aligned with the synchronous interface.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * Callers obtain an implementation through EhrRS_XdsSource.Util.getInstance rather than writing
 * one.
 */
public interface EhrRS_XdsSourceAsync
{
	/**
	 * The XdsSrcSubmitRsp arrives in cb.onSuccess. Nothing is returned here, so the submission is
	 * not finished when this method returns.
	 */
	void submit( XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void move( XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	/**
	 * The four calls taking XdsSrcApRpReq map one to one onto append, replace, transform and
	 * transformAndReplace on the server.
	 */
	void append( XdsSrcApRpReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void replace( XdsSrcApRpReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void transform( XdsSrcApRpReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void transformAndReplace( XdsSrcApRpReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	/**
	 * delete through unlink mirror the synchronous signatures exactly, each with a callback of
	 * XdsSrcSubmitRsp.
	 */
	void delete( XdsSrcDeleteRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void approve( XdsSrcApproveRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void deprecate( XdsSrcDeprecateRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void update( XdsSrcUpdateRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	/**
	 * Kept apart from move, whose request type is XdsSrcSubmitReq; the two reach different plugin
	 * operations.
	 */
	void moveDocumentToPatient( XdsSrcMoveRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void link( XdsSrcLinkRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	void unlink( XdsSrcUnlinkRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	// Submit Cross-Enterprise Document Reliable Interchange (XDR) Document
	void submit( XdrSrcSubmitRq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	// remove uploaded file(s)
	void removeFile( XdsSrcUploadRq rq, AsyncCallback<XdsSrcUploadRsp> cb );

	// prepare patient for xds
	void preparePatForXds( EhrPatientRq rq, AsyncCallback<EhrPatientRsp> cb );

	// trigger the creation and submission of 3d screenshot attachments
	void submit3DScreenshot( EhrTrigger3DScreenshotRq rq, AsyncCallback<EhrTrigger3DScreenshotRsp> cb );

	// get the dicom metadata binding
	void getDicomMetadataBinding( DicomMetadataBindingRq rq, AsyncCallback<DicomMetadataBindingRsp> cb );

	// create a pdf summary
	void createPdfSummary( PdfSummaryRq rq, AsyncCallback<PdfSummaryRsp> cb );

	// reSubmit documents
	void reSubmit( XdsSrcSubmitReq rq, AsyncCallback<XdsSrcSubmitRsp> cb );

	// submit an IHE Cross-Enterprise Document Workflow (XDW) consultation
	void submitConsultation( XdwConsultationSubmitRequest request, AsyncCallback<XdsSrcSubmitRsp> cb );

	// import a consultation entry
	void importConsultation( XdwConsultationImportRequest xdwImportRequest,
			AsyncCallback<XdwConsultationImportResponse> cb );

	// storno a consultation entry
	void stornoConsultation( XdwConsultationStornoRequest xdwStornoRequest,
			AsyncCallback<XdwConsultationStornoResponse> cb );

	// redirect a consultation entry
	void redirectConsultation( XdwConsultationRedirectRequest xdwRedirectRequest,
			AsyncCallback<XdwConsultationRedirectResponse> cb );

	// import information system
	void importInformationSystem( ISImportRequest isImportRequest, AsyncCallback<ISImportResponse> cb );

}
