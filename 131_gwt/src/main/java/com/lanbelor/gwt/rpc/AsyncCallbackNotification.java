package com.lanbelor.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.notification.Notification;

/**
 * Wraps the callback of an RPC call: a failure is reported to the application's notification under
 * the name of the action before the wrapped callback gets it. With showLoading, the loading of the
 * action is reported from the call's start to its answer.
 *
 * @param <T> The type of the RPC result.
 */
public class AsyncCallbackNotification<T> implements AsyncCallback<T> {

	protected final AsyncCallback<T> callback;
	protected final String action;
	protected final boolean showLoading;

	public AsyncCallbackNotification(AsyncCallback<T> callback, String action) {
		this(callback, action, false);
	}

	public AsyncCallbackNotification(AsyncCallback<T> callback, String action, boolean showLoading) {
		this.callback = callback;
		this.action = action;
		this.showLoading = showLoading;
		if (showLoading) {
			notification().loadingStarted(action, action);
		}
	}

	@Override
	public void onFailure(Throwable caught) {
		if (showLoading) {
			notification().loadingFinished(action, action);
		}
		notification().error(action, caught);
		callback.onFailure(caught);
	}

	@Override
	public void onSuccess(T result) {
		if (showLoading) {
			notification().loadingFinished(action, action);
		}
		callback.onSuccess(result);
	}

	protected Notification notification() {
		return SpiritGwtApplicationAccess.get().notification();
	}
}
