/*
 * Callback counterpart of EhrRS_Pap. Each consent call returns void and delivers its twin's
 * response, or the thrown EhrException, through its AsyncCallback.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapPrintRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapQRsp;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRq;
import com.lanbelor.ehr.base.plugin.pap.data.EhrPapSubmitRsp;

/**
 * The asynchronous interface of EhrRS_Pap.
 */
public interface EhrRS_PapAsync {
	void queryConsent(EhrPapQRq rq, AsyncCallback<EhrPapQRsp> callback);

	void submitConsent(EhrPapSubmitRq rq, AsyncCallback<EhrPapSubmitRsp> callback);

	void printConsent(EhrPapPrintRq rq, AsyncCallback<EhrPapPrintRsp> callback);
}
