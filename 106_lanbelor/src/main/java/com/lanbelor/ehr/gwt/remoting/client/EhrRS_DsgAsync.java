/*
 * Callback counterpart of EhrRS_Dsg that GWT RPC requires. Each method keeps the name and request
 * parameter of its synchronous twin, returns void, and takes an AsyncCallback typed with the
 * synchronous return type. That callback receives either the response or the thrown EhrException.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

/**
 * The asynchronous interface of EhrRS_Dsg.
 */
public interface EhrRS_DsgAsync {
	/**
	 * The callback type must stay XdsSrcSubmitRsp to match EhrRS_Dsg.sign, otherwise GWT rejects
	 * the interface pair when it compiles.
	 */
	void sign(XdsSrcSignRq rq, AsyncCallback<XdsSrcSubmitRsp> callback);

	void verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq rq, AsyncCallback<EhrXdsSignatureIntegrityVerificationRsp> callback);

	void verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq rq, AsyncCallback<EhrXdsSignatureUnmodifiedVerificationRsp> callback);
}
