/*
 * Builds the licensing creation view from its UiBinder template and reports readiness through a
 * callback. The base class receives no resource bundle, only the module context. Initialization
 * binds the template to this instance, installs the result as the root widget, and then signals
 * success to the caller.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;

public class LicensingCreationViewImpl extends ViewResizeBase<LicensingCreationPresenter, ClientBundle> implements LicensingCreationView
{
	//-------------------------------------------------------------------------
	//MEMBERS - VARIABLES
	//-------------------------------------------------------------------------
	interface LicensingCreationViewImplUiBinder extends UiBinder<Widget, LicensingCreationViewImpl>{}  
	/**
	 * A single UiBinder is shared by every instance of this view; GWT.create generates it from the
	 * template that pairs with this class.
	 */
	private static LicensingCreationViewImplUiBinder uiBinder = GWT.create(LicensingCreationViewImplUiBinder.class);
	
	//-------------------------------------------------------------------------
	//CONSTRUCTOR(S)
	//-------------------------------------------------------------------------
	public LicensingCreationViewImpl(ModuleContext<LicensingCreationPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		// Null is passed as the resource bundle, so the base class starts without a ClientBundle
		// of its own.
		super(null, moduleContext);
	}
	
	//-------------------------------------------------------------------------
	//OVERRIDE
	//-------------------------------------------------------------------------
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{	
		//Set the resources
		resources = super.resources;
		
		//UIBinder
		initWidget(uiBinder.createAndBindUi(this));
		
		// Success is signalled only after initWidget, so callers always receive a view whose root
		// widget already exists.
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}
		

    

}//END:Class
