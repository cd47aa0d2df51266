package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * MVP presenter for the GPData observations module
 * 
 * 
 */
public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>  {
	
	//Nothing to append
}
