/*
 * Presenter for the attest document search. It adds nothing to the base presenter beyond handing
 * it the module context and the view.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.presenter;

import com.google.gwt.event.shared.EventBus;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

public class DocumentSearchAttestPresenterImpl extends DocumentSearchBasePresenterImpl
{
    public DocumentSearchAttestPresenterImpl( EventBus eventBus, DocumentSearchModuleBase module,
            SpiritGwtApplicationModuleConfig moduleClientConfig, DocumentSearchBaseView view ) throws Exception
    {
        // The base class gets the context read from the module at construction time, together with
        // the view it will drive. Exceptions from the base constructor propagate to the client
        // factory.
        super(module.getModuleContext(), view);

    }
}
