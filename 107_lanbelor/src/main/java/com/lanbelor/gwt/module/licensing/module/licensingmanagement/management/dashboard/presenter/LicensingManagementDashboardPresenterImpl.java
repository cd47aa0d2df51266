/*
 * Loads license entries for the licensing management dashboard and hands them to its view. After
 * initialization the presenter binds itself to the view and sends an RPC request carrying the
 * current client time. When the reply arrives, the licenses grouped by status are stored and the
 * view is told to rebuild; the view then reads the data back through getLicenseMap. The presenter
 * can also obtain the module's main management presenter through the module manager. Lifecycle
 * callbacks only write log lines.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDBValObject;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRq;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDashBoardInfoRsp;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_LicensingAsync;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.LicensingManagementModule;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view.LicensingManagementDashboardView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.presenter.PresenterBase;
import com.lanbelor.gwt.rpc.AsyncCallbackNotification;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LicensingManagementDashboardPresenterImpl extends PresenterBase<LicensingManagementDashboardPresenter,
																				LicensingManagementDashboardView>
implements LicensingManagementDashboardPresenter
{
	//-------------------------------------------------------------------------
	//MEMBERS - VARIABLES
	//-------------------------------------------------------------------------
	protected EhrRS_LicensingAsync rpc;
	/**
	 * Licenses grouped by status from the last successful load; it stays null until the first
	 * reply arrives, so getLicenseMap returns null before then.
	 */
	protected HashMap<LicenseDto.Status, List<LicenseDBValObject>> mapLicStatus;
	
	//-------------------------------------------------------------------------
	//CONSTRUCTOR(S)
	//-------------------------------------------------------------------------
	public LicensingManagementDashboardPresenterImpl(ModuleContext<LicensingManagementDashboardPresenter,
	                                                           SpiritGwtApplicationModuleConfig> moduleContext,
	                                                 LicensingManagementDashboardView view,
	                                                 EhrRS_LicensingAsync rpc) throws Exception
	{
		super(moduleContext, view);
		// Remote licensing service that afterInitialized uses to load the dashboard entries.
		this.rpc = rpc;
	}
	
	//-------------------------------------------------------------------------
	//OVERRIDE
	//-------------------------------------------------------------------------
	@Override
	public void afterInitialized(AsyncCallback<Boolean> callback)
	{
		this.bind();
		
		// The request carries the current time in milliseconds since the epoch; the reply callback
		// is wrapped in AsyncCallbackNotification together with a description text and a false
		// flag.
		rpc.loadEntries(new LicenseDashBoardInfoRq(new Date().getTime()), new AsyncCallbackNotification<LicenseDashBoardInfoRsp>(new AsyncCallback<LicenseDashBoardInfoRsp>()
		{
			@Override
			public void onSuccess(LicenseDashBoardInfoRsp result)
			{
				// The map must be stored before buildViewWidget runs, because the view reads it
				// back through getLicenseMap rather than receiving it as an argument.
				mapLicStatus = result.getValueMap();
				buildViewWidget();
			}
			
			@Override
			public void onFailure(Throwable caught)
			{
				//Failures are not handled here
			}
		}, "Load license entries for dashboard", false));
		
		// This runs right after the request is sent, without waiting for the reply, so a completed
		// initialization does not mean the license data is present yet.
		callback.onSuccess(true);
	}
	
	@Override
	protected SpiritGwtApplicationModuleConfig getModuleClientConfig()
	{
		return super.getModuleClientConfig();
	}

	@Override
	public void getLicensingManagementPresenter(AsyncCallback<LicensingManagementPresenter> callback)
	{
		// The module is looked up by its ID and cast; any other module type registered under that
		// ID would make the cast throw a ClassCastException.
		LicensingManagementModule licensingManagementModule = (LicensingManagementModule)SpiritGwtApplicationAccess
																							.get()
																							.getModuleManager()
																							.getModule(LicensingManagementModule.ID);
		// Load start and finish events are ignored; only creation success or failure reaches the
		// caller's callback.
		licensingManagementModule.getPresenter(new CallbackCreateAsync<Presenter<?,?>>()
		{
			@Override
			public void onLoadStart()
			{}
			
			@Override
			public void onLoadFinished()
			{}
			
			@Override
			public void onCreated(Presenter<?, ?> createdInstance)
			{
				// The created presenter is cast to the management presenter type before it is
				// passed on to the caller.
				callback.onSuccess((LicensingManagementPresenter)createdInstance);
			}
			
			@Override
			public void onCreateFailed(Throwable reason)
			{
				callback.onFailure(reason);
			}
		});		
	}
	
	//-------------------------------------------------------------------------
	//PUBLIC METHODS
	//-------------------------------------------------------------------------
	@Override
	public LicensingManagementDashboardView getView()
	{
		return view;
	}
	
	public void bind()
	{
		view.setPresenter(this);
	}
	
	//-------------------------------------------------------------------------
	//OVERRIDE - 
	//-------------------------------------------------------------------------
	@Override
	public void onActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnActivate");
	}

	@Override
	public void onFirstActivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnFirstActivate");
	}

	@Override
	public HashMap<LicenseDto.Status, List<LicenseDBValObject>> getLicenseMap()
	{
		return this.mapLicStatus;
	}

	@Override
	public void buildViewWidget()
	{
		// No data is passed along here; the view pulls the map itself through getLicenseMap.
		view.buildWidgetWithData();
	}
	
	@Override
	public void onPassivate()
	{
		SpiritGwtApplicationAccess.get().log().info(this.getClass().getSimpleName() + "-OnPassivate");
	}

	
}
