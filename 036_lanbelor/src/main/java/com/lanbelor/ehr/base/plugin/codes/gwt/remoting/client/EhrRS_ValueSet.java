/*
 * GWT RPC service interface for scheme sets and filtered code sets, served at the relative path
 * EhrRS_ValueSet. Client code calls it through the async interface that Util hands out.
 */
package com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Value set remoteservice: scheme sets and filtered code sets of a code system.
 */
@RemoteServiceRelativePath("EhrRS_ValueSet")
public interface EhrRS_ValueSet extends RemoteService {

  public SchemeSetRsp getSchemeSet(SchemeSetRq rq) throws EhrException;

  public CodeSetRsp getCodeSet(CodeSetRq rq) throws EhrException;

  /**
   * Util creates the async proxy with GWT.create on first use and reuses it afterwards.
   */
  public static class Util {
    private static EhrRS_ValueSetAsync instance;

    public static EhrRS_ValueSetAsync getInstance() {
      if (instance == null) {
        // GWT.create builds the proxy for the service interface, which the cast treats as the
        // async interface.
        instance = (EhrRS_ValueSetAsync) GWT.create(EhrRS_ValueSet.class);
      }
      return instance;
    }
  }
}
