package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter;

import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerView;
import com.lanbelor.gwt.mvp.presenter.Presenter;

/**
 * Interface for DocumentFormFillerPresenter
 */
public interface DocumentFormFillerPresenter extends Presenter<DocumentFormFillerPresenter, DocumentFormFillerView> {

}
