package com.lanbelor.gwt.module.modules.consentmanagement.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenter;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.presenter.ConsentManagementPresenterImpl;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.ConsentManagementView;
import com.lanbelor.gwt.module.modules.consentmanagement.client.module.mvp.view.ConsentManagementViewImpl;

/**
 * This singleton holds the presenter and view instances and returns them for all queries. This ensures
 * that the view and presenter are always connected when shown on the page. This is a manual mechanism how the ClientFactory
 * is extended.
 * 
 */
public class ClientFactoryConsentManagementImpl implements ClientFactoryConsentManagement {

    /**
     * Static fields are shared across every instance of this factory. The first view and presenter
     * created are reused for all later calls, whatever context those calls pass.
     */
    protected static ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
    protected static ConsentManagementView view;
    protected static ConsentManagementPresenter presenter;

    // ///////////////////////////////////////////////////////
    // Implementation of the ClientFactoryConsentManagement interface //
    // ///////////////////////////////////////////////////////

    @Override
    public ConsentManagementView getConsentManagementView(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // Lazily created once. The moduleContext of later calls is ignored.
        if(view == null) {
            view = new ConsentManagementViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public ConsentManagementPresenter getConsentManagementPresenter(ModuleContext<ConsentManagementPresenter, SpiritGwtApplicationModuleConfig> moduleContext) throws Exception{
        if(presenter == null)
        {
              // The view is obtained through the getter rather than constructed here, so the
              // presenter is bound to the same view instance other callers receive.
              presenter = new ConsentManagementPresenterImpl(moduleContext, getConsentManagementView(moduleContext));
        }
        return presenter;
    }

}
