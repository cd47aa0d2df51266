/*
 * Provides the transaction-log operations for one session. Every public operation follows the same
 * path: it fetches the handler registered under TransactionlogHandler.HANDLER_NAME from the base
 * plugin and passes the request, the connection context and the STLSoap to one of that handler's
 * exec objects through execBase. It then casts the untyped result to the operation's response
 * type. Configuration comes from the static COBCfg for TransactionlogEBPCfg, which is handed to
 * the base constructor.
 */
package com.lanbelor.ehr.base.plugin.transactionlog;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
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
import com.lanbelor.ehr.base.plugin.transactionlog.handler.TransactionlogHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The EBP for the Transaction-Log (STL).
 *
 */
final class TransactionlogEBP extends EhrBasePlugin<TransactionlogEBPCfg> implements TransactionlogEBPAccess {

    /**
     * One descriptor is shared by every instance. It selects TransactionlogEBPCfg entries, and the
     * false flag differs from the true used by the sub-readers in TransactionlogEBPCfg.
     */
    private static final COBCfg<TransactionlogEBPCfg> ebpCobCfg = new COBCfg<>(
            new COBIteratorFilterClass(TransactionlogEBPCfg.class), EhrBaseService.class,
            COBCfgValueBase.COBCfgValueResolver.COB_ONLY, TransactionlogEBPCfg.class, null, false,
            TransactionlogEBPCfg.class.getSimpleName());

    TransactionlogEBP(EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
    }

    /**
     * Returns the same literal as TransactionlogEBPCreator.PLUGIN_NAME.
     */
    public String getPluginName() {
        return "TransactionlogEBP";
    }

    @Override
    public TLDistinctRsp getTLDistinctValues(TLDistinctRq rq, EhrBasePluginConnectionContext connectionContext,
            STLSoap t) throws EhrException {
        // The cast relies on this exec returning a TLDistinctRsp; any other result type raises a
        // ClassCastException instead of an EhrException.
        return (TLDistinctRsp) this.getSTLHandler().getDistinctValuesExec().execBase(rq, connectionContext, t);
    }

    @Override
    public TLOverviewRsp queryTLOverview(TLOverviewRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
            throws EhrException {
        return (TLOverviewRsp) this.getSTLHandler().getOverviewValuesExec().execBase(rq, connectionContext, t);
    }

    @Override
    public TLBuffersRsp loadTLBuffers(TLBuffersRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
            throws EhrException {
        return (TLBuffersRsp) this.getSTLHandler().getLoadBuffersExec().execBase(rq, connectionContext, t);
    }

    @Override
    public TLIndexSegmentRsp getTLIndexesAndSegements(TLIndexSegmentRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return (TLIndexSegmentRsp) this.getSTLHandler().getIndexesAndSegementsExec().execBase(rq, connectionContext, t);
    }

    @Override
    public TLStatRsp getTLStatisticValues(TLStatRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t)
            throws EhrException {
        return (TLStatRsp) this.getSTLHandler().getStatValuesExec().execBase(rq, connectionContext, t);
    }

    @Override
    public TLConfigRsp loadTLConfig(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // This operation has no request object, so it uses the execBase overload that takes only
        // the context and the STLSoap.
        return (TLConfigRsp) this.getSTLHandler().getLoadConfigExec().execBase(connectionContext, t);
    }

    /**
     * The handler is looked up by name on every call rather than cached. The cast fails if a
     * handler of another type is registered under that name.
     */
    private TransactionlogHandler getSTLHandler() throws EhrException {
        return (TransactionlogHandler) getHandler(TransactionlogHandler.HANDLER_NAME);
    }

    @Override
    public TLCreateGroupedLogRsp createTLGroupedLog(TLCreateGroupedLogRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // The grouped-log exec getter is the only one without the Exec suffix, but it is called
        // the same way as the others.
        return (TLCreateGroupedLogRsp) this.getSTLHandler().getCreateGroupedLog().execBase(rq, connectionContext, t);
    }

}
