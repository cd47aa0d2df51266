/*
 * Async callback that is also notified when loading starts and finishes.
 */
package com.lanbelor.gwt.callback;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface LoadingActionCallback<T> extends AsyncCallback<T> {


	void onLoadStart();

	void onLoadFinished();


}
