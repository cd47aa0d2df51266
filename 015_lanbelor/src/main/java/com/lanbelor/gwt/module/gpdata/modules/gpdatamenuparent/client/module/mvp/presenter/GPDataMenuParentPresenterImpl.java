/*
 * Presenter for the GP data menu parent that attaches itself to the view and wires a button that
 * fills the family and given name fields with randomly generated names. Setup runs in two steps:
 * initializeInternal registers the presenter with the view, then afterInitialized registers it
 * again through bind and installs the click handler through init. Each step always reports success
 * to its callback. The activation and passivation hooks do nothing.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.GPDataMenuParentView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

public class GPDataMenuParentPresenterImpl extends PresenterBase<GPDataMenuParentPresenter, GPDataMenuParentView> implements GPDataMenuParentPresenter {

	public GPDataMenuParentPresenterImpl(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext, GPDataMenuParentView view) throws Exception{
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
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

	@Override
	public GPDataMenuParentView getView() {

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
	 * Every click generates both names anew, so repeated clicks keep replacing the fields.
	 */
	protected void init(){
		view.setButtonGenerateNameClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				view.setFamilyName(generateName("FamilyName"));
				view.setGivenName(generateName("GivenName"));

			}
		});
	}

	protected String generateName(String name){
		// Appends a random int to the prefix; the value can be negative, so a draw of -42 gives
		// FamilyName-42.
		String generatedName = name + Random.nextInt();
		return generatedName;
	}
}
