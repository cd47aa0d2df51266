/*
 * Asynchronous mirror of the transaction-log RPC contract that browser code actually calls. Each
 * method returns at once, and the result or failure arrives later on the supplied callback. An
 * implementation comes from the Util holder in the synchronous interface rather than being
 * instantiated directly.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLBuffersRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLConfigRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLCreateGroupedLogRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLCreateGroupedLogRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLDistinctRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLIndexSegmentRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLOverviewRsp;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRq;
import com.lanbelor.ehr.base.plugin.transactionlog.data.TLStatRsp;

public interface EhrRS_TransactionlogAsync  {
	/**
	 * The response object is delivered to onSuccess. An EhrException or a transport error raised
	 * during the call goes to onFailure instead, so callers must handle both paths.
	 */
	void getTLDistinctValues(TLDistinctRq rq, AsyncCallback<TLDistinctRsp> callback);
	void queryTLOverview(TLOverviewRq rq, AsyncCallback<TLOverviewRsp> callback);
	
	void loadTLBuffers(TLBuffersRq rq, AsyncCallback<TLBuffersRsp> callback);
	
	void getTLStatistic(TLStatRq rq, AsyncCallback<TLStatRsp> callback);
	void getTLIndexesAndSegements(TLIndexSegmentRq rq,AsyncCallback<TLIndexSegmentRsp> callback);
	void createTLGroupedLog(TLCreateGroupedLogRq rq,AsyncCallback<TLCreateGroupedLogRsp> callback);
	/**
	 * Configuration takes no request object, so the callback is the only argument.
	 */
	void loadTLConfig(AsyncCallback<TLConfigRsp> callback);
}
