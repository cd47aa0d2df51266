/*
 * Exposes transaction-log operations as executor objects: each anonymous SHandlerExecRspRq or
 * SHandlerExecRsp field sends both of its exec overloads (with or without a connection context) to
 * one private method. The query methods resolve the requested endpoint name through
 * createSTLSoapQueryClient, stamp most requests with a per-session searcher ID, call the query
 * client and wrap its result. Any failure comes back as an EhrException. createGroupedLog instead
 * builds a new STL message and attaches it to the supplied STLSoap, and loadConfig gathers tag,
 * field, endpoint and segment settings for the client. The searcher ID is the one piece of shared
 * state, kept in the session property "stlSearcherID".
 */
package com.lanbelor.ehr.base.plugin.transactionlog.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.transactionlog.TransactionlogEBPCfg;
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
import com.lanbelor.ehr.base.plugin.transactionlog.data.TransactionlogConfig;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.STLTagType;
import com.lanbelor.translog.query.STLSoapQueryClient;
import com.lanbelor.translog.query.obj.STLListIndexRq;
import com.lanbelor.translog.soap.STLSoap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The public getters hand out the executor fields, and the base handler type supplies getCfg and
 * getSession, which the private methods rely on.
 */
public class TransactionlogHandler extends EhrBasePluginHandler<TransactionlogEBPCfg> {

    /**
     * The simple class name is also what getHandlerName reports.
     */
    public static final String HANDLER_NAME = TransactionlogHandler.class.getSimpleName();

    @Override
    protected final String getHandlerName() {
        return HANDLER_NAME;
    }

    /**
     * Executor for listing segments of one endpoint. The overload without a context passes null,
     * which is harmless because getSTLIndexesAndSegements never reads the context.
     */
    private final SHandlerExecRspRq<TLIndexSegmentRsp, TLIndexSegmentRq> indexesAndSegementsExec = new SHandlerExecRspRq<TLIndexSegmentRsp, TLIndexSegmentRq>(
            this, TransactionlogMethod.getSTLIndexesAndSegements) {

        @Override
        protected TLIndexSegmentRsp exec(TLIndexSegmentRq rq, STLSoap t) throws Exception {
            return getSTLIndexesAndSegements(rq, null, t);
        }

        @Override
        protected TLIndexSegmentRsp exec(TLIndexSegmentRq rq,
                EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return getSTLIndexesAndSegements(rq, connectionContext, t);
        }
    };

    /**
     * Executor for distinct-value queries; both overloads reach queryDistinct, which ignores the
     * context.
     */
    private final SHandlerExecRspRq<TLDistinctRsp, TLDistinctRq> distinctValuesExec = new SHandlerExecRspRq<TLDistinctRsp, TLDistinctRq>(
            this, TransactionlogMethod.getSTLDistinctValues) {

        @Override
        protected TLDistinctRsp exec(TLDistinctRq rq, STLSoap t) throws Exception {
            return queryDistinct(rq, null, t);
        }

        @Override
        protected TLDistinctRsp exec(TLDistinctRq rq,
                EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return queryDistinct(rq, connectionContext, t);
        }
    };

    /**
     * Executor for statistics queries, registered under the getSTLDistinctValues constant like
     * distinctValuesExec.
     */
    private final SHandlerExecRspRq<TLStatRsp, TLStatRq> statValuesExec = new SHandlerExecRspRq<TLStatRsp, TLStatRq>(
            this, TransactionlogMethod.getSTLDistinctValues) {

        @Override
        protected TLStatRsp exec(TLStatRq rq, STLSoap t) throws Exception {
            return queryStat(rq, null, t);
        }

        @Override
        protected TLStatRsp exec(TLStatRq rq, EhrBasePluginConnectionContext connectionContext,
                STLSoap t) throws Exception {
            return queryStat(rq, connectionContext, t);
        }
    };

    /**
     * Executor for overview queries; both overloads reach queryOverview.
     */
    private final SHandlerExecRspRq<TLOverviewRsp, TLOverviewRq> overviewValuesExec = new SHandlerExecRspRq<TLOverviewRsp, TLOverviewRq>(
            this, TransactionlogMethod.getSTLOverviewValues) {

        @Override
        protected TLOverviewRsp exec(TLOverviewRq rq, STLSoap t) throws Exception {
            return queryOverview(rq, null, t);
        }

        @Override
        protected TLOverviewRsp exec(TLOverviewRq rq,
                EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return queryOverview(rq, connectionContext, t);
        }
    };

