/*
 * Creates the form filler's view and presenter at most once and returns the same objects on every
 * later call. Both live in static fields, so all factory instances share them. The presenter
 * getter builds or reuses the view first, then passes it to the presenter constructor together
 * with the event bus of the generic ClientFactory.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.DocumentFormFillerModule;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.presenter.DocumentFormFillerPresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.module.mvp.view.DocumentFormFillerViewImpl;

/**
 * Default implementation for Client Factory
 */
public class ClientFactoryDocumentFormFillerImpl implements ClientFactoryDocumentFormFiller {

   /** Factory for generic view and generic presenter */
   protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
   
   /** View for DocumentFormFiller. */
   protected static DocumentFormFillerView documentFormFillerView;
   /**
    * Cached presenter, shared by every instance of this factory.
    */
   protected static DocumentFormFillerPresenter documentFormFillerPresenter;

   /** {@inheritDoc} */
   @Override
   public DocumentFormFillerView getDocumentFormFillerView(SpiritGwtApplicationModuleConfig moduleClientConfig) {
      // moduleClientConfig is not used; the view is built without arguments.
      if (documentFormFillerView == null) {
         documentFormFillerView = new DocumentFormFillerViewImpl();
      }
      return documentFormFillerView;
   }

   /** {@inheritDoc} */
   @Override
   public DocumentFormFillerPresenter getDocumentFormFillerPresenter(DocumentFormFillerModule module, SpiritGwtApplicationModuleConfig moduleClientConfig) throws Exception {
      // Once set, later calls return it regardless of the module and config they pass, so the
      // first caller's values are the ones kept.
      if (documentFormFillerPresenter == null) {
         documentFormFillerPresenter = new DocumentFormFillerPresenterImpl(clientFactory.getEventBus(), module, moduleClientConfig, getDocumentFormFillerView(moduleClientConfig));
      }
      return documentFormFillerPresenter;
   }

}
