/*
 * Pairs the start page presenter type with StartPageView through the generic presenter contract.
 */
package com.lanbelor.gwt.module.modules.startpage.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.startpage.client.module.mvp.view.StartPageView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface StartPagePresenter extends Presenter<StartPagePresenter, StartPageView> {

	
}
