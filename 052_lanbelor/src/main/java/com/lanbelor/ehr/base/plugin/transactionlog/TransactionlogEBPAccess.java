/*
 * Defines the contract that callers use to reach the transaction-log plugin. Each operation takes
 * a request object, an EhrBasePluginConnectionContext and an STLSoap, and returns a matching
 * response or throws EhrException. loadTLConfig is the one operation without a request.
 * TransactionlogEBP implements every method by delegating to a handler.
 */
package com.lanbelor.ehr.base.plugin.transactionlog;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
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
import com.lanbelor.translog.soap.STLSoap;

/**
 * The EBP for the Transaction-Log (STL).
 *
 */
public interface TransactionlogEBPAccess extends EhrBasePluginAccess {

    /**
     * Returns the distinct values described by the request as a TLDistinctRsp.
     */
    public TLDistinctRsp getTLDistinctValues(final TLDistinctRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    /**
     * Returns statistic values for the request as a TLStatRsp.
     */
    public TLStatRsp getTLStatisticValues(final TLStatRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    /**
     * Runs an overview query and returns a TLOverviewRsp.
     */
    public TLOverviewRsp queryTLOverview(final TLOverviewRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    /**
     * Loads buffers selected by the request into a TLBuffersRsp.
     */
    public TLBuffersRsp loadTLBuffers(final TLBuffersRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

    /**
     * Returns index and segment data for the request.
     */
    public TLIndexSegmentRsp getTLIndexesAndSegements(final TLIndexSegmentRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
    
    /**
     * Creates a grouped log from the request and reports the outcome in a TLCreateGroupedLogRsp.
     */
    public TLCreateGroupedLogRsp createTLGroupedLog(final TLCreateGroupedLogRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
    
    /**
     * Needs only the context and the STLSoap; no request is passed.
     */
    public TLConfigRsp loadTLConfig(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

}
