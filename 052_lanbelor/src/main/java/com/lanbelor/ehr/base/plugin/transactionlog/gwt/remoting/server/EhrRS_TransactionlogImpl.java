/*
 * Server-side GWT servlet that answers transaction-log RPC calls by passing each one to the
 * transaction-log plugin held in the caller's session. Every method follows the same path: look up
 * the plugin, build a connection context from the servlet, pass the request along with a trailing
 * null, and return the plugin's response unchanged. An EhrException raised by the plugin or by the
 * lookup propagates to the client's failure callback.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.server;

import com.lanbelor.ehr.base.plugin.transactionlog.TransactionlogEBPAccess;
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
import com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client.EhrRS_Transactionlog;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;

public class EhrRS_TransactionlogImpl extends SpiritRemoteServiceServlet implements EhrRS_Transactionlog {
	private static final long serialVersionUID = -4476871159400935049L;

	@Override
	public TLDistinctRsp getTLDistinctValues(TLDistinctRq rq) throws EhrException {
        // A new connection context is created for each call rather than stored, so every request
        // carries its own context into the plugin.
        return getTLPlugin().getTLDistinctValues(rq,  this.createEhrBasePluginConnectionContext(), null ); 
	}
	
	@Override
	public TLOverviewRsp queryTLOverview(TLOverviewRq rq) throws EhrException {
        return getTLPlugin().queryTLOverview(rq,  this.createEhrBasePluginConnectionContext(), null ); 
	}

	@Override
	public TLBuffersRsp loadTLBuffers(TLBuffersRq rq)	throws EhrException {
		return getTLPlugin().loadTLBuffers(rq,  this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public TLIndexSegmentRsp getTLIndexesAndSegements(TLIndexSegmentRq rq) throws EhrException {
		return getTLPlugin().getTLIndexesAndSegements(rq,  this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public TLCreateGroupedLogRsp createTLGroupedLog(TLCreateGroupedLogRq rq) throws EhrException {
		return getTLPlugin().createTLGroupedLog(rq,  this.createEhrBasePluginConnectionContext(), null);
	}
	
	@Override
	public TLConfigRsp loadTLConfig() throws EhrException {
		// Configuration has no request, so only the context and the trailing null are passed.
		return getTLPlugin().loadTLConfig(  this.createEhrBasePluginConnectionContext(), null);
	}

	@Override
	public TLStatRsp getTLStatistic(TLStatRq rq) throws EhrException {
		// The plugin method here is named getTLStatisticValues, unlike the RPC name, so renaming
		// either side needs care.
		return getTLPlugin().getTLStatisticValues( rq, this.createEhrBasePluginConnectionContext(), null);
	}
	
	/**
	 * Fetched from the session on every call by the key TransactionlogEBP, so each request uses
	 * whatever plugin that session holds. If the key maps to an object of another type, the cast
	 * throws ClassCastException rather than EhrException.
	 */
	private TransactionlogEBPAccess   getTLPlugin() throws EhrException {
		return (TransactionlogEBPAccess)this.getEhrSession().getPluginAccess("TransactionlogEBP");
	}
}
