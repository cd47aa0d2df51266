/*
 * Binds the presenter to GPDataView through Presenter's generic parameters and adds no methods of
 * its own.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>
{
}
