/*
 * Callback counterpart of EhrRS_EFA. Each method mirrors its synchronous twin and delivers that
 * twin's return type, or the thrown EhrException, through its AsyncCallback.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFACreateRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAQueryRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRq;
import com.lanbelor.ehr.base.plugin.pap.data.EFAUpdateRsp;

/**
 * The asynchronous interface of EhrRS_EFA.
 */
public interface EhrRS_EFAAsync {
	void createEFAFolderWithPermission(EFACreateRq rq, AsyncCallback<EFACreateRsp> callback);

	void queryEFAFolderPermission(EFAQueryRq rq, AsyncCallback<EFAQueryRsp> callback);

	void updateEFAFolderPermission(EFAUpdateRq rq, AsyncCallback<EFAUpdateRsp> callback);
}
