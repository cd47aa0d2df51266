/*
 * Builds the document-template submit view and presenter once and caches them statically, so every
 * factory instance returns the same pair. The presenter is created around the view from getView,
 * and it is of the type DLinkDocumentUpload casts to.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.clientfactory;

import com.google.gwt.core.client.GWT;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.presenter.DocumentTemplateSubmitPresenterImpl;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.DocumentTemplateSubmitViewImpl;

public class ClientFactoryDocumentTemplateSubmitImpl implements ClientFactoryDocumentTemplateSubmit
{
    protected static ClientFactory              clientFactory = (ClientFactory) GWT.create(ClientFactory.class);
    /**
     * These statics belong to this class alone, so its cache is separate from the plain
     * document-submit factory's cache.
     */
    protected static DocumentSubmitBaseView     view;
    protected static DocumentSubmitBasePresenter presenter;

    @Override
    public DocumentSubmitBaseView getView(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        if (view == null)
        {
            view = new DocumentTemplateSubmitViewImpl(moduleContext);
        }
        return view;
    }

    @Override
    public DocumentSubmitBasePresenter getPresenter(
            ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext)
            throws Exception
    {
        // The first call's context decides the presenter; a later call with another context
        // returns the same object.
        if (presenter == null)
        {
            presenter = new DocumentTemplateSubmitPresenterImpl(moduleContext, getView(moduleContext));
        }
        return presenter;
    }
}
