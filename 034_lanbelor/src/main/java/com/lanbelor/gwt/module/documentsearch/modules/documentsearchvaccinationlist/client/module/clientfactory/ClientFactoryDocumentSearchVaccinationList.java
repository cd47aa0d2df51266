/*
 * Declares how the vaccination list module obtains its view and presenter: both are typed to the
 * document-search base types and take the module context, and getPresenter may throw a checked
 * exception.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public interface ClientFactoryDocumentSearchVaccinationList	{

	DocumentSearchBaseView getView(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext);

	DocumentSearchBasePresenter getPresenter(ModuleContext<DocumentSearchBasePresenter,SpiritGwtApplicationModuleConfig> moduleContext) throws Exception;

}
