/*
 * Supplies the referrals module list: each call returns a new single-element list holding a
 * freshly constructed GPDataReferralsModule, so modules are never shared between calls.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.GPDataReferralsModule;
import com.lanbelor.gwt.mvp.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;

public class ModuleFactoryGPDataReferralsImpl implements ModuleFactoryGPDataReferrals
{
    @Override
    public Collection<Module<? extends Presenter<?, ?>>> getModules()
    {
        // Capacity 1 matches the single module added below.
        ArrayList<Module<? extends Presenter<?, ?>>> modules = new ArrayList<Module<? extends Presenter<?, ?>>>(1);

        modules.add(new GPDataReferralsModule());

        return modules;
    }
}
