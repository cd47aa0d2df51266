/*
 * Callback counterpart of EhrRS_Pix, delivering EhrPatIdRsp or an EhrException.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;

/**
 * The asynchronous interface of EhrRS_Pix.
 */
public interface EhrRS_PixAsync {
	void queryPatientIds(EhrPatIdReq rq, AsyncCallback<EhrPatIdRsp> callback);
}
