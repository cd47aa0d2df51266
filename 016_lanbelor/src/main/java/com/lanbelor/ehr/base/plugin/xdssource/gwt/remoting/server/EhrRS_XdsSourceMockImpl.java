/*
 * Answers the GWT RPC calls of the XDS source service interface with fixed results and never
 * contacts any back end. Because it extends RemoteServiceServlet, the RPC layer decodes each
 * incoming call and invokes the method whose signature matches, then sends back whatever that
 * method returns. No method reads its request, keeps state or throws. delete is the only operation
 * that returns an object. Every other operation returns null, so the client receives null as the
 * call result.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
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
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * Mock implementation of {@link EhrRS_XdsSource}  
 * 
 */
public class EhrRS_XdsSourceMockImpl  extends RemoteServiceServlet implements EhrRS_XdsSource   {

	/**
	 * HttpServlet is Serializable, so a fixed id keeps serialized instances of this servlet
	 * compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = -8035376289287318910L;

	/**
	 * Ignores the request and returns null, so the RPC result the client receives is null rather
	 * than an XdsSrcSubmitRsp.
	 */
	@Override
	public XdsSrcSubmitRsp submit(XdsSrcSubmitReq EhrClientRq) throws EhrException {
		return null;
	}


	/**
	 * Takes the same request type as submit, not XdsSrcMoveRq; the operation that takes
	 * XdsSrcMoveRq is moveDocumentToPatient.
	 */
	@Override
	public XdsSrcSubmitRsp move(XdsSrcSubmitReq EhrClientRq) throws EhrException {
		return null;
	}


	/**
	 * append, replace, transform and transformAndReplace all take an XdsSrcApRpReq, and each
	 * returns null here.
	 */
	@Override
	public XdsSrcSubmitRsp append(XdsSrcApRpReq EhrClientRq) throws EhrException {
		return null;
	}


	@Override
	public XdsSrcSubmitRsp replace(XdsSrcApRpReq EhrClientRq) throws EhrException {
		return null;
	}

	
	@Override
	public XdsSrcSubmitRsp transform(XdsSrcApRpReq EhrClientRq) throws EhrException {
		return null;
	}

	
	@Override
	public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq EhrClientRq) throws EhrException {
		return null;
	}


	/**
	 * The only operation here with a non-null result: a new XdsSrcSubmitRsp from its no-argument
	 * constructor, so a caller that reads fields from the response gets whatever that constructor
	 * sets instead of a NullPointerException.
	 */
	@Override
	public XdsSrcSubmitRsp delete(XdsSrcDeleteRq rq) throws EhrException {
		return new XdsSrcSubmitRsp();
	}

	
	@Override
	public XdsSrcSubmitRsp approve(XdsSrcApproveRq rq) throws EhrException {
		return null;
	}

	
	@Override
	public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateRq rq) throws EhrException {
		return null;
	}

	
	@Override
	public XdsSrcSubmitRsp update(XdsSrcUpdateRq rq) throws EhrException {
		return null;
	}

	
	@Override
	public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveRq rq) throws EhrException {
		return null;
	}


	@Override
	public XdsSrcSubmitRsp link(XdsSrcLinkRq rq) throws EhrException {
		return null;
	}


	@Override
	public XdsSrcSubmitRsp unlink(XdsSrcUnlinkRq rq) throws EhrException {
		return null;
	}


	/**
	 * Overload of submit selected by the XdrSrcSubmitRq parameter type; GWT RPC resolves the
	 * target method by its full signature, so both submit overloads can be called separately.
	 */
	@Override
	public XdsSrcSubmitRsp submit(XdrSrcSubmitRq rq) throws EhrException {
		return null;
	}


	/**
	 * Declares an XdsSrcUploadRsp result, unlike the submit-style operations, but also returns
	 * null.
	 */
	@Override
	public XdsSrcUploadRsp removeFile(XdsSrcUploadRq EhrClientRq) throws EhrException {
		return null;
	}
	
	
	@Override
	public EhrPatientRsp preparePatForXds(EhrPatientRq rq) throws EhrException {
		return null;
	}


	/**
	 * The parameter named callback is the screenshot request, and it is not read.
	 */
	@Override
	public EhrTrigger3DScreenshotRsp submit3DScreenshot(EhrTrigger3DScreenshotRq callback) throws EhrException {
		return null;
	}


	@Override
	public DicomMetadataBindingRsp getDicomMetadataBinding(DicomMetadataBindingRq rq) throws EhrException {
		return null;
	}


	@Override
	public PdfSummaryRsp createPdfSummary(PdfSummaryRq rq) throws EhrException {
		return null;
	}


	/**
	 * Takes the same XdsSrcSubmitReq as submit and, like submit, returns null.
	 */
	@Override
	public XdsSrcSubmitRsp reSubmit(XdsSrcSubmitReq rq) throws EhrException {
		return null;
	}


	/**
	 * This method and each consultation and import operation after it return null whatever the
	 * request contains.
	 */
	@Override
	public XdsSrcSubmitRsp submitConsultation(XdwConsultationSubmitRequest request) throws EhrException {
		return null;
	}


	@Override
	public XdwConsultationImportResponse importConsultation(XdwConsultationImportRequest request) throws EhrException {
		return null;
	}


	@Override
	public XdwConsultationStornoResponse stornoConsultation(XdwConsultationStornoRequest request) throws EhrException {
		return null;
	}


	@Override
	public XdwConsultationRedirectResponse redirectConsultation(XdwConsultationRedirectRequest request) throws EhrException {
		return null;
	}


	@Override
	public ISImportResponse importInformationSystem(ISImportRequest request) throws EhrException {
		return null;
	}

}
