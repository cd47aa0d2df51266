/*
 * Declares the synchronous GWT RPC contract for XDW workflows: querying workflow definitions,
 * retrieving a workflow document and submitting one. Each operation has its own request and
 * response type. Util lazily creates and shares the single generated EhrRS_XdwAsync proxy, bound
 * to the relative path EhrRS_Xdw.
 */
package com.lanbelor.ehr.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwQRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwRetrieveRsp;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRq;
import com.lanbelor.ehr.base.plugin.xdw.data.XdwSubmitRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The GWT RPC service of the XDW workflow service: workflow definitions, and workflow documents retrieved and submitted.
 */
@RemoteServiceRelativePath("EhrRS_Xdw")
public interface EhrRS_Xdw extends RemoteService {
	XdwQRsp queryWorkflowDefinition(XdwQRq rq) throws EhrException;

	XdwRetrieveRsp retrieveWorkflowDocument(XdwRetrieveRq rq) throws EhrException;

	XdwSubmitRsp submitWorkflowDocument(XdwSubmitRq rq) throws EhrException;

	public static class Util {
		private static EhrRS_XdwAsync instance;

		/**
		 * The shared proxy, made on first use.
		 */
		public static EhrRS_XdwAsync getInstance() {
			// The proxy is created without locking on the first call; GWT client code runs
			// single-threaded in the browser.
			if (instance == null)
				instance = (EhrRS_XdwAsync) GWT.create(EhrRS_Xdw.class);
			return instance;
		}
	}
}