    /**
     * Executor for loading buffers; both overloads reach loadBuffers.
     */
    private final SHandlerExecRspRq<TLBuffersRsp, TLBuffersRq> loadBuffersExec = new SHandlerExecRspRq<TLBuffersRsp, TLBuffersRq>(
            this, TransactionlogMethod.getSTLLoadBuffers) {

        @Override
        protected TLBuffersRsp exec(TLBuffersRq rq, STLSoap t) throws Exception {
            return loadBuffers(rq, null, t);
        }

        @Override
        protected TLBuffersRsp exec(TLBuffersRq rq,
                EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
            return loadBuffers(rq, connectionContext, t);
        }
    };

    /**
     * Takes no request, so it is built with the method name string instead of the enum constant.
     */
    private final SHandlerExecRsp<TLConfigRsp> loadConfigExec = new SHandlerExecRsp<TLConfigRsp>(
            this, TransactionlogMethod.getSTLLoadConfig.name()) {

        @Override
        protected TLConfigRsp exec(STLSoap t) throws Exception {
            return loadConfig(null, t);
        }

        @Override
        protected TLConfigRsp exec(EhrBasePluginConnectionContext connectionContext,
                STLSoap t) throws Exception {
            return loadConfig(connectionContext, t);
        }
    };

    /**
     * Returns an empty TLCreateGroupedLogRsp; the only effect is the child message added to t. It
     * is registered under the getSTLLoadBuffers constant.
     */
    private final SHandlerExecRspRq<TLCreateGroupedLogRsp, TLCreateGroupedLogRq> createGroupedLog =
            new SHandlerExecRspRq<TLCreateGroupedLogRsp, TLCreateGroupedLogRq>(
                    this, TransactionlogMethod.getSTLLoadBuffers) {

                @Override
                protected TLCreateGroupedLogRsp exec(TLCreateGroupedLogRq rq,
                        STLSoap t) throws Exception {
                    createGroupedLog(rq, null, t);
                    return new TLCreateGroupedLogRsp();
                }

                @Override
                protected TLCreateGroupedLogRsp exec(TLCreateGroupedLogRq rq,
                        EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
                    createGroupedLog(rq, connectionContext, t);
                    return new TLCreateGroupedLogRsp();
                }
            };

    /**
     * Builds one STL from the request's optional fields; every field may be null or empty, and
     * only non-empty ones are added.
     */
    private void createGroupedLog(TLCreateGroupedLogRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t){

        // INFO is used unless the comma-separated level list has a non-blank entry, and only the
        // first such entry counts: " ,WARN,ERROR" gives WARN.
        STLLevel level = STLLevel.INFO;
        if (rq.getLevel() != null){

            String[] levels = rq.getLevel().split(",");
            for (String l : levels)
                if (l.trim().length() > 0){
                    level = STLLevel.valueOf(l.trim());
                    break;
                }
        }

        // Actor instance and action fall back to fixed defaults when missing.
        String actorInstance = rq.getActorInstance() != null ? rq.getActorInstance() : "GroupedUserLog";
        String action = rq.getAction() != null ? rq.getAction() : "CreateGroupedUserLog";

        STL stl = EhrApplication.newSTL(actorInstance, action);
        
        if (rq.getContentBuffer() != null && rq.getContentBuffer().length() > 0){
            // The string concatenation turns a null description into the literal text "null".
            stl.addContent(level, new STLContentString("" + rq.getContentBuffer(), ""+ rq.getContentDsc()));
        }
        if (rq.getIndexText() != null && rq.getIndexText().length() > 0){
            stl.addIndexText(rq.getIndexText());
        }
        
        if (rq.getIndexId() != null && rq.getIndexId().length() > 0){
            // Pieces are not trimmed: "a, b" adds the IDs "a" and " b", and "a,,b" also adds an
            // empty ID.
            String[] ids = rq.getIndexId().split(",");
            for(String id : ids){
                stl.addIndexIDs(id);
            }
        }

        // Referenced log IDs are joined one per line into a second content block at the same
        // level, so "x","y" becomes "x\ny\n".
        if (rq.getLogIDsRefernced() != null && rq.getLogIDsRefernced().length > 0){
            StringBuffer content = new StringBuffer();
            for(String id  : rq.getLogIDsRefernced()){
                content.append(id + "\n");
            }
            stl.addContent(level, new STLContentString(content.toString(), "ReferencedLogContent"));
        }
        
        // The grouped log becomes a child of the transaction log passed in, not a separate
        // top-level entry.
        t.addChildMessage(stl);
        
    }

