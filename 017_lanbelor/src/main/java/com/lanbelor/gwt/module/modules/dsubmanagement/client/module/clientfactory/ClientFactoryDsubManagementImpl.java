/*
 * Builds the DsubManagement resources, view and presenter lazily and keeps each one in a static
 * field, so every instance of this factory shares one copy of each. getPresenter builds the view
 * first through getView and passes it to the presenter constructor, which ties the presenter to
 * that same shared view.
 */
package com.lanbelor.gwt.module.modules.dsubmanagement.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenter;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.presenter.DsubManagementPresenterImpl;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.DsubManagementView;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.DsubManagementViewImpl;
import com.lanbelor.gwt.module.modules.dsubmanagement.client.module.mvp.view.resources.ResourcesDsubManagementView;

public class ClientFactoryDsubManagementImpl implements ClientFactoryDsubManagement
{

   protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
   /**
    * Static, so the view is built with the moduleContext of the first call to getView or
    * getPresenter; contexts passed on later calls are ignored.
    */
   protected static DsubManagementView view;

   protected static DsubManagementPresenter presenter;
   protected static ResourcesDsubManagementView resources;

   @Override
   public ResourcesDsubManagementView getResources()
   {
      if (resources == null)
      {
         resources = GWT.create(ResourcesDsubManagementView.class);
      }
      return resources;
   }

   @Override
   public DsubManagementView getView(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
   {
      if (view == null)
      {
         view = new DsubManagementViewImpl(moduleContext);
      }
      return view;
   }

   @Override
   public DsubManagementPresenter getPresenter(ModuleContext<DsubManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception
   {
      // The field is assigned only after the constructor returns, so a constructor that throws
      // leaves it null and the next call tries again.
      if (presenter == null)
      {
         presenter = new DsubManagementPresenterImpl(moduleContext, getView(moduleContext));
      }
      return presenter;
   }

}
