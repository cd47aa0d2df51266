package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Presenter of the GPData administrative items module.
 */
public interface GPDataPresenter
extends Presenter<GPDataPresenter, GPDataView>
{
    
}
