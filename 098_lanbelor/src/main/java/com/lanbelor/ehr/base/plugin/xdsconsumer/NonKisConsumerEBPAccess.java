/*
 * Declares the two operations that callers reach through the session's plugin lookup: a document
 * query and a document retrieval. Both take a connection context and a transaction log object, and
 * both report failure as EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface NonKisConsumerEBPAccess extends EhrBasePluginAccess {

	EhrXdsQRsp queryDocument(EhrXdsQArgsReq request, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;

	/**
	 * Unlike the query, retrieval also takes a listener, which the plugin implementation forwards
	 * to its handler.
	 */
	EhrXdsRetrRsp retrieveDocument(EhrXdsRetrReq request, EhrXdsRetrieveListener retrieveListener, EhrBasePluginConnectionContext connectionContext,
			STLSoap stl) throws EhrException;

}
