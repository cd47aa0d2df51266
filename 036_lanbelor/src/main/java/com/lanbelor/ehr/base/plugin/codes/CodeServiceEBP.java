/*
 * Code service plugin for an EHR session. Each public method answers one request type: it fetches
 * a named handler from the plugin base, takes that handler's executor for the operation, runs
 * execBase with the request, the connection context and the STLSoap log, and casts the result to
 * the response type. Session property requests go to CodeServiceHandler, code system and domain
 * requests go to CodeSystemHandler, and scheme set and code set requests go to SValueSetHandler.
 * All instances share one static configuration balancer, and the constructor registers the
 * plugin's servlet executer with the session.
 */
package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSystemRsp;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainRequest;
import com.lanbelor.ehr.base.plugin.codes.data.SpiritDomainResponse;
import com.lanbelor.ehr.base.plugin.codes.handler.CodeServiceHandler;
import com.lanbelor.ehr.base.plugin.codes.handler.CodeSystemHandler;
import com.lanbelor.ehr.base.plugin.codes.handler.SValueSetHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * CodeServiceEBP is the EhrBasePlugin implementation to access codes. As such it
 * extends the EhrBasePlugin class with the interface <code> CodeServiceEBPAccess</code>
 * and module specific configurations (<code>CodeServiceEBPCfg</code>).
 */

final class CodeServiceEBP extends EhrBasePlugin<CodeServiceEBPCfg> implements CodeServiceEBPAccess, CodeSystemEBPAccess, ValueSetAccess {
  /**
   * Config Object Balancer Configuration Object of type <code>COBCfg&lt;CodeServiceEBPCfg&gt;</code>
   */

  private static final COBCfg<CodeServiceEBPCfg> ebpCobCfg = new COBCfg<>(new COBIteratorFilterClass(CodeServiceEBPCfg.class), EhrBaseService.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, CodeServiceEBPCfg.class, null, false, "CodeServiceEBPCfg");

  /**
   * Creates CodeServiceEBP object.
   *
   * @param session - Session instance
   * @throws Exception
   */

  CodeServiceEBP(final EhrSessionBase session) throws Exception {
    // The shared static COBCfg is passed to the base class, so CodeServiceEBPCfg values are
    // resolved through the configuration object balancer only (COB_ONLY) and every plugin instance
    // reads the same configuration source.
    super(session, ebpCobCfg);
    // Registers a new executer under CodeServiceEBPServletExecuter.ACTION, so servlet requests
    // whose Act parameter is CodeServiceAction reach it; each plugin instance registers its own
    // executer.
    session.addServletExecuter(CodeServiceEBPServletExecuter.ACTION, new CodeServiceEBPServletExecuter());
  }

  /**
   * Gets the Plugin Name.
   *
   * @return plugin name as string
   */

  @Override
  public String getPluginName() {
    return "CodeServiceEBP";
  }

  /**
   * Handlers are looked up by name on every call, so these strings must match the names the
   * handlers are registered under. The lookup can throw EhrException, and the cast fails with
   * ClassCastException if another type is registered under the name.
   */
  private SValueSetHandler valueSetHandler() throws EhrException {
    return (SValueSetHandler) getHandler("SValueSetHandler");
  }

  private CodeSystemHandler codeSystemHandler() throws EhrException {
    return (CodeSystemHandler) getHandler("CodeSystemHandler");
  }

  private CodeServiceHandler codeServiceHandler() throws EhrException {
    return (CodeServiceHandler) getHandler("CodeServiceHandler");
  }

  /**
   * Each of the four session property operations runs its own executor from the same
   * CodeServiceHandler. The cast assumes that executor returns a SessionPropRsp.
   */
  @Override
  public SessionPropRsp setSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (SessionPropRsp) codeServiceHandler().getSetSessionPropExec().execBase(rq, connectionContext, t);
  }

  @Override
  public SessionPropRsp addSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (SessionPropRsp) codeServiceHandler().getAddSessionPropExec().execBase(rq, connectionContext, t);
  }

  @Override
  public SessionPropRsp removeSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (SessionPropRsp) codeServiceHandler().getRemoveSessionPropExec().execBase(rq, connectionContext, t);
  }

  @Override
  public SessionPropRsp listSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (SessionPropRsp) codeServiceHandler().getListSessionPropExec().execBase(rq, connectionContext, t);
  }

  /**
   * The code system, addPIDomain and getDomains requests all run executors of CodeSystemHandler;
   * addPIDomain returns a SpiritDomainResponse rather than a code system type.
   */
  @Override
  public CodeSystemRsp getCodeSystem(CodeSystemRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (CodeSystemRsp) codeSystemHandler().getCodeSystemExec().execBase(rq, connectionContext, t);
  }

  @Override
  public SpiritDomainResponse addPIDomain(SpiritDomainRequest rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (SpiritDomainResponse) codeSystemHandler().addPIDomain().execBase(rq, connectionContext, t);
  }

  @Override
  public DomainsRsp getDomains(DomainsRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (DomainsRsp) codeSystemHandler().getDomainsExec().execBase(rq, connectionContext, t);
  }

  /**
   * getSchemeSet and getSchemeSetIntern run different executors of the same SValueSetHandler, so
   * the two can treat the same SchemeSetRq differently while returning the same response type.
   */
  @Override
  public SchemeSetRsp getSchemeSet(final SchemeSetRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {
    return (SchemeSetRsp) valueSetHandler().getSchemeSet().execBase(rq, connectionContext, t);
  }

  @Override
  public SchemeSetRsp getSchemeSetIntern(final SchemeSetRq rq, final EhrBasePluginConnectionContext connectionContext, final STLSoap t) throws EhrException {
    return (SchemeSetRsp) valueSetHandler().getSchemeSetIntern().execBase(rq, connectionContext, t);
  }

  @Override
  public CodeSetRsp getCodeSet(CodeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException {
    return (CodeSetRsp) valueSetHandler().getCodeSet().execBase(rq, connectionContext, t);
  }
}
