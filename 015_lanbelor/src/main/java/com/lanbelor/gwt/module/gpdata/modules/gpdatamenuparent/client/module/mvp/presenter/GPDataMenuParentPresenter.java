/*
 * Presenter contract for the GP data menu parent; it ties itself to its view type and adds no
 * operations of its own.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.presenter;

import com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.module.mvp.view.GPDataMenuParentView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface GPDataMenuParentPresenter extends Presenter<GPDataMenuParentPresenter, GPDataMenuParentView> {

}
