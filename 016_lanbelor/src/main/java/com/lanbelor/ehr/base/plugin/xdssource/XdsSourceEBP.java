/*
 * Acts as the XDS document-source plugin for one session: its constructor registers four servlet
 * executers on the session, and each access method forwards its request, connection context and
 * SOAP log to a handler fetched by name at call time. Document operations go to a handler picked
 * from the configured protocol, FHIR or XDS. Signing, encryption certificates, DICOM metadata
 * binding and XDW consultations go to fixed handlers that ignore that setting. Some operations run
 * an executer obtained from the handler through execBase and cast its result; others call a
 * handler method directly. No state is kept between calls apart from the shared static
 * configuration descriptor.
 */
package com.lanbelor.ehr.base.plugin.xdssource;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.ISImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsCertificateUploadRsp;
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
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationImportResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationRedirectResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoRequest;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationStornoResponse;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdwConsultationSubmitRequest;
import com.lanbelor.ehr.base.plugin.xdssource.handler.DENEncryptHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.DSGSignHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.DocumentSourceHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.FhirDocumentSourceHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.MetadataBindingHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.XdsDocumentSourceHandler;
import com.lanbelor.ehr.base.plugin.xdssource.handler.XdwSourceHandler;
import com.lanbelor.ehr.base.plugin.xdssource.worker.XdsEncryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdssource.worker.XdsFilePreviewServletExecuter;
import com.lanbelor.ehr.base.plugin.xdssource.worker.XdsSignatureCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdssource.worker.XdsSrcFileUplServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.soap.STLSoap;

import java.io.InputStream;

final class XdsSourceEBP extends EhrBasePlugin<XdsSourceEBPCfg> implements XdsSourceEBPAccess{

	/**
	 * One static descriptor is shared by every plugin instance and goes both to the base class and
	 * to the file-upload executer, so both work from one descriptor of XdsSourceEBPCfg.
	 */
	private static final COBCfg<XdsSourceEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(XdsSourceEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdsSourceEBPCfg.class,null,false,"XdsSourceEBPCfg");

	/**
	 * The super call must come first and receives the shared descriptor; only then are the
	 * executers registered, once per plugin instance and session. Each string key binds one
	 * executer on the session, and only the upload executer is given the configuration descriptor.
	 */
	XdsSourceEBP(EhrSessionBase session) throws Exception {
		super(session, ebpCobCfg);
		//Set all the executers
		session.addServletExecuter("uploadFile", 							new XdsSrcFileUplServletExecuter(ebpCobCfg));
		session.addServletExecuter("xdsEncryptCertificateUpload", 			new XdsEncryptCertificateUploadServletExecuter());
		session.addServletExecuter("xdsSignatureCertificateUpload", 		new XdsSignatureCertificateUploadServletExecuter());
		session.addServletExecuter("filePreview", 							new XdsFilePreviewServletExecuter());
	}

	/**
	 * The name comes from a constant on the creator class rather than being kept here, so both
	 * read the same value.
	 */
	public String getPluginName() {
		return XdsSourceEBPCreator.PLUGIN_NAME;
	}

