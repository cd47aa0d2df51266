/*
 * View type for this module, bound to FitnessDummyPresenter.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.view;

import com.lanbelor.gwt.module.modules.fitnessdummy.client.module.mvp.presenter.FitnessDummyPresenter;
import com.lanbelor.gwt.mvp.view.View;

public interface FitnessDummyView extends View<FitnessDummyPresenter> {

}
