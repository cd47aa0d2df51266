/*
 * Builds the login view and presenter once and then returns the cached objects. Both are held in
 * static fields, so every instance of this factory shares the same view and presenter. The
 * presenter gets the shared event bus from the global client factory, the module, the config and
 * the view from getLoginView, so a single view instance backs it.
 */
package com.lanbelor.gwt.module.login.modules.login.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.login.modules.login.client.module.LoginModule;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenterImpl;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.LoginView;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.LoginViewImpl;

public class ClientFactoryLoginImpl implements ClientFactoryLogin
{
    /**
     * A single application-wide factory, used here only for its event bus.
     */
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
    
    protected static LoginView                 loginView;
    

    protected static LoginPresenter            loginPresenter;
    
    
    public LoginView getLoginView(SpiritGwtApplicationModuleConfig moduleClientConfig)
    {
        // The config argument is ignored; the first view built is returned for every later call.
        if(loginView == null)
        {
            loginView = new LoginViewImpl();
        }
        
        return loginView;              
    }


    public LoginPresenter getLoginPresenter(LoginModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception
    {
        // Only the arguments of the first call are used; a later call with another module or
        // config still gets the first presenter.
        if(loginPresenter == null)
        {
            loginPresenter = new LoginPresenterImpl(clientFactory.getEventBus()
                                              , module
                                              , moduleClientConfig
                                              , getLoginView(moduleClientConfig)
                                               );
        }
        
        return loginPresenter;
    }


}
