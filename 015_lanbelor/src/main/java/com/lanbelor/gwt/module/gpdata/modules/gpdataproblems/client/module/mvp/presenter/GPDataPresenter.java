/*
 * Presenter contract for the GP data screen; it ties the presenter to GPDataView and adds no
 * members of its own.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>
{
}
