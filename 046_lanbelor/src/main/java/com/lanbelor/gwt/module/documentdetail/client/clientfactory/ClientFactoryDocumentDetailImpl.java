/*
 * Builds the document detail view and presenter lazily and caches each in a static field, so every
 * factory instance hands out the same pair. The presenter is built with the event bus of the
 * global client factory and with the view from getDocumentDetailView, which binds the two to each
 * other.
 */
package com.lanbelor.gwt.module.documentdetail.client.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentdetail.client.DocumentDetailModule;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenter;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenterImpl;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailViewImpl;

public class ClientFactoryDocumentDetailImpl implements ClientFactoryDocumentDetail {

  protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);

  /**
   * These caches are static, so the module and config passed on the first call are the ones kept,
   * and arguments of later calls do not change the cached objects.
   */
  protected static DocumentDetailView MODULENAMEFUNCTION13579View;
  protected static DocumentDetailPresenter MODULENAMEFUNCTION13579Presenter;

  @Override
  public DocumentDetailView getDocumentDetailView(SpiritGwtApplicationModuleConfig moduleClientConfig) {
    if (MODULENAMEFUNCTION13579View == null) {
      MODULENAMEFUNCTION13579View = new DocumentDetailViewImpl();
    }
    return MODULENAMEFUNCTION13579View;
  }

  @Override
  public DocumentDetailPresenter getDocumentDetailPresenter(DocumentDetailModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
    if (MODULENAMEFUNCTION13579Presenter == null) {
      MODULENAMEFUNCTION13579Presenter = new DocumentDetailPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getDocumentDetailView(moduleClientConfig));
    }
    return MODULENAMEFUNCTION13579Presenter;
  }

}
