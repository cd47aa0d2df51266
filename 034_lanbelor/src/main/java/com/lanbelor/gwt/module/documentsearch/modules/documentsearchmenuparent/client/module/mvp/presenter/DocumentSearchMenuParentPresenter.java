package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter;

import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.view.DocumentSearchMenuParentView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * The presenter handles the interaction between the view and the module.
 * 
 */
public interface DocumentSearchMenuParentPresenter
		extends
		Presenter<DocumentSearchMenuParentPresenter, DocumentSearchMenuParentView> {

}
