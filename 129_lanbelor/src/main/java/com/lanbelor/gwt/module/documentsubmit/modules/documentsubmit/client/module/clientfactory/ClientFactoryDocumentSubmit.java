/*
 * Contract for building the plain document-submit view and presenter from a module context;
 * DocumentSubmitModule gets its implementation through GWT.create.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;

public interface ClientFactoryDocumentSubmit
{
    DocumentSubmitBaseView getView(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext);

    /**
     * Any Exception thrown here reaches DocumentSubmitModule.createPresenter unchanged.
     */
    DocumentSubmitBasePresenter getPresenter(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
            throws Exception;

}
