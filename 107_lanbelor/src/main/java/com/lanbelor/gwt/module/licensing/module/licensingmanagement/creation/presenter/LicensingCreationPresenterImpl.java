/*
 * Implements the licensing creation presenter on top of PresenterBase, which receives the module
 * context and the view. Once initialization finishes, the presenter registers itself with its view
 * and then reports success, so the view can call back into it from then on. Activation, first
 * activation and passivation only write an info log line naming the concrete class.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view.LicensingCreationView;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;

import java.util.List;
import java.util.TreeMap;

public class LicensingCreationPresenterImpl extends PresenterBase<LicensingCreationPresenter, LicensingCreationView> implements LicensingCreationPresenter
{
	
	//-------------------------------------------------------------------------
	//MEMBERS - VARIABLES
	//-------------------------------------------------------------------------
	protected boolean isFirstLoad = true;
	protected TreeMap<String, List<LicenseDto>> mapLicInfo;
	
	//-------------------------------------------------------------------------
	//CONSTRUCTOR(S)
	//-------------------------------------------------------------------------
	public LicensingCreationPresenterImpl(ModuleContext<LicensingCreationPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
	                                      LicensingCreationView view) throws Exception
	{
		super(moduleContext, view);
	}
	
	//-------------------------------------------------------------------------
	//OVERRIDE
	//-------------------------------------------------------------------------
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		// Binding happens before the callback reports success, so the view already holds this
		// presenter when initialization is signalled as complete.
		this.bind();
		callback.onSuccess(true);
	}

	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		// Only delegates to the base class; the override narrows nothing and adds no behaviour.
		return super.getModuleClientConfig();
	}
	
	//-------------------------------------------------------------------------
	//PUBLIC METHODS
	//-------------------------------------------------------------------------
	public void bind()
	{
		view.setPresenter(this);
	}
	
	@Override
	public LicensingCreationView getView()
	{
		return view;
	}
	
	//-------------------------------------------------------------------------
	//OVERRIDE - 
	//-------------------------------------------------------------------------
	@Override
	public void onActivate()
	{
		// getSimpleName is used so that a subclass logs its own class name rather than this one.
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnActivate");
	}

	@Override
	public void onFirstActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnFirstActivate");
	}

	@Override
	public void onPassivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-onPassivate");
	}
}
