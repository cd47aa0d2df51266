package com.lanbelor.ehr.base.plugin.codes;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

/**
 * Access to the value sets of the code service plugin: scheme sets and filtered code sets.
 */
public interface ValueSetAccess extends EhrBasePluginAccess {

  public SchemeSetRsp getSchemeSet(SchemeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  public SchemeSetRsp getSchemeSetIntern(SchemeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;

  /**
   * getSchemeSetIntern without connection context and caller's log (the call keeps its own log).
   */
  public default SchemeSetRsp getSchemeSetIntern(SchemeSetRq rq) throws EhrException {
    return getSchemeSetIntern(rq, null, null);
  }

  public CodeSetRsp getCodeSet(CodeSetRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException;
}
