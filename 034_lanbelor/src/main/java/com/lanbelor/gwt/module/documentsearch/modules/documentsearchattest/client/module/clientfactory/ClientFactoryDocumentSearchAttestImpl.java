package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.presenter.DocumentSearchAttestPresenterImpl;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.mvp.view.DocumentSearchAttestViewImpl;

/**
 * Master ClientFactory Implementation Class for the module
 */
public class ClientFactoryDocumentSearchAttestImpl implements ClientFactoryDocumentSearchAttest
{
    /**
     * One ClientFactory is shared by all instances; its event bus is handed to the presenter.
     */
    protected static ClientFactory clientFactory = GWT.create( ClientFactory.class );
    /**
     * Static caches: whichever call comes first fixes the view and presenter for the whole
     * application.
     */
    protected static DocumentSearchBaseView documentSearchAttestView = null;
    protected static DocumentSearchBasePresenter documentSearchAttestPresenter = null;

    /**
     * Creates and lazily loads an instance of the View for this module
     * 
     * @param moduleClientConfig The client configuration of the registered module
     * 
     * @return DocuemntSearchView
     */
    @Override
    public DocumentSearchBaseView getDocumentSearchAttestView( SpiritGwtApplicationModuleConfig moduleClientConfig )
    {
        // moduleClientConfig plays no part in building the view.
        if ( documentSearchAttestView == null )
            documentSearchAttestView = new DocumentSearchAttestViewImpl();

        return documentSearchAttestView;
    }

    /** 
     * Creates and lazily loads an instance of the PresenterImpl for this module
     * 
     * @param module The module this presenter instance belongs to
     * @param moduleClientConfig The client configuration of the registered module
     * 
     * @return DocumentSearchPresenter
     */
    @Override
    public DocumentSearchBasePresenter getDocumentSearchAttestPresenter( DocumentSearchModuleBase module,
            SpiritGwtApplicationModuleConfig moduleClientConfig ) throws Exception
    {
        // After the first success, the module and config arguments are ignored and the cached
        // presenter is returned.
        if ( documentSearchAttestPresenter == null )
        {
            // The view is created or reused before the presenter, which needs it in its
            // constructor. If that constructor throws, the field stays null and the next call
            // tries again.
            documentSearchAttestPresenter = new DocumentSearchAttestPresenterImpl( clientFactory.getEventBus(), module,
                    moduleClientConfig, getDocumentSearchAttestView( moduleClientConfig ) );
        }
        return documentSearchAttestPresenter;
    }

}
