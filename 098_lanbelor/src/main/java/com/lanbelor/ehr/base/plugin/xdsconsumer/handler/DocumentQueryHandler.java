/*
 * Exposes a document query, a document retrieve and a 3D trigger as public methods that each hand
 * the request to a handler object's execBase. For query and retrieve, that path ends in the
 * abstract _queryDocument or _retrieveDocument a subclass supplies. Both handler objects are
 * fields built with this handler and an operation name. Each overrides the exec variant with a
 * connection context and the one without it, so the subclass method must accept a null context.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The query side of the plugin for one protocol (XDS/XCA or FHIR): a document query, a document
 * retrieve, and the imaging, WADO, 3D, visual compare, attachment and TIFF operations of
 * XdsQueryHandler. Subclasses do the query and the retrieve.
 */
public abstract class DocumentQueryHandler extends XdsQueryHandler
{
	protected abstract EhrXdsQRsp _queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception;

	protected abstract EhrXdsRetrRsp _retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener,
			EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws Exception;

	/**
	 * Retrieves the document of the request, with the partial errors of the retrieve.
	 */
	protected abstract XdsSQRetrieveResult retrieveDocument(EhrXdsRetrReq request, STLSoap stl) throws Exception;

	/**
	 * The public method queryDocument below reaches this field by the same name; Java keeps field
	 * and method names apart, so renaming one does not rename the other.
	 */
	private final SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> queryDocument = new SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>(this, "queryDocument")
	{
		@Override
		protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, STLSoap t) throws Exception
		{
			// This variant has no connection context, so null is passed on and _queryDocument must
			// cope with it.
			return _queryDocument(rq, null, t);
		}

		@Override
		protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
		{
			return _queryDocument(rq, connectionContext, t);
		}
	};

	/**
	 * The retrieve listener travels as the handler's third type argument, the user object, and
	 * reaches _retrieveDocument unchanged in both exec variants.
	 */
	private final SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener> retrieveDocument = new SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener>(
			this, "retrieveDocument")
	{
		@Override
		protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrXdsRetrieveListener l, STLSoap t) throws Exception
		{
			// As in the query handler, the variant without a context passes null for it.
			return _retrieveDocument(rq, l, null, t);
		}

		@Override
		protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrXdsRetrieveListener l, EhrBasePluginConnectionContext connectionContext, STLSoap t)
				throws Exception
		{
			return _retrieveDocument(rq, l, connectionContext, t);
		}
	};

	public EhrXdsQRsp queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		return queryDocument.execBase(request, connectionContext, stl);
	}

	public EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener,
			EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		return retrieveDocument.execBase(request, retrieveListener, connectionContext, stl);
	}

	/**
	 * Unlike query and retrieve, this uses the handler that XdsQueryHandler's getTrigger3D returns
	 * rather than a field of this class.
	 */
	public EhrTrigger3DRsp trigger3D(EhrTrigger3DReq request, EhrBasePluginConnectionContext connectionContext, STLSoap stl) throws EhrException
	{
		return getTrigger3D().execBase(request, connectionContext, stl);
	}
}
