/*
 * Contract for obtaining the document detail view and its presenter; the presenter getter takes
 * the module and client config it is wired with and may throw while building it.
 */
package com.lanbelor.gwt.module.documentdetail.client.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentdetail.client.DocumentDetailModule;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenter;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;

public interface ClientFactoryDocumentDetail {

  public DocumentDetailView getDocumentDetailView(SpiritGwtApplicationModuleConfig moduleClientConfig);

  public DocumentDetailPresenter getDocumentDetailPresenter(DocumentDetailModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;
}
