/*
 * Declares the synchronous GWT RPC contract for querying and configuring the transaction log, with
 * EhrException as the checked failure of every call. The server servlet implements this interface.
 * Client code does not call it directly: it uses the asynchronous twin returned by Util, whose
 * generated proxy sends each call over HTTP to that servlet.
 */
package com.lanbelor.ehr.base.plugin.transactionlog.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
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
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The annotation's value is appended to the module base URL, so the servlet mapping for the
 * implementation must use this same path or calls will not reach it.
 */
@RemoteServiceRelativePath("EhrRS_Transactionlog")
public interface EhrRS_Transactionlog extends RemoteService {
	
	/**
	 * Each method's name and parameters must match its counterpart in the async interface, which
	 * adds a trailing callback; GWT pairs them by name when it generates the proxy. An
	 * EhrException thrown on the server is serialized back to the client.
	 */
	public TLDistinctRsp getTLDistinctValues(TLDistinctRq rq ) throws EhrException ;
	public TLOverviewRsp queryTLOverview(TLOverviewRq rq ) throws EhrException ;

	public TLIndexSegmentRsp getTLIndexesAndSegements(TLIndexSegmentRq rq ) throws EhrException ;
	public TLBuffersRsp loadTLBuffers(TLBuffersRq rq) throws EhrException ;
	public TLStatRsp getTLStatistic(TLStatRq rq ) throws EhrException ;
	
	public TLCreateGroupedLogRsp createTLGroupedLog(TLCreateGroupedLogRq rq ) throws EhrException ;

	
	public TLConfigRsp loadTLConfig() throws EhrException ;

	
	
	public static class Util {
		  private static EhrRS_TransactionlogAsync instance;

		  /**
		   * Creates one shared proxy lazily on the first call and returns that same instance
		   * afterwards. GWT.create builds it from the synchronous interface, and the cast works
		   * only while the async interface stays its matching twin.
		   */
		  public static EhrRS_TransactionlogAsync getInstance() {
		    if (instance == null) {
		      instance = (EhrRS_TransactionlogAsync) GWT
		          .create(EhrRS_Transactionlog.class);
		    }
		    return instance;
		  }
		}
}
