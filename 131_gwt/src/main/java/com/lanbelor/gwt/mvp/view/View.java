package com.lanbelor.gwt.mvp.view;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * The view of a presenter in the MVP pattern. The presenter hands language changes on to it.
 *
 * @param <P> The type of its presenter.
 */
public interface View<P extends Presenter<?, ?>> extends IsWidget, LanguageListener {

	void setPresenter(P presenter);

	P getPresenter();

	/**
	 * Build the view (its widget). Called by the presenter before the presenter initializes
	 * itself.
	 *
	 * @param callback Called when the view has been built.
	 */
	void initialize(AsyncCallback<Boolean> callback);
}
