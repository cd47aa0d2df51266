package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Presenter of GPData main view.
 *
 */
public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView> {
	
}
