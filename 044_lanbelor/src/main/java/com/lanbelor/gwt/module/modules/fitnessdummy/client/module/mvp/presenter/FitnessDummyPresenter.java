/*
 * Presenter type for this module, binding the generic Presenter to FitnessDummyView.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter;

import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view.FitnessDummyView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface FitnessDummyPresenter extends Presenter<FitnessDummyPresenter, FitnessDummyView> {
	
}
