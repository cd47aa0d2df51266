package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/*
 * The presenter is the class in MVP that interacts with the module's view (= GUI) and
 * provides methods, which can be called from outside the module, e.g from other modules
 * or the application container.
 * 
 * The name of the Presenter is free and can be individually chosen by the developer.
 */
public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>
{
  
}
