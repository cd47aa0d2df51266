/*
 * Declares how the medication list module obtains its view and presenter, both bound to one module
 * context. Presenter construction may throw.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchMedicationList {

	DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext);

	/**
	 * Implementations are expected to supply the view themselves when building the presenter.
	 */
	DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
