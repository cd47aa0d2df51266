/*
 * Ties the GPData presenter to its view type without adding any methods.
 */
package com.lanbelor.gwt.module.gpdata.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>
{
}
