package com.lanbelor.gwt.ehr.gui.client.rpc.callback;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.gwt.ehr.gui.client.rpc.view.RpcInputOutput;
import com.lanbelor.gwt.ehr.gui.client.rpc.view.RpcView;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

import java.util.Date;

/**
 * This class is used to wrap each RPC done in order to track each communication operation to the server side.
 **/
public class EhrRpcWrapper<T> implements AsyncCallback {

	private Date communication_start = null;
	private LoggingCallback callback = null;
	private EhrRequestBase request = null;

	/**
	 * Initialize object.
	 * 
	 * @param request (EhrRequestBase) is the request.
	 * @param callback (LoggingCallback) is the original logging callback instance.
	 */
	public EhrRpcWrapper(EhrRequestBase request, LoggingCallback callback) {
		this.request = request;
		this.callback = callback;
		this.communication_start = new Date();
	}

	/**
	 * Returns the internal callback.
	 */
	public AsyncCallback getCallback() {
		return (AsyncCallback) this.callback;
	}

	/**
	 * Handle RPC failure messages and add an exception to the RPC view.
	 */
	@Override
	public void onFailure(Throwable caught) {
		callback.onFailure(caught);

		// Enrich the RPC view by adding the exception.
		RpcView.getInstance()
				.add(new RpcInputOutput(this.communication_start, new Date(), callback.getCallback(), request, caught));
	}

	/**
	 * Handle RPC success messages and add the results to the RPC view.
	 */
	@Override
	public void onSuccess(Object result) {
		callback.onSuccess(result);

		// Enrich the RPC view by adding the RPC.
		RpcView.getInstance().add(new RpcInputOutput(this.communication_start, new Date(), callback.getCallback(),
				request, (EhrResponseBase) result));
	}

}