    /**
     * Builds the client configuration entirely from STL tag metadata and getCfg(); no remote call
     * is made.
     */
    private TLConfigRsp loadConfig(EhrBasePluginConnectionContext connectionContext,
            STLSoap t) throws EhrException{

        ArrayList<String[]> stlTags = new ArrayList<String[]>();
        // Only METADATA tags become selectable fields, each stored as a {key, display} pair.
        for(STLTag<?> currentStlTag : STLTag.getMapkeys().values()){
            if (STLTagType.METADATA.equals(currentStlTag.getTagType())){
                stlTags.add(new String[]{currentStlTag.key(), currentStlTag.display()});
            }
        }

        TLConfigRsp tlConfigRsp = new TLConfigRsp();

        // Tag pairs and configured distinctFields are merged and sorted by display text (element
        // 1); an entry without a non-null second element would make compareTo throw.
        ArrayList<String[]> distinctFields = new ArrayList<String[]>(stlTags);
        distinctFields.addAll(getCfg().distinctFields);
        Collections.sort(distinctFields ,new Comparator<String[]>() {

            @Override
            public int compare(String[] arg0, String[] arg1) {
                return arg0[1].compareTo(arg1[1]);
            }
        });

        // Recreate the configured endpoints in a GWT-friendly form
        List<WSE> stlEndpoints= new ArrayList<WSE>();
        // Each configured endpoint is rebuilt with reCreate before being placed in the response.
        for(WSEImpl currentWseFromCfg : getCfg().stlEndpoints){
            WSE wseGwtFriendly = currentWseFromCfg.reCreate();
            stlEndpoints.add(wseGwtFriendly);
        }

        ArrayList<String> segmentSplitConfigs = new ArrayList<String>();
        // The segment split settings are copied into a fresh ArrayList rather than sharing the
        // configured list.
        segmentSplitConfigs.addAll(getCfg().segmentSplitConfigs);

        TransactionlogConfig tlConfig = new TransactionlogConfig();
        tlConfig.setDistinctFields(distinctFields);
        tlConfig.setStlEndpoints(stlEndpoints);
        tlConfig.setSegmentSplitConfigs(segmentSplitConfigs);

        tlConfigRsp.setTransactionlogConfig(tlConfig);  
        return tlConfigRsp;
    }

    public final SHandlerExecRspRq<TLCreateGroupedLogRsp, TLCreateGroupedLogRq> getCreateGroupedLog() {
        return createGroupedLog;
    }

    public final SHandlerExecRspRq<TLDistinctRsp, TLDistinctRq> getDistinctValuesExec() {
        return distinctValuesExec;
    }

    public final SHandlerExecRspRq<TLStatRsp, TLStatRq> getStatValuesExec() {
        return statValuesExec;
    }

    public final SHandlerExecRspRq<TLOverviewRsp, TLOverviewRq> getOverviewValuesExec() {
        return overviewValuesExec;
    }

    public final SHandlerExecRspRq<TLIndexSegmentRsp, TLIndexSegmentRq> getIndexesAndSegementsExec() {
        return indexesAndSegementsExec;
    }

    public final SHandlerExecRspRq<TLBuffersRsp, TLBuffersRq> getLoadBuffersExec() {
        return loadBuffersExec;
    }

    public final SHandlerExecRsp<TLConfigRsp> getLoadConfigExec() {
        return loadConfigExec;
    }

