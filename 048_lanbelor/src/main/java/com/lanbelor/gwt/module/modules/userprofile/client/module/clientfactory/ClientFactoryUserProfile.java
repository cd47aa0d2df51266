/*
 * Declares the factory contract that supplies the user profile view and presenter, each built for
 * a given module and its client configuration.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.userprofile.client.module.UserProfileModule;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenter;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileView;

public interface ClientFactoryUserProfile
{
   public abstract UserProfileView getUserProfileView(SpiritGwtApplicationModuleConfig moduleClientConfig, UserProfileModule module);
   /**
    * Declared to throw so that an exception from presenter construction reaches createPresenter,
    * which also declares Exception.
    */
   public abstract UserProfilePresenter getUserProfilePresenter(UserProfileModule comfyModule, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
