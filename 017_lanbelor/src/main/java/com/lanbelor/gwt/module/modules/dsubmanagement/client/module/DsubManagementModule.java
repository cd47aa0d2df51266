/*
 * Registers the DsubManagement screen as an application module. It supplies a fixed id, display
 * texts, an icon and an unrestricted authorization rule. It builds its presenter through a client
 * factory obtained by GWT deferred binding, and createAsync passes the caller's callback on to the
 * inherited createAsyncPresenter.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.clientfactory.ClientFactoryDsubManagement;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenter;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.resources.images.ResourceImagesDsubManagementModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DsubManagementModule extends ModuleBase<DsubManagementPresenter>
{
   /**
    * Taken from the ModuleResource entry, so the id stays the same across every instance and is
    * fixed when the class loads.
    */
   public static final String ID = ModuleResource.MODULE_DSUB_MANAGEMENT.getName();

   /**
    * Resolved by GWT deferred binding once per module instance; which implementation it yields
    * depends on the module's binding rules.
    */
   protected ClientFactoryDsubManagement clientFactoryModule = GWT.create(ClientFactoryDsubManagement.class);

   public DsubManagementModule()
   {
      toolTip = "Tooltip of DsubManagement";
      description = "Description of DsubManagement";
      displayName = "DsubManagement";
   }

   @Override
   public String getId()
   {
      return ID;
   }

   @Override
   public String getAuthorizationRule()
   {
      // Uses the enum constant's name(), so the rule string is the constant's own identifier.
      return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
   }

   @Override
   public SVGResource getIconSvg()
   {
      return ResourceImagesDsubManagementModule.ACCESS.moduleIcon();
   }

   /**
    * Hands this module's context to the client factory; any exception from the factory propagates
    * to the caller.
    */
   @Override
   protected DsubManagementPresenter createPresenter() throws Exception
   {
      return clientFactoryModule.getPresenter(getModuleContext());
   }

   @Override
   public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
   {
      createAsyncPresenter(callback);
   }

   @Override
   public SpiritGwtApplicationModuleConfig getModuleClientConfig()
   {
      return super.getModuleClientConfig();
   }

}
