package com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdata.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * GPDataPresenter is the presenter interface of the GPData module.
 * It extends {@link Presenter} with GPDataPresenter and GPDataView
 *
 * @see Presenter
 *
 * @see GPDataView
 */
public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView> {
}