    /**
     * Asks the named endpoint for its segments under this session's searcher ID.
     */
    private TLIndexSegmentRsp getSTLIndexesAndSegements(TLIndexSegmentRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException{

        try {

            STLSoapQueryClient client = createSTLSoapQueryClient(t, rq.getEndpoint());
            STLListIndexRq listIndexRq = new STLListIndexRq();
            listIndexRq.setSearcherStateID(getSearcherID());

            return new TLIndexSegmentRsp(client.listSegments(listIndexRq, t));

        } catch (Exception e) {
            throw new EhrException(new EhrExceptionCode(
                    e.getMessage(), e.getMessage()), e);
        }

    }

    private TLDistinctRsp queryDistinct(TLDistinctRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

        try {
            STLSoapQueryClient client = createSTLSoapQueryClient(t, rq.getEndpoint());
            // This overwrites the searcher ID on the caller's request data object before sending
            // it.
            rq.getData().setSearcherStateID(getSearcherID());
            return new TLDistinctRsp(client.queryDistinct(rq.getData(), t));

        } catch (Exception e) {
            throw new EhrException(new EhrExceptionCode(
                    e.getMessage(), e.getMessage()), e);
        }
    }

    /**
     * Same pattern as queryDistinct, but calls queryStatistic.
     */
    private TLStatRsp queryStat(TLStatRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

        try {

            STLSoapQueryClient client = createSTLSoapQueryClient(t, rq.getEndpoint());
            rq.getData().setSearcherStateID(getSearcherID());
            return new TLStatRsp(client.queryStatistic(rq.getData(), t));

        } catch (Exception e) {
            throw new EhrException(new EhrExceptionCode(
                    e.getMessage(), e.getMessage()), e);
        }
    }

    /**
     * Same pattern as queryDistinct, but calls queryOverview.
     */
    private TLOverviewRsp queryOverview(TLOverviewRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

        try {

            STLSoapQueryClient client = createSTLSoapQueryClient(t, rq.getEndpoint());
            rq.getData().setSearcherStateID(getSearcherID());
            return new TLOverviewRsp(client.queryOverview(rq.getData(), t));

        } catch (Exception e) {
            throw new EhrException(new EhrExceptionCode(
                    e.getMessage(), e.getMessage()), e);
        }
    }

    /**
     * Unlike the query methods, this sends the request data without setting a searcher ID.
     */
    private TLBuffersRsp loadBuffers(TLBuffersRq rq,
            EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {

        try {

            STLSoapQueryClient client = createSTLSoapQueryClient(t, rq.getEndpoint());
            return new TLBuffersRsp(client.loadBuffers(rq.getData(), t));

        } catch (Exception e) {
            throw new EhrException(new EhrExceptionCode(
                    e.getMessage(), e.getMessage()), e);
        }
    }

    /**
     * Creates the searcher ID lazily: the first call in a session stores the current time in
     * milliseconds (e.g. "1700000000000"), and later calls return the stored value, so all queries
     * from one session share it.
     */
    private String getSearcherID(){
        String searcherID = getSession().getSessionPropHolder().getValueStrg("stlSearcherID", null);         
        if (searcherID == null){
            searcherID = ""+System.currentTimeMillis();
            getSession().getSessionPropHolder().setProperty(
                    new SessionProperty("stlSearcherID", searcherID));
        }

        return searcherID;
    }

    /**
     * Turns an endpoint name into a query client in three steps (name to URL, URL to WSE, WSE to
     * client). Each step that fails throws an EhrException with code "TransactionlogPlugin".
     */
    private STLSoapQueryClient createSTLSoapQueryClient(STLSoap t,
            String stlEndpoint) throws EhrException{

        // check if given endpoint is known --> find the WSE reference (aka. search in SUSI-Config..)
        STLSoapQueryClient client = null;
        String stlUrl = null;

        // A null result means the name is not among the configured endpoints.
        stlUrl = getCfg().getStlEndpoint(stlEndpoint);

        if (stlUrl == null){
            String exceptionMessage = "The given STL-Endpoint '"
                    +stlEndpoint+"' was not found within the configuration";
            throw new EhrException(new EhrExceptionCode(
                    "TransactionlogPlugin", exceptionMessage), exceptionMessage);
        }

        WSE wseSTL = null;
        try {
            // The URL must also be known to the application's SUSI configuration to obtain a WSE.
            wseSTL = EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().wsEndoint4Url(stlUrl);
        } catch (CodeSystemException e1) {
            throw new EhrException(new EhrExceptionCode("TransactionlogPlugin",
                    "The STL-Endpoint URL '" + stlUrl + "' could not be resolved"), e1);
        }

        try {
            // The transaction log t is handed to the client, and the second argument is passed as
            // null.
            client = new STLSoapQueryClient(wseSTL, null, t);
        } catch (SException e) {
            throw new EhrException(new EhrExceptionCode("TransactionlogPlugin",
                    "The STL query client could not be created"), e);
        }        
        return client;
    } 
}
