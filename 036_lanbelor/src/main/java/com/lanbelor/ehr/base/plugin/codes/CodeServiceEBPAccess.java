/*
 * Declares the four session property calls of the code service plugin. Each takes a SessionPropRq,
 * the plugin connection context and the caller's STLSoap log, answers with a SessionPropRsp and
 * reports failure as an EhrException. The handler execs in CodeServiceHandler carry the same call
 * names.
 */
package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access to the code service plugin: the properties of the caller's session.
 */
public interface CodeServiceEBPAccess extends EhrBasePluginAccess {

  /**
   * The handler's setSessionProperties exec stores each property of the request, replacing the
   * value already held under its key.
   */
  public SessionPropRsp setSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * The handler's addSessionProperties exec leaves keys that already have a value unchanged.
   */
  public SessionPropRsp addSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * Only the keys of the request's properties are used; their values are ignored.
   */
  public SessionPropRsp removeSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public SessionPropRsp listSessionProperties(SessionPropRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
