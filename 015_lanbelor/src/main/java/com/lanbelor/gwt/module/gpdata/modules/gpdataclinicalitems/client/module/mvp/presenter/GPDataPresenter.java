/*
 * Types the Clinical Items presenter against its view and adds nothing beyond the generic
 * Presenter contract.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView> {

}
