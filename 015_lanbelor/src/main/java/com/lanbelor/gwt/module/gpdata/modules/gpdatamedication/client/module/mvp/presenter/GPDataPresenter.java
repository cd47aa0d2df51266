package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * 
 * The SPIRIT presenter interface of the GPData widget.
 * 
 */

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView> {

}
