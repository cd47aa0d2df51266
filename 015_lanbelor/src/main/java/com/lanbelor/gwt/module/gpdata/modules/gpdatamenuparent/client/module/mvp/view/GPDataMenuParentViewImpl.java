/*
 * Builds the GPDataMenuParent screen from a UiBinder template and styles it from its resource
 * bundle. The constructor only hands a newly created bundle and the module context to the
 * resizable base view. Widgets exist only after initializeInternal has bound the template, so the
 * button field stays null until then and handlers must be attached afterwards.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter.GPDataMenuParentPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.resources.ResourcesGPDataMenuParentView;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

/**
 * MVP view implementation for the GPDataMenuParent module
 * 
 * 
 */
public class GPDataMenuParentViewImpl extends ViewResizeBase<GPDataMenuParentPresenter, ResourcesGPDataMenuParentView> implements GPDataMenuParentView {
    
	// UI Binder
	interface GPDataMenuParentViewImplUiBinder extends UiBinder<IsWidget, GPDataMenuParentViewImpl> {}

	/**
	 * One binder is shared by every instance, and GWT generates its implementation from the
	 * template paired with this class.
	 */
	private static GPDataMenuParentViewImplUiBinder uiBinder = GWT.create(GPDataMenuParentViewImplUiBinder.class);

	@UiField
	ResourcesGPDataMenuParentView resources = null;
 
	@UiField
	Button buttonGenerateName = null;
	
	/**
	 * Constructor
	 */
	public GPDataMenuParentViewImpl(ModuleContext<GPDataMenuParentPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(GWT.<ResourcesGPDataMenuParentView> create(ResourcesGPDataMenuParentView.class), moduleContext);
	}

	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {
		// Takes the bundle the constructor passed to the base class and injects its stylesheet
		// before the template is built, so the style classes are already in the page when the
		// widgets appear.
		this.resources = super.resources;
		this.resources.css().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// Reports success synchronously, once the widget tree is in place.
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
		return super.getModuleClientConfig();
	}
	
	@Override
	public void setButtonGenerateNameClickHandler(ClickHandler clickHandler) {
		// Each call adds another handler rather than replacing the previous one, so after two
		// calls one click runs both.
		buttonGenerateName.addClickHandler(clickHandler);
	}
	
	@Override
	public void setFamilyName(String familyName) {

	}
	
	@Override
	public String getFamilyName() {
		return " ";// placeholder value
	}
	
	@Override
	public void setGivenName(String givenName) {

	}
	
	@Override
	public String getGivenName() {
		return " ";// placeholder value
	}
}
