/*
 * Implements the licensing factory with lazily created singletons: each view, each presenter and
 * the RPC proxy sits in a static field, is built on its first request and is returned unchanged
 * afterwards. Each presenter getter obtains its view through the matching view getter, and the
 * management and dashboard presenters also receive the shared RPC proxy. Because the fields are
 * static, every instance of this class shares the same objects. Once an object exists, the module
 * context given on later calls is ignored.
 */
package com.lanbelor.gwt.module.licensing.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_Licensing;
import com.lanbelor.ehr.base.plugin.licensing.gwt.remoting.client.EhrRS_LicensingAsync;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.presenter.LicensingCreationPresenterImpl;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view.LicensingCreationView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.view.LicensingCreationViewImpl;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.presenter.LicensingManagementDashboardPresenterImpl;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view.LicensingManagementDashboardView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.dashboard.view.LicensingManagementDashboardViewImpl;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenter;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.presenter.LicensingManagementPresenterImpl;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.LicensingManagementView;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.LicensingManagementViewImpl;

public class ClientFactoryLicensingImpl implements ClientFactoryLicensing
{
	/**
	 * General application client factory obtained through GWT deferred binding; it is held
	 * statically, and none of the getters in this class use it.
	 */
	protected static ClientFactory clientFactory = (ClientFactory) GWT.create( ClientFactory.class );

    /**
     * Each cache slot stays null until its getter first runs, and nothing in this class resets it,
     * so a screen keeps its first view and presenter for the life of the page.
     */
    protected static LicensingManagementView viewLicensingManagement;
    protected static LicensingManagementPresenter presenterLicensingManagement;
    protected static LicensingManagementDashboardView viewLicensingManagementDashboard;
    protected static LicensingManagementDashboardPresenter presenterLicensingManagementDashboard;
    protected static LicensingCreationView viewLicensingCreation;
    protected static LicensingCreationPresenter presenterLicensingCreation;


    protected static EhrRS_LicensingAsync rpcService;

    public EhrRS_LicensingAsync getRpcService()
    {
        if( rpcService == null )
        {
            // GWT-RPC convention: calling GWT.create on the synchronous service interface yields
            // the generated async proxy, which is why the result is cast to the Async type.
            rpcService = (EhrRS_LicensingAsync)GWT.create( EhrRS_Licensing.class );
        }

        return rpcService;
    }

    public LicensingManagementView getViewLicensingManagement(ModuleContext<LicensingManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    {
        if( viewLicensingManagement == null )
        {
            // The view is bound to the context of the first caller; a later call with a different
            // context still returns this same instance.
            viewLicensingManagement = new LicensingManagementViewImpl(moduleContext);                  
        }
        return( viewLicensingManagement );
    }

    public LicensingManagementPresenter getPresenterLicensingManagement(ModuleContext<LicensingManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    throws Exception
    {
        if( ( presenterLicensingManagement == null ) )
        {
            // Going through the view getter reuses any cached view, so if the view was created
            // earlier with another context, the presenter gets that older view together with the
            // current context.
            presenterLicensingManagement = new LicensingManagementPresenterImpl(moduleContext, getViewLicensingManagement(moduleContext), getRpcService() );
        }

        return( presenterLicensingManagement );
    }
    
    public LicensingManagementDashboardView getViewLicensingManagementDashboard(ModuleContext<LicensingManagementDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    {
        if( viewLicensingManagementDashboard == null )
        {
            viewLicensingManagementDashboard = new LicensingManagementDashboardViewImpl(moduleContext);                  
        }
        return( viewLicensingManagementDashboard );
    }

    public LicensingManagementDashboardPresenter getPresenterLicensingManagementDashboard(ModuleContext<LicensingManagementDashboardPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    throws Exception
    {
        if( ( presenterLicensingManagementDashboard == null ) )
        {
            // This presenter and the management presenter share the single rpcService instance.
            presenterLicensingManagementDashboard = new LicensingManagementDashboardPresenterImpl(moduleContext, getViewLicensingManagementDashboard(moduleContext), getRpcService() );
        }

        return( presenterLicensingManagementDashboard );
    }
    
    public LicensingCreationView getViewLicensingCreation(ModuleContext<LicensingCreationPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    {
        if( viewLicensingCreation == null )
        {
            viewLicensingCreation = new LicensingCreationViewImpl(moduleContext);                  
        }
        return( viewLicensingCreation );
    }

    public LicensingCreationPresenter getPresenterLicensingCreation(ModuleContext<LicensingCreationPresenter, SpiritGwtApplicationModuleConfig> moduleContext )
    throws Exception
    {
        if( ( presenterLicensingCreation == null ) )
        {
        	// Unlike the other two presenters, the creation presenter is built without the RPC
        	// service.
        	presenterLicensingCreation = new LicensingCreationPresenterImpl(moduleContext, getViewLicensingCreation(moduleContext));
        }

        return( presenterLicensingCreation );
    }
}
