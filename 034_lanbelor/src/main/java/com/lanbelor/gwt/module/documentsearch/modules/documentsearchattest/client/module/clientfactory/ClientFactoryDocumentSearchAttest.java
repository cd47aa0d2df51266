package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.clientfactory;

import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;

/**
 * The Master ClientFactory used to provide access to the Presenter, View, etc from the rest of the Module
 */
public interface ClientFactoryDocumentSearchAttest
{
    /**
     * Returns the view Interface
     * 
     * @param moduleClientConfig The client configuration of the registered module
     * 
     * @return DocumentSearchView
     */
    public DocumentSearchBaseView getDocumentSearchAttestView( SpiritGwtApplicationModuleConfig moduleClientConfig );

    /**
     * Returns the Presenter Interface allowing communication between View/Presenter
     * 
     * @param module The module this presenter instance belongs to
     * @param moduleClientConfig The client configuration of the registered module
     * 
     * @return DocumentSearchPresenter
     */
    public DocumentSearchBasePresenter getDocumentSearchAttestPresenter( DocumentSearchModuleBase module,
            SpiritGwtApplicationModuleConfig moduleClientConfig ) throws Exception;
}
