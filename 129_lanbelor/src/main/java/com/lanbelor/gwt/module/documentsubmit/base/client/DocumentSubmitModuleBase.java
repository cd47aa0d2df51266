/*
 * Base for document-submit modules that builds their presenter on demand from inter-module events.
 * The constructor registers one handler for the create-and-submit event and one for the
 * ask-for-creation event. Each handler logs the module id and passes the event to
 * ensureCreatedPresenter, so either event can bring the presenter into being. The config accessor
 * narrows the inherited module config to the document-submit type.
 */
package com.lanbelor.gwt.module.documentsubmit.base.client;

import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitModuleConfig;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;

public abstract class DocumentSubmitModuleBase extends ModuleBase<DocumentSubmitBasePresenter> {

    public DocumentSubmitModuleBase() {
        // Registering in the constructor means the handlers exist before any presenter has been
        // created.
        registerPresenterEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE, new DocumentBppcCreateAndSubmitEventHandler() {

            @Override
            public void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event) {
                clientFactory.getLogger().debug(getId() + "-onDocumentBppcCreateAndSubmit");

                ensureCreatedPresenter(event);
            }

        });

        registerPresenterEventHandler(AskForEvdsCreationEvent.TYPE, new AskForEvdsCreationEventHandler() {
            @Override
            public void onAskForEvdsCreation(AskForEvdsCreationEvent event) {
                clientFactory.getLogger().debug(getId() + "-onAskForEvdsCreation");

                ensureCreatedPresenter(event);
            }
        });
    }

    /**
     * The cast throws ClassCastException if the inherited config is not a
     * DocumentSubmitModuleConfig.
     */
    @Override
    public DocumentSubmitModuleConfig getModuleClientConfig() {
        return (DocumentSubmitModuleConfig) super.getModuleClientConfig();
    }

}
