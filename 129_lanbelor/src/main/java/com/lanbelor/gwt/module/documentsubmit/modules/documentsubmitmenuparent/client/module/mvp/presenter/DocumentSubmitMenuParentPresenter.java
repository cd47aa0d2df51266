/*
 * Fixes the presenter and view types for the menu parent module; it adds no methods of its own.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.presenter;

import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmitmenuparent.client.module.mvp.view.DocumentSubmitMenuParentView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

public interface DocumentSubmitMenuParentPresenter extends Presenter<DocumentSubmitMenuParentPresenter, DocumentSubmitMenuParentView> {
	
}
