package com.lanbelor.gwt.module.moduleframe.presenter;

import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.View;

/**
 * Presenter of a module showing a frame with a given URL.
 */
public interface ModuleFramePresenter extends Presenter<ModuleFramePresenter, View<ModuleFramePresenter>> {
}
