/*
 * Factory contract for building the login view and the presenter that drives it, each from the
 * module's client config.
 */
package com.lanbelor.gwt.module.login.modules.login.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.login.modules.login.client.module.LoginModule;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.presenter.LoginPresenter;
import com.lanbelor.gwt.module.login.modules.login.client.module.mvp.view.LoginView;

public interface ClientFactoryLogin 
{   
    public LoginView                     getLoginView(SpiritGwtApplicationModuleConfig moduleClientConfig);
    
    /**
     * May throw, because building the presenter can fail.
     */
    public LoginPresenter                getLoginPresenter(LoginModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
    
}
