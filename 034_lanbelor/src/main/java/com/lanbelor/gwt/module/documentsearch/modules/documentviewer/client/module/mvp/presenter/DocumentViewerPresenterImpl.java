/*
 * Presenter for the document viewer that keeps no state of its own and hands its work to the view.
 * Setup runs in two stages. First initializeInternal links the view back to this presenter. Then
 * afterInitialized binds again, runs the empty init hook, subscribes the view to language updates
 * and asks for the current language. Close listeners and documents pass straight through to the
 * view.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentViewerModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui.Viewer3DCloseListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

import java.util.List;

public class DocumentViewerPresenterImpl extends PresenterBase<DocumentViewerPresenter, DocumentViewerView> implements DocumentViewerPresenter {

	public DocumentViewerPresenterImpl(ModuleContext<DocumentViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext, DocumentViewerView view) throws Exception {
		super(moduleContext, view);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		view.setPresenter(this);

		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		bind();
		init();


		// The handler is registered with this presenter as source before the request below is
		// fired, so a reply delivered during fireEvent already finds it.
		eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {

			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				// A null view skips the language change instead of failing.
				if (view != null) {
					view.onLanguageChange(event);
				}
			}
		});
		eventBus.fireEvent(new LanguageRequestEvent(this));

		callback.onSuccess(true);
	}

	/**
	 * Narrows the base config to the viewer's type. The cast throws ClassCastException if the
	 * module is configured with another config class.
	 */
	@Override
	protected DocumentViewerModuleConfig getModuleClientConfig() {
		return (DocumentViewerModuleConfig)super.getModuleClientConfig();
	}


	@Override
	public DocumentViewerView getView() {
		return view;
	}


	@Override
	public void bind() {
		view.setPresenter(this);
	}


	@Override
	public void onFirstActivate() {
	}

	@Override
	public void onActivate() {
	}

	@Override
	public void onPassivate() {
	}


	/**
	 * Empty hook that afterInitialized runs right after bind, before the language handler is
	 * added.
	 */
	protected void init() {
	}


	@Override
	public void addCloseListener(Viewer3DCloseListener closeListener) {
		view.addCloseListener(closeListener);
	}

	@Override
	public void setDocument(DocumentViewEvent event, List<String> functions) {
		view.setDocument(event, functions);
	}

}
