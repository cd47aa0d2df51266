package com.lanbelor.gwt.module.modules.userprofile.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.modules.userprofile.client.module.UserProfileModule;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryUserProfileImpl implements ModuleFactoryUserProfile
{
   /**
    * Create and set all Modules for UserProfile.
    * @return Collection<Module<?>> Collection of all Modules.
    */
   @Override
   public Collection<Module<?>> getModules()
   {
      // Each call builds a new list and a new module, but all of those modules reach the same
      // static presenter.
      ArrayList<Module<?>> arrayList=new ArrayList<Module<?>>();

      arrayList.add(new UserProfileModule());

      return arrayList;
   }
}
