/*
 * Builds the referrals view and presenter from a module context. getPresenter declares Exception
 * because presenter construction can throw; the implementation passes the view from getView into
 * the presenter it builds.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.GPDataView;

public interface ClientFactoryGPData
{
    GPDataView getView(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext);
    GPDataPresenter getPresenter(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;
}
