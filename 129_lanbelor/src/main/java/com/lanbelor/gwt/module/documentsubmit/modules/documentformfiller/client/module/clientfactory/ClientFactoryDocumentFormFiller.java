package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.DocumentFormFillerModule;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerView;

/**
 * Responsible to create presenter and view instances. <br/>
 *
 */
public interface ClientFactoryDocumentFormFiller {

   /** Returns a DocumentFormFillerView object. */
   public DocumentFormFillerView getDocumentFormFillerView(SpiritGwtApplicationModuleConfig moduleClientConfig);

   /** Returns a DocumentFormFillerPresenter object. */
   public DocumentFormFillerPresenter getDocumentFormFillerPresenter(DocumentFormFillerModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception;

}
