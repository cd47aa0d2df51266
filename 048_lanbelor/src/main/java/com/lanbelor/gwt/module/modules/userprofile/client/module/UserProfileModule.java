/*
 * Registers the user profile as a pluggable module with a fixed id, fixed display texts, an icon,
 * an unrestricted authorization rule and an all-covering license. Its presenter is built through a
 * client factory created with GWT.create. Asynchronous creation goes to the base class's
 * non-config path, and loadConfig loads nothing.
 */
package com.lanbelor.gwt.module.modules.userprofile.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.userprofile.UserProfileModuleConfig;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.modules.userprofile.client.module.clientfactory.ClientFactoryUserProfile;
import com.lanbelor.gwt.module.modules.userprofile.client.module.mvp.presenter.UserProfilePresenter;
import com.lanbelor.gwt.module.modules.userprofile.client.resources.ResourcesUserProfile;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class UserProfileModule extends ModuleBase<UserProfilePresenter>
{
   /**
    * Derived from the MODULE_USER_PROFILE entry, so the id always equals that entry's name.
    */
   public static final String ID=ModuleResource.MODULE_USER_PROFILE.getName(); // Id of module.

   /**
    * ClientFactory for UserProfileModule, holds Presenter and View for UserProfileModule.
    */
   protected ClientFactoryUserProfile clientFactoryUserProfile=GWT.create(ClientFactoryUserProfile.class);


   /**
    * C'tor.
    */
   public UserProfileModule()
   {
      // The three fields are inherited from ModuleBase, and they get fixed English texts that are
      // not localized.
      super();
      this.toolTip="Tooltip of UserProfile";
      this.description="Description of UserProfile";
      this.displayName="UserProfile";
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.module.Module#getId()
    */
   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public SVGResource getIconSvg()
   {
      return ResourcesUserProfile.INSTANCE.images().moduleIcon();
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.module.Module#getAuthorizationRule()
    */
   @Override
   public String getAuthorizationRule()
   {
      return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
   }

   /* (non-Javadoc)
    * @see com.lanbelor.gwt.module.ModuleBase#createPresenter()
    */
   @Override
   protected UserProfilePresenter createPresenter() throws Exception
   {
      // Passes this module and its typed client config. When the factory is
      // ClientFactoryUserProfileImpl, every call after the first returns the presenter built on
      // the first call.
      return this.clientFactoryUserProfile.getUserProfilePresenter(this,this.getModuleClientConfig());
   }

   @Override
   public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
   {
      // Delegates to the base class, so this module takes the creation path that skips
      // configuration loading, which fits the empty loadConfig below.
      this.createAsyncPresenterNonConfig(callback);
   }

   @Override
   protected void loadConfig(CallbackLoadConfig callbackConfig)
   {
      // Nothing to load.
   }

   @Override
   public String getLicense()
   {
      return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
   }

   /**
    * Get ClientConfig for this Module. Convenience. Internally: Cast ModuleClientConfig to return-specific Type.
    * @return UserProfileModuleConfig for this Module.
    */
   @Override
   public UserProfileModuleConfig getModuleClientConfig()
   {
      // The cast throws ClassCastException if the base class holds a config of another type, and a
      // null config passes through as null.
      return (UserProfileModuleConfig)super.getModuleClientConfig();

   }
}
