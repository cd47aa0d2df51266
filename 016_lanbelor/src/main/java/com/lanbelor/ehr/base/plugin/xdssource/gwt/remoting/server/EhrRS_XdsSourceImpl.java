/*
 * Server side of the XDS source RPC: a servlet that receives each call GWT decodes from the
 * browser and hands it straight to the XDS source plugin. Every method follows the same path. It
 * looks up the plugin access object from the current EHR session by plugin name, builds a fresh
 * connection context, and calls the matching plugin method with the request, that context and null
 * as the third argument. The servlet adds no logic or per-call state of its own. Results, and
 * EhrExceptions from the plugin or the session lookup, pass unchanged to the client.
 */
package com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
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
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

/**
 * getEhrSession and createEhrBasePluginConnectionContext are inherited from
 * SpiritRemoteServiceServlet.
 */
public class EhrRS_XdsSourceImpl extends SpiritRemoteServiceServlet implements EhrRS_XdsSource
{
	/**
	 * Serialization version id for this class; serialized forms stay compatible only while it is
	 * unchanged.
	 */
	private static final long serialVersionUID = 7650900428274707235L;

	/**
	 * Looks the plugin up again on every call instead of caching it in a field, so each request
	 * uses whatever the current session returns. A plugin registered under that name that is not
	 * an XdsSourceEBPAccess fails the cast with ClassCastException.
	 */
	private XdsSourceEBPAccess _xdsSrcPluginAccess() throws EhrException
	{
		return ( XdsSourceEBPAccess ) getEhrSession().getPluginAccess( XdsSourceEBPCreator.PLUGIN_NAME );
	}

	/**
	 * Nothing is caught, so an EhrException from the session lookup or the plugin's submit reaches
	 * the client's onFailure.
	 */
	@Override public XdsSrcSubmitRsp submit( XdsSrcSubmitReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().submit( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp move( XdsSrcSubmitReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().move( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp append( XdsSrcApRpReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().append( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	/**
	 * transform and transformAndReplace are separate plugin calls, although they share the
	 * XdsSrcApRpReq request type with append and replace.
	 */
	@Override public XdsSrcSubmitRsp transform( XdsSrcApRpReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().transform( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp transformAndReplace( XdsSrcApRpReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().transformAndReplace( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp replace( XdsSrcApRpReq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().replace( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	/**
	 * delete through unlink repeat the same lookup, context and null pattern, each forwarding its
	 * own request type.
	 */
	@Override public XdsSrcSubmitRsp delete( XdsSrcDeleteRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().delete( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp approve( XdsSrcApproveRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().approve( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp deprecate( XdsSrcDeprecateRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().deprecate( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp update( XdsSrcUpdateRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().update( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp moveDocumentToPatient( XdsSrcMoveRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().moveDocumentToPatient( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp link( XdsSrcLinkRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().link( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp unlink( XdsSrcUnlinkRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().unlink( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	// Submit Cross-Enterprise Document Reliable Interchange (XDR) Document
	@Override public XdsSrcSubmitRsp submit( XdrSrcSubmitRq rq ) throws EhrException
	{
		// This overload of submit is chosen by the request's static type and forwards to the
		// plugin's submitXDR, not to its submit.
		return _xdsSrcPluginAccess().submitXDR( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcUploadRsp removeFile( XdsSrcUploadRq rq ) throws EhrException
	{
		// Returns XdsSrcUploadRsp rather than the shared submit response, matching the plugin's
		// removeFile.
		return _xdsSrcPluginAccess().removeFile( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public EhrPatientRsp preparePatForXds( EhrPatientRq rq ) throws EhrException
	{
		// Takes the shared patient transfer types instead of an XDS source data type, yet is still
		// served by the XDS source plugin.
		return _xdsSrcPluginAccess().preparePatForXds( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public EhrTrigger3DScreenshotRsp submit3DScreenshot( EhrTrigger3DScreenshotRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().submit3DScreenshot( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public DicomMetadataBindingRsp getDicomMetadataBinding( DicomMetadataBindingRq rq )
			throws EhrException
	{
		return _xdsSrcPluginAccess().getDicomMetadataBinding( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public PdfSummaryRsp createPdfSummary( PdfSummaryRq rq ) throws EhrException
	{
		return _xdsSrcPluginAccess().createPdfSummary( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp reSubmit( XdsSrcSubmitReq rq ) throws EhrException
	{
		// Uses the same request type as submit and move; which operation runs depends only on the
		// method the client called.
		return _xdsSrcPluginAccess().reSubmit( rq, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override public XdsSrcSubmitRsp submitConsultation( XdwConsultationSubmitRequest request ) throws EhrException
	{
		// The parameter is named request here, while the interface names it differently; this has
		// no effect, because Java matches overrides by type.
		return _xdsSrcPluginAccess().submitConsultation( request, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override
	public XdwConsultationImportResponse importConsultation( XdwConsultationImportRequest request )
			throws EhrException
	{
		return _xdsSrcPluginAccess().importConsultation( request, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override
	public XdwConsultationStornoResponse stornoConsultation( XdwConsultationStornoRequest request )
			throws EhrException
	{
		return _xdsSrcPluginAccess().stornoConsultation( request, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override
	public XdwConsultationRedirectResponse redirectConsultation( XdwConsultationRedirectRequest request )
			throws EhrException
	{
		return _xdsSrcPluginAccess().redirectConsultation( request, this.createEhrBasePluginConnectionContext(), null );
	}

	@Override
	public ISImportResponse importInformationSystem( ISImportRequest request ) throws EhrException
	{
		// As in every method here, a fresh connection context and null are passed, and the
		// plugin's response is returned as is.
		return _xdsSrcPluginAccess().importInformationSystem( request, this.createEhrBasePluginConnectionContext(),
				null );
	}
}
