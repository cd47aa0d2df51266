/*
 * Builds the user profile view and presenter lazily and keeps each in a static field, so every
 * instance of this factory hands out the same pair. The presenter gets the application event bus
 * from a shared ClientFactory and gets its view from getUserProfileView. That order guarantees the
 * view exists before the presenter that binds to it.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.userprofile.client.module.UserProfileModule;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenter;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenterImpl;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileView;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.view.UserProfileViewImpl;

public class ClientFactoryUserProfileImpl implements ClientFactoryUserProfile
{
   /**
    * One ApplicationClientFactory for GWT application.
    */
   protected static ClientFactory clientFactory=GWT.create(ClientFactory.class);

   /**
    * View UserProfileView of UserProfileModule.
    */
   protected static UserProfileView viewUserProfile=null;

   /**
    * Presenter UserProfilePresenter of UserProfileModule.
    */
   protected static UserProfilePresenter presenterUserProfile=null;


   /**
    * C'tor
    */
   public ClientFactoryUserProfileImpl()
   {
      super();
   }

   @Override
   public UserProfileView getUserProfileView(SpiritGwtApplicationModuleConfig moduleClientConfig, UserProfileModule module)
   {
      // The first call's module decides the view. Later calls return the cached view and ignore
      // their arguments, and moduleClientConfig is never used here.
      if (viewUserProfile==null)
      {
         viewUserProfile=new UserProfileViewImpl(module);
      }

      return viewUserProfile;
   }

   @Override
   public UserProfilePresenter getUserProfilePresenter(UserProfileModule comfyModule, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception
   {
      if (presenterUserProfile==null)
      {
         // If the presenter constructor throws, the field stays null and the next call tries
         // again. The view created along the way stays cached.
         presenterUserProfile=new UserProfilePresenterImpl(this.clientFactory.getEventBus(),comfyModule,moduleClientConfig,this.getUserProfileView(moduleClientConfig,comfyModule));
      }

      return presenterUserProfile;
   }
}
