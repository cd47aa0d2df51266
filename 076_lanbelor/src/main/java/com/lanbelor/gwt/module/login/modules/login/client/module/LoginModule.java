/*
 * Registers the login screen as an application module: it supplies an id, display texts, an
 * unrestricted access rule and a license value, and has a client factory build its presenter.
 * Creation goes through the base class's path for modules without config, and loadConfig does
 * nothing because the module has no remote configuration.
 */
package com.lanbelor.gwt.module.login.modules.login.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.login.modules.login.client.module.clientfactory.ClientFactoryLogin;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public class LoginModule extends ModuleBase<LoginPresenter>
{ 
    /**
     * The id is taken from the shared module resource list, so it matches the name used elsewhere
     * for this module.
     */
    public static final String ID = ModuleResource.MODULE_LOGIN.getName();
    
    
    /**
     * Generated through GWT deferred binding, so the implementation class is chosen by the
     * module's binding rules.
     */
    protected ClientFactoryLogin clientFactoryLogin = GWT.create(ClientFactoryLogin.class);
    
    
    public LoginModule()
    {
        toolTip         = "Login";
        description     = "The login";
        displayName     = "Login";
    }    

    
    @Override
    public String getId()
    {
        return ID;
    }


    @Override
    public String getAuthorizationRule()
    {
        // Unrestricted, because the login screen has to be reachable before anyone is logged in.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    } 

    
    @Override
    protected LoginPresenter createPresenter() throws Exception
    {
        // The factory caches the presenter, so repeated calls return the first one built.
        return clientFactoryLogin.getLoginPresenter(this, getModuleClientConfig());
    }
 
    
    @Override
    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        // Uses the variant that does not wait for config, which fits the empty loadConfig below.
        createAsyncPresenterNonConfig(callback);
    }
    
    
	@Override
	protected void loadConfig(CallbackLoadConfig callbackConfig)
	{
	    /**
	     * This module dont have remote config
	     */
	}    
    
    
    @Override
    public String getLicense()
    {
        // Returns a fixed license constant from the mock license class, not one loaded at runtime.
        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

}
