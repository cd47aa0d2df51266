/*
 * Retrieves one imaging document over XDS-I and hands its stream to a caller-supplied listener.
 * The public method goes through the executor field, whose two exec overloads both call
 * _retrieveImagingDocumentSet; the overload without a connection context passes null. The private
 * method picks the retrieve endpoint in one of two ways: from an XCA consumer's own setting, or
 * from the WADO settings keyed by the retrieve location. It then gets assertion tokens from the
 * session user, builds the query, audit and DICOM parameters, and loads the document through
 * XDSConsConnector. It also streams the result to the listener and closes the stream.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.audit.XdsConsumerAuditTool;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.WADO;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XcaConsumerImpl;
import com.lanbelor.ehr.base.plugin.xdsconsumer.config.XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdsconsumer.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.InputStream;

import org.w3c.dom.Element;

public class XDSIRetrieveHandler extends EhrBasePluginHandler<XdsConsumerEBPCfg> {

	// *** Constants ***

	// -- Handler Name --
	/** XDSIRetrieveHandler */
	public static final String HANDLER_NAME = "XDSIRetrieveHandler";

	// *** Methods ***

	@Override
	protected String getHandlerName() {
		return(HANDLER_NAME);
	}

	@Override
	protected Component getLicenseProfile() {
		return Component.XDS_I_b;
	}

	// *** Handler Methods ***
	/**
	 * 
	 * <p>
	 * Loads a document stream from an XDS-I endpoint and provides it via a
	 * {@link EhrXdsRetrieveListener}.
	 * 
	 * @param request
	 *            containing the parameters for the XDS-I request
	 * @param retrieveListener
	 *            to forward the retrieved document
	 * @param connectionContext
	 *            the connection context
	 * @param log
	 *            Translation Log buffer
	 * @return EhrXdsIRetrRsp
	 * @throws EhrException
	 *             indicating a known error occurred.
	 */
	public EhrXdsIRetrRsp retrieveImagingDocumentSet(EhrXdsIRetrReq request,
			EhrXdsRetrieveListener retrieveListener,
			EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws EhrException {
		// The cast is needed because the result comes back from execBase; the connection context
		// given here reaches _retrieveImagingDocumentSet through the four-argument exec overload
		// below.
		return (EhrXdsIRetrRsp) xdsiRetrieveExec.execBase(request,
				retrieveListener, connectionContext, log);
	}

	/**
	 * SHandlerExecRspRqUsrObj overhead
	 */
	private SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener> xdsiRetrieveExec = new SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener>(
			this, "retrieveImagingDocumentSet") {
		@Override
		protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq,
				EhrXdsRetrieveListener listener, STLSoap log) throws Exception {
			// Without a connection context, null is passed on; _retrieveImagingDocumentSet never
			// reads that parameter.
			return _retrieveImagingDocumentSet(rq, listener, null, log);
		}

		@Override
		protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq,
				EhrXdsRetrieveListener listener,
				EhrBasePluginConnectionContext connectionContext, STLSoap log)
				throws Exception {
			return _retrieveImagingDocumentSet(rq, listener, connectionContext,
					log);
		}
	};

	private EhrXdsIRetrRsp _retrieveImagingDocumentSet(EhrXdsIRetrReq rq,
			EhrXdsRetrieveListener retrieveListener,
			EhrBasePluginConnectionContext connectionContext, STLSoap log)
			throws Exception {
		// The log part opened here is closed by stopActPart in the outer finally, so it is closed
		// on the success path and on every exception alike.
		log.startPart(this.getClass(), "retrieveImagingDocumentSet");
		try {
			// Request data
			XdsIFrameClientDto dto = rq.getRequestData();
			String retrieveLocationUID = dto.getRetrieveLocationUID();

			String aet = dto.getRetrieveAET();
			// A null or empty location UID is replaced in the DTO itself, so both the WADO lookup
			// and the DicomSet below use the AET; e.g. location "" with AET "PACS1" looks up and
			// retrieves against "PACS1".
			if (retrieveLocationUID == null || retrieveLocationUID.length() == 0) {
				log
						.info("XDSIRetrieveHandler.retrieveImagingDocumentSet: No retrieveLocationUID found try to use AET "
								+ aet);
				dto.setRetrieveLocationUID(aet);
				
			} else
				log
						.info("XDSIRetrieveHandler.retrieveImagingDocumentSet: retrieveLocationUID: "
								+ retrieveLocationUID);

			String xdsPatId = dto.getPatientID();

			// xdsConsumer
			XdsConsumer usedXdsConsumer = getCfg().getXdsConsumerForName(
					rq.getXdsConsumer());

			log
					.info("XDSIRetrieveHandler.retrieveImagingDocumentSet: usedXdsConsumer: "
							+ usedXdsConsumer.getKey());

			WSE retrieveImagingWSE = null;
			Element[] tokens = null;

			// An XCA consumer carries its own retrieve endpoint. Any other consumer type falls
			// back to the WADO endpoint configured for the (possibly substituted) retrieve
			// location UID.
			if (usedXdsConsumer instanceof XcaConsumerImpl) {
				XcaConsumerImpl xcaConsumer = (XcaConsumerImpl) usedXdsConsumer;

				retrieveImagingWSE = xcaConsumer.getRetrieveXdsiEP();
				tokens = getSession().getUsr().getAssertionsForWSE(
						retrieveImagingWSE, log);
			} else {
				WADO wadoCfg = getCfg().getWadoSettings();
				WSE wse = wadoCfg.getWadoEndpointForAET(dto
						.getRetrieveLocationUID());
				// With no endpoint configured for that location, the retrieve stops here, before
				// any tokens are fetched or any request is sent.
				if (wse == null)
					throw new Exception(
							"No configured WSE found in XdsConsumerEBP/WADO/Endpoints for aet: "
									+ dto.getRetrieveLocationUID());

				tokens = getSession().getUsr().getAssertionsForWSE(wse, log);

				retrieveImagingWSE = new WSEWrapped(wse, wse.url().replace(
						"rad69:", ""));
			}

			// new query
			XcaEndpoint endpoint = new XcaEndpoint(retrieveImagingWSE, tokens,
					dto.getHomeCommunityID());

			// The home community ID from the request is bound into the endpoint, and the DicomSet
			// below carries it as well.
			XdsQualifiedQuery sq = new XdsQualifiedQuery(endpoint, log);

			// new audit Parameter object
			XdsAuditParameter ap = XdsConsumerAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);

			// The configured transfer syntaxes are sent together with the study, series and
			// instance UIDs of the requested object.
			String[] ts = getCfg().getTransferSyntax();
			DicomSet dicomSet = new DicomSet(dto.getRetrieveLocationUID(), dto
					.getStudyUID(), dto.getSeriesUID(), dto.getInstanceUID(),
					ts, dto.getHomeCommunityID());

			XdsSQRetrieveResult result = XDSConsConnector.loadFromXdsiSource(
					sq, ap, dicomSet, log);

			InputStream wsStream = result.getDocResponse().getDocumentStream();
			// Hand the stream to the listener and close it afterwards
			try {
				// The inner finally closes the stream even when loadImage throws, and skips the
				// close when no stream was returned.
				retrieveListener.loadImage(wsStream, result.getDocResponse()
						.getMimeType());
			} finally {
				if (wsStream != null)
					wsStream.close();
			}
		} finally {
			log.stopActPart();
		}
		// The response is always empty; the document itself reaches the caller only through the
		// listener.
		return new EhrXdsIRetrRsp();
	}
}
