package com.lanbelor.gwt.codesplit.client.asynccreation;

/**
 * Callback of an asynchronous (code split) creation: the load of the split code starts and
 * finishes, then the instance is created or the creation failed.
 *
 * @param <T> The type of the created instance.
 */
public interface CallbackCreateAsync<T> {

	void onLoadStart();

	void onLoadFinished();

	void onCreated(T createdInstance);

	void onCreateFailed(Throwable reason);
}
