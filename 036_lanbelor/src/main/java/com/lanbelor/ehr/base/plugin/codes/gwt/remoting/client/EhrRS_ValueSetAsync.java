/*
 * Async counterpart of EhrRS_ValueSet: each method takes the same request and an AsyncCallback
 * that receives the response instead of a return value.
 */
package com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;

/**
 * Value set async remoteservice.
 */
public interface EhrRS_ValueSetAsync {

  public void getSchemeSet(SchemeSetRq rq, AsyncCallback<SchemeSetRsp> callback);

  public void getCodeSet(CodeSetRq rq, AsyncCallback<CodeSetRsp> callback);
}
