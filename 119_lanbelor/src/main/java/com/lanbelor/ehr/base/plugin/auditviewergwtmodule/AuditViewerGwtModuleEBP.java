/*
 * Supplies a session-bound plugin through which callers run audit queries over two channels,
 * syslog and restful, and load a shared configuration. Constructing it hands the static
 * configuration descriptor to the base class and registers a servlet executer with the session
 * under the action "AuditViewerGwtModuleAction". Each public operation looks up the same named
 * handler, takes the matching executor from it, runs execBase with the caller's request,
 * connection context and transaction log, and casts the result to the declared response type. The
 * plugin keeps no per-call state of its own.
 */
package com.lanbelor.ehr.base.plugin.auditviewergwtmodule;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.LoadSharedConfigRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRq;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.data.QueryAuditsRsp;
import com.lanbelor.ehr.base.plugin.auditviewergwtmodule.handler.AuditViewerGwtModuleHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class AuditViewerGwtModuleEBP extends EhrBasePlugin<AuditViewerGwtModuleEBPCfg> implements AuditViewerGwtModuleEBPAccess
{
    /**
     * One descriptor is shared by every instance and passed to the base constructor, so the
     * plugin's configuration is resolved as AuditViewerGwtModuleEBPCfg objects selected by that
     * class.
     */
    private static final COBCfg<AuditViewerGwtModuleEBPCfg> ebpCobCfg = new COBCfg<AuditViewerGwtModuleEBPCfg>(
                                                                        new COBIteratorFilterClass(AuditViewerGwtModuleEBPCfg.class),
                                                                        EhrBaseService.class,
                                                                        COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                                                                        AuditViewerGwtModuleEBPCfg.class,
                                                                        null,
                                                                        false,
                                                                        "AuditViewerGwtModuleEBPCfg");

    AuditViewerGwtModuleEBP(final EhrSessionBase session) throws Exception
    {
        super(session, ebpCobCfg);
        // This key must equal AuditViewerGwtModuleEBPServletExecuter.ACTION: that executer throws
        // ACTION_MISSMATCH whenever the request's "Act" parameter differs, so renaming only one
        // side makes every servlet call fail.
        session.addServletExecuter("AuditViewerGwtModuleAction", new AuditViewerGwtModuleEBPServletExecuter());
    }

    @Override
    public String getPluginName()
    {
        return AuditViewerGwtModuleEBPCreator.PLUGIN_NAME;
    }

    /**
     * The handler is found by its name string; if something of another type is registered under
     * that name, the cast throws ClassCastException.
     */
    private AuditViewerGwtModuleHandler getAuditViewerGwtModuleHandler() throws EhrException
    {
        return (AuditViewerGwtModuleHandler) this.getHandler("AuditViewerGwtModuleHandler");
    }

    @Override
    public QueryAuditsRsp queryAtnaSyslog(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException
    {
        // The executor's result is cast, so it must return a QueryAuditsRsp; the restful variant
        // below differs only in which executor it takes.
        return (QueryAuditsRsp)this.getAuditViewerGwtModuleHandler().getQueryAtnaSyslogExec().execBase(rq, connectionContext, t);
    }

    @Override
    public QueryAuditsRsp queryAtnaRestful(final QueryAuditsRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t)
        throws EhrException
    {
        return (QueryAuditsRsp)this.getAuditViewerGwtModuleHandler().getQueryAtnaRestfulExec().execBase(rq, connectionContext, t);
    }

    @Override
    public LoadSharedConfigRsp loadSharedConfig(final LoadSharedConfigRq rq,
                                                final EhrBasePluginConnectionContext connectionContext,
                                                final STLSoap t)
        throws EhrException
    {
        // Same delegation pattern, with the result cast to LoadSharedConfigRsp.
        return (LoadSharedConfigRsp)this.getAuditViewerGwtModuleHandler().getLoadSharedConfigExec().execBase(rq, connectionContext, t);
    }


}
