package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Random;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.DocumentSearchMenuParentView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

/**
 * Presenter of the document search menu parent.
 * 
 */
public class DocumentSearchMenuParentPresenterImpl
		extends
		PresenterBase<DocumentSearchMenuParentPresenter, DocumentSearchMenuParentView>
		implements DocumentSearchMenuParentPresenter {

	/**
	 * Create the presenter.
	 * 
	 * @param moduleContext
	 *            the module context
	 * @param view
	 *            the view
	 * @throws Exception
	 */
	public DocumentSearchMenuParentPresenterImpl(
			ModuleContext<DocumentSearchMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
			DocumentSearchMenuParentView view) throws Exception {
		super(moduleContext, view);
	}

	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		// The presenter is set on the view during initialization, and bind sets it again in
		// afterInitialized. This way the view holds the presenter in both phases.
		view.setPresenter(this);
		callback.onSuccess(true);
	}

	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback) {
		// Each call to init adds another click handler to the button. If afterInitialized ran
		// twice, a single click would generate the names twice.
		bind();
		init();
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}

	@Override
	public DocumentSearchMenuParentView getView() {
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
	
	protected void init() {
		//button generate name handling
		view.setButtonGenerateNameClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				//form family name and random number
				view.setFamilyName(generateName("FamilyName"));
				view.setGivenName(generateName("GivenName"));
			}
		});
	}
	
	/**
	 * Returns the given name with a random number appended as example text.
	 * 
	 * @param name
	 *            the name prefix
	 * @return the name followed by a random number
	 */
	protected String generateName(String name) {
		// Random.nextInt can return any int, including negative ones. For example, "FamilyName"
		// with -42 gives "FamilyName-42", and with 7 gives "FamilyName7".
		String generatedName = name + Random.nextInt();
		return generatedName;
	}
}
