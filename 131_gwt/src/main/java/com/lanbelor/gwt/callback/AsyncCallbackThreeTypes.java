package com.lanbelor.gwt.callback;

/**
 * Callback of an asynchronous call that answers with three results.
 *
 * @param <A> The type of the first result.
 * @param <B> The type of the second result.
 * @param <C> The type of the third result.
 */
public interface AsyncCallbackThreeTypes<A, B, C> {

	void onSuccess(A first, B second, C third);

	void onFailure(Throwable caught);
}
