package com.lanbelor.gwt.callback;

/**
 * Callback of an asynchronous call that answers with two results.
 *
 * @param <A> The type of the first result.
 * @param <B> The type of the second result.
 */
public interface AsyncCallbackTwoTypes<A, B> {

	void onSuccess(A first, B second);

	void onFailure(Throwable caught);
}
