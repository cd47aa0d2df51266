/*
 * Presenter type for the referrals screen, tying the generic presenter base to GPDataView.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.GPDataView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataPresenter extends Presenter<GPDataPresenter, GPDataView>
{
}