	/**
	 * Chooses the document source handler again on each call. Only a protocol exactly equal to
	 * "FHIR" (case-sensitive) selects the FHIR handler; any other value, including null, selects the
	 * XDS handler. A failure reading the configuration or fetching the FHIR handler is printed and
	 * rethrown, so a broken FHIR setup fails the call instead of being served by XDS.
	 */
	private DocumentSourceHandler xdsSrcHandler() throws EhrException{
		try {
			// Calling equals on the literal avoids a NullPointerException when no protocol is
			// configured. The configuration is read again on every call, so a changed protocol
			// takes effect without rebuilding the plugin.
			if("FHIR".equals(((XdsSourceEBPCfg) getCfg()).getProtocol())){
				return (FhirDocumentSourceHandler)getHandler(FhirDocumentSourceHandler.HANDLER_NAME);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An EhrException passes through unchanged, keeping its original code; any other
			// exception is wrapped with the PLUGIN_CFG code.
			throw e instanceof EhrException ? (EhrException) e : new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
		}
        // This line lies outside the try, so an EhrException from fetching the XDS handler
        // propagates without being printed or rewrapped.
        return (XdsDocumentSourceHandler)getHandler(XdsDocumentSourceHandler.HANDLER_NAME);
	}

	/**
	 * The handler is looked up by a fixed name string on every call. That name has to match the
	 * one the handler is registered under, or the lookup fails. The three helpers below follow the
	 * same pattern.
	 */
	private DSGSignHandler dsgSignHandler() throws EhrException{
	    return (DSGSignHandler)getHandler("DSGSignHandler");
	}

	private DENEncryptHandler denEncryptHandler() throws EhrException{
	    return (DENEncryptHandler)getHandler("DENEncryptHandler");
	}

	private MetadataBindingHandler metadataBindingHandler() throws EhrException{
		return (MetadataBindingHandler)getHandler("MetadataBindingHandler");
	}

    private XdwSourceHandler xdwSourceHandler() throws EhrException{
        return (XdwSourceHandler)getHandler("XdwSourceHandler");
    }
	/* Methods from XdsSourceEBPAccess */
	@Override
	public XdsSrcSubmitRsp submit(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// The executer returns a general result, and the cast assumes the submit executer yields
		// XdsSrcSubmitRsp; any other type would throw ClassCastException here.
		return (XdsSrcSubmitRsp)xdsSrcHandler().getSubmitExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp move(XdsSrcSubmitReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// Move reuses the submit request type but runs the handler's move executer. It is separate
		// from moveDocumentToPatient, which takes its own request type and calls a handler method
		// directly.
		return (XdsSrcSubmitRsp)xdsSrcHandler().getMoveExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp append(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// Append, replace, transform and transform-and-replace all take XdsSrcApRpReq and differ
		// only in which executer the protocol handler supplies.
		return (XdsSrcSubmitRsp)xdsSrcHandler().getApndExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp replace(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		return (XdsSrcSubmitRsp)xdsSrcHandler().getRplcExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp transform(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		return (XdsSrcSubmitRsp)xdsSrcHandler().getXfrmExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp transformAndReplace(XdsSrcApRpReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		return (XdsSrcSubmitRsp)xdsSrcHandler().getXfrmRplcExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcSubmitRsp delete(XdsSrcDeleteRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    // From delete onward, most operations call a typed method on the protocol handler instead
	    // of going through an executer, so no cast is needed.
	    return xdsSrcHandler().delete(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp approve(XdsSrcApproveRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().approve(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp deprecate(XdsSrcDeprecateRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().deprecate(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp update(XdsSrcUpdateRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().update(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp moveDocumentToPatient(XdsSrcMoveRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().moveDocumentToPatient(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp link(XdsSrcLinkRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().link(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp unlink(XdsSrcUnlinkRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().unlink(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp sign(XdsSrcSignRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    // Signing always uses the signature handler, whatever protocol is configured.
	    return dsgSignHandler().sign(rq, connectionContext, log);
	}

	@Override
	public XdsSrcSubmitRsp submitXDR(XdrSrcSubmitRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().submitXDR(rq, connectionContext, log);
	}

	@Override
	public EhrPatientRsp preparePatForXds(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap)
			throws EhrException {
		// Patient preparation goes through the protocol handler's executer, and its result is cast
		// to the shared patient response type.
		return (EhrPatientRsp)xdsSrcHandler().getPrepPatExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsSrcUploadRsp uploadFile(InputStream in, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// The raw stream is handed unread to the upload executer; nothing here reads or closes it.
		return (XdsSrcUploadRsp)xdsSrcHandler().getUplFileExec().execBase(in, connectionContext, soap);
	}

	@Override
	public XdsSrcUploadRsp removeFile(XdsSrcUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// Removal takes a request object rather than a stream but returns the same upload response
		// type as uploadFile.
		return (XdsSrcUploadRsp)xdsSrcHandler().getRemFileExec().execBase(rq, connectionContext, soap);
	}

	@Override
	public XdsCertificateUploadRsp uploadSignatureCertificate(XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// Signature and encryption certificate uploads go to separate handlers even though they
		// share one request and response type.
		return dsgSignHandler().uploadSignatureCertificate(rq, connectionContext, soap);
	}

	@Override
	public XdsCertificateUploadRsp uploadEncryptCertificate(XdsCertificateUploadRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		return denEncryptHandler().uploadEncryptCertificate(rq, connectionContext, soap);
	}

	@Override
	public DicomMetadataBindingRsp getDicomMetadataBinding(DicomMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// DICOM metadata binding always uses the metadata binding handler, whatever the protocol
		// setting.
		return metadataBindingHandler().getDicomMetadataBinding(rq, connectionContext, soap);
	}

	@Override
	public EhrTrigger3DScreenshotRsp submit3DScreenshot(EhrTrigger3DScreenshotRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
		// The screenshot is submitted through whichever protocol handler is currently configured.
		return xdsSrcHandler().submit3DScreenshot(rq, connectionContext, soap);
	}

	@Override
	public PdfSummaryRsp createPdfSummary(PdfSummaryRq rq, EhrBasePluginConnectionContext connectionContext,STLSoap log) throws EhrException {
	    return xdsSrcHandler().createPdfSummary(rq, connectionContext, log);
	}

	@Override
    public XdsSrcSubmitRsp reSubmit(XdsSrcSubmitReq request, EhrBasePluginConnectionContext connectionContext, STLSoap soap) throws EhrException {
        // Unlike submit, a resubmission calls the handler method directly rather than running the
        // submit executer.
        return xdsSrcHandler().reSubmit(request, connectionContext, soap);
    }

	@Override
    public XdsSrcSubmitRsp submitConsultation(XdwConsultationSubmitRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        // This and the following consultation operations always go to the XDW source handler,
        // whatever the protocol setting.
        return xdwSourceHandler().submitConsultation(request, connectionContext, log);
    }

    @Override
    public XdsSrcSubmitRsp createConsultationXdw(XdwConsultationSubmitRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return xdwSourceHandler().createConsultationXdw(request,connectionContext,log);
    }

    @Override
    public XdwConsultationRedirectResponse redirectConsultation(XdwConsultationRedirectRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return xdwSourceHandler().redirectConsultation(request, connectionContext, log);
    }

    @Override
    public XdwConsultationImportResponse importConsultation(XdwConsultationImportRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return xdwSourceHandler().importConsultation(request, connectionContext, log);
    }

    @Override
    public XdwConsultationStornoResponse stornoConsultation(XdwConsultationStornoRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
        return xdwSourceHandler().stornoConsultation(request, connectionContext, log);
    }

	@Override
	public ISImportResponse importInformationSystem(ISImportRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
		// Information-system import follows the configured protocol handler, like the other
		// document operations.
		return xdsSrcHandler().importInformationSystem(request, connectionContext, log);
	}


}
