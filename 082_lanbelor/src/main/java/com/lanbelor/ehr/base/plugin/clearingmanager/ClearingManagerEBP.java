/*
 * Exposes the clearing manager operations of a session as a plugin. Each of the eight interface
 * methods looks up the handler registered under "ClearingManagerHandler", picks the matching
 * executer from it, and returns that executer's execBase result cast to the expected response
 * type. Constructing the plugin for a session binds it to the shared configuration descriptor and
 * registers a new servlet executer with that session. The class keeps no per-instance state of its
 * own, so all work runs through the handler and the inherited plugin base.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicateOriginRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.DuplicatesAndLinkgroupRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.ExecuteClearingActionsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.GetDomainsRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZSearchRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.NZUpdateRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateCommentRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRq;
import com.lanbelor.ehr.base.plugin.clearingmanager.data.SetDuplicateStatusRsp;
import com.lanbelor.ehr.base.plugin.clearingmanager.handler.ClearingManagerHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class ClearingManagerEBP extends EhrBasePlugin<ClearingManagerEBPCfg> implements ClearingManagerEBPAccess {

    /**
     * Static descriptor shared by every instance: it selects configuration objects by class
     * ClearingManagerEBPCfg under EhrBaseService, resolves them with COB_ONLY, and is labelled
     * with the class's simple name.
     */
    private static final COBCfg<ClearingManagerEBPCfg> ebpCobCfg = new COBCfg<>(
        new COBIteratorFilterClass(ClearingManagerEBPCfg.class), EhrBaseService.class,
        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,ClearingManagerEBPCfg.class, null, false,
        ClearingManagerEBPCfg.class.getSimpleName());

    /**
     * Handing the descriptor to super lets the base class load this plugin's configuration before
     * the executer is registered. The executer is registered under ACTION, but it compares the
     * request's "Act" parameter against a literal copy of that string, so the two values must be
     * kept equal or every request is rejected.
     */
    ClearingManagerEBP(final EhrSessionBase session) throws Exception {
        super(session, ebpCobCfg);
        session.addServletExecuter(ClearingManagerEBPServletExecuter.ACTION, new ClearingManagerEBPServletExecuter());
    }

    /**
     * Reads the name from the creator's constant, so the name used to create the plugin and the
     * name it reports come from one place.
     */
    public String getPluginName() {
        return ClearingManagerEBPCreator.PLUGIN_NAME;
    }

    /**
     * The handler is looked up by name on every call and never cached here. Any EhrException from
     * getHandler passes straight through, and a different object registered under that name fails
     * at the cast with ClassCastException.
     */
    private ClearingManagerHandler getClearingManagerHandler() throws EhrException {
        return (ClearingManagerHandler) getHandler("ClearingManagerHandler");
    }

    @Override
    public DuplicateOriginRsp getDuplicateOrigins(final DuplicateOriginRq rq,
                                          final EhrBasePluginConnectionContext connectionContext,
                                          final STLSoap t) throws EhrException {

        // execBase returns a general type, so this cast relies on getDuplicateOriginsExec
        // producing a DuplicateOriginRsp. A mismatch surfaces here as ClassCastException rather
        // than inside the handler. All three arguments are passed on unchanged.
        return (DuplicateOriginRsp) getClearingManagerHandler().getDuplicateOriginsExec().execBase(rq, connectionContext, t);
    }

    @Override
    public DuplicatesAndLinkgroupRsp getDuplicatesAndLinkgroup(DuplicatesAndLinkgroupRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Same dispatch pattern as above: a single call yields duplicates and link group data
        // together in one response.
        return (DuplicatesAndLinkgroupRsp) getClearingManagerHandler().getDuplicatesAndLinkgroupExec().execBase(rq, connectionContext, t);
    }

    @Override
    public SetDuplicateStatusRsp setDuplicateStatus(SetDuplicateStatusRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Write operation: the status change is carried out entirely by setDuplicateStatusExec,
        // and this method only forwards the request and casts the result.
        return (SetDuplicateStatusRsp) getClearingManagerHandler().setDuplicateStatusExec().execBase(rq, connectionContext, t);
    }

    @Override
    public SetDuplicateCommentRsp setDuplicateComment(SetDuplicateCommentRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Comments are set through a separate executer from status, so changing both needs two
        // calls.
        return (SetDuplicateCommentRsp) getClearingManagerHandler().setDuplicateCommentExec().execBase(rq, connectionContext, t);
    }

    @Override
    public GetDomainsRsp getDomains(GetDomainsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        return (GetDomainsRsp) getClearingManagerHandler().getDomainsExec().execBase(rq, connectionContext, t);
    }

    @Override
    public NZSearchRsp getReviews(NZSearchRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // The method name speaks of reviews, but the request and response are the NZSearch types;
        // the work is routed to getReviewsExec.
        return (NZSearchRsp) getClearingManagerHandler().getReviewsExec().execBase(rq, connectionContext, t);
    }

    @Override
    public NZUpdateRsp updateReview(NZUpdateRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Pairs with getReviews: it takes NZUpdateRq and is routed to updateReviewExec.
        return (NZUpdateRsp) getClearingManagerHandler().updateReviewExec().execBase(rq, connectionContext, t);
    }

    @Override
    public ExecuteClearingActionsRsp executeClearingActions(ExecuteClearingActionsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
        // Whatever clearing actions the request lists are carried out by
        // executeClearingActionsExec; this method adds no checks of its own.
        return (ExecuteClearingActionsRsp) getClearingManagerHandler().executeClearingActionsExec().execBase(rq, connectionContext, t);
    }
}
