/*
 * Declares the synchronous GWT RPC contract for signing a document and for checking its
 * signatures. The generated servlet call goes to the path EhrRS_Dsg relative to the module base
 * URL. GWT builds the client proxy from this interface, typed as EhrRS_DsgAsync, and Util hands
 * that one proxy to every caller.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSignRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the digital signature service: sign a document, verify its signatures.
 */
@RemoteServiceRelativePath("EhrRS_Dsg")
public interface EhrRS_Dsg extends RemoteService {
	/**
	 * The answer reuses the XDS source submit response type rather than a signature-specific one,
	 * so callers read a signing result the same way as a submission result.
	 */
	XdsSrcSubmitRsp sign(XdsSrcSignRq rq) throws EhrException;

	/**
	 * An EhrException thrown on the server reaches the client as the failure of the matching async
	 * call.
	 */
	EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq rq) throws EhrException;

	EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq rq) throws EhrException;

	/**
	 * Util keeps the proxy in a static field, so it lives for the whole page session.
	 */
	public static class Util {
		private static EhrRS_DsgAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_DsgAsync getInstance() {
			// The proxy is created lazily without locking. GWT client code runs on the browser's
			// single thread, so only one proxy is ever made.
			if (instance == null)
				instance = (EhrRS_DsgAsync) GWT.create(EhrRS_Dsg.class);
			return instance;
		}
	}
}
