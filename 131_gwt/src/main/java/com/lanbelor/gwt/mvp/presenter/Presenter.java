package com.lanbelor.gwt.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.mvp.view.View;

/**
 * The presenter of a module in the MVP pattern. It is created by its module, initialized once,
 * then activated and passivated as the user switches between modules.
 *
 * @param <P> The presenter type itself.
 * @param <V> The type of its view.
 */
public interface Presenter<P extends Presenter<P, ?>, V extends View<?>> extends LanguageListener {

	/**
	 * Get the view of the presenter.
	 *
	 * @return View.
	 */
	V getView();

	/**
	 * Get the module the presenter belongs to.
	 *
	 * @return Module.
	 */
	Module<?> getModule();

	/**
	 * Initialize the view and the presenter, then run {@link #afterInitialized(AsyncCallback)}.
	 *
	 * @param callback Called when the initialization has finished.
	 */
	void initialize(AsyncCallback<Boolean> callback);

	/**
	 * Called when the presenter has been initialized.
	 *
	 * @param callback Called when done.
	 */
	void afterInitialized(AsyncCallback<Boolean> callback);

	/**
	 * Determine if another module may be activated instead of this one.
	 *
	 * @param callback Gets <code>true</code> if the activation is allowed.
	 */
	void allowActivation(AsyncCallback<Boolean> callback);

	/**
	 * @return <code>True</code> until the first activation has succeeded.
	 */
	boolean isFirstActivate();

	void setFirstActivate(boolean firstActivate);

	/**
	 * Runs {@link #onFirstActivate()} and reports to the callback.
	 */
	void onFirstActivate(AsyncCallback<Boolean> callback);

	/**
	 * Runs {@link #onActivate()} and reports to the callback, if one is given.
	 */
	void onActivate(AsyncCallback<Boolean> callback);

	/**
	 * Called on the first activation of the module, before {@link #onActivate()}.
	 */
	void onFirstActivate();

	/**
	 * Called on each activation of the module.
	 */
	void onActivate();

	/**
	 * Called when the module is passivated.
	 */
	void onPassivate();
}
