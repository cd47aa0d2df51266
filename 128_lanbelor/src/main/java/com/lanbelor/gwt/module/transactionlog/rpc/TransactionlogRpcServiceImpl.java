/*
 * Client-side implementation of the transaction log RPC interface that forwards each call
 * unchanged to the async service obtained from ClientFactoryTransactionlog. Before each forward, a
 * callback that is an AsyncCallbackSpiritGwtApplication gets beforeCall, so that hook runs before
 * the request is issued; other callbacks pass straight through. Both factories and the delegate
 * service are created per instance, when the object is built.
 */
package com.lanbelor.gwt.module.transactionlog.rpc;

import com.google.gwt.core.client.GWT;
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
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_TransactionlogAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.transactionlog.clientfactory.ClientFactoryTransactionlog;
import com.lanbelor.gwt.rpc.AsyncCallbackSpiritGwtApplication;

/**
 * This rpc service
 * 
 *
 */
public class TransactionlogRpcServiceImpl implements TransactionlogRpcService {

	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	/**
	 * Field initialisers run in declaration order, so this factory exists before rpcService is
	 * read from it below.
	 */
	protected ClientFactoryTransactionlog clientFactoryTransactionlog = GWT.create(ClientFactoryTransactionlog.class);
	
	/**
	 * Every method below forwards to this delegate with the same request and callback.
	 */
	protected EhrRS_TransactionlogAsync rpcService = clientFactoryTransactionlog.getTransactionlogAsync();
	
	@Override
	public void getTLDistinctValues(TLDistinctRq rq, AsyncCallback<TLDistinctRsp> callback) {
		// Runs before the forward, so beforeCall happens ahead of any success or failure reported
		// to the callback.
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.getTLDistinctValues(rq, callback);
	}

	@Override
	public void queryTLOverview(TLOverviewRq rq, AsyncCallback<TLOverviewRsp> callback) {
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.queryTLOverview(rq, callback);
	}

	@Override
	public void getTLIndexesAndSegements(TLIndexSegmentRq rq, AsyncCallback<TLIndexSegmentRsp> callback) {
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.getTLIndexesAndSegements(rq, callback);
	}

	@Override
	public void loadTLBuffers(TLBuffersRq rq, AsyncCallback<TLBuffersRsp> callback) {
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.loadTLBuffers(rq, callback);
	}

	@Override
	public void createTLGroupedLog(TLCreateGroupedLogRq rq, AsyncCallback<TLCreateGroupedLogRsp> callback) {
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.createTLGroupedLog(rq, callback);
	}

	@Override
	public void loadTLConfig(AsyncCallback<TLConfigRsp> callback) {
		// Takes no request object but follows the same hook-then-forward order.
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.loadTLConfig(callback);
	}

	/**
	 * Calls beforeCall on application callbacks before the rpc call is made
	 * 
	 * @param callback - the callback to use
	 */
	protected void handleAsyncCallbackSpiritGwtApplication(AsyncCallback<?> callback) {
		// instanceof is false for null, so a null callback skips the hook and is passed to the
		// delegate as is.
		if (callback instanceof AsyncCallbackSpiritGwtApplication<?> ){
			AsyncCallbackSpiritGwtApplication<?> callbackSpiritGwtApplication = (AsyncCallbackSpiritGwtApplication<?>) callback;
			callbackSpiritGwtApplication.beforeCall();
		}
	}

	@Override
	public void getTLStatistic(TLStatRq rq, AsyncCallback<TLStatRsp> callback) {
		// Same hook-then-forward order as the other methods.
		handleAsyncCallbackSpiritGwtApplication(callback);
		rpcService.getTLStatistic(rq, callback);
	}

}
