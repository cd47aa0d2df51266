/*
 * Registers the plain document-submit screen as a module with fixed display texts, an SVG icon and
 * an unrestricted authorization rule, and it grants every user access. Its presenter comes from
 * whatever ClientFactoryDocumentSubmit implementation GWT deferred binding supplies, built from
 * this module's context. Asynchronous creation is handed to the base class.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitModuleConfig;
import com.lanbelor.gwt.module.documentsubmit.base.client.DocumentSubmitModuleBase;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.clientfactory.ClientFactoryDocumentSubmit;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.resources.DocumentSubmitResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSubmitModule extends DocumentSubmitModuleBase
{
    /**
     * Identifier taken from ModuleResource; getId returns this same value for every instance.
     */
    public static final String   ID     = ModuleResource.MODULE_DOCUMENT_SUBMIT.getName();
    /**
     * Field initializers run before the constructor body, so the factory already exists when
     * bind() or createPresenter runs.
     */
    protected ClientFactoryDocumentSubmit clientFactoryModule = (ClientFactoryDocumentSubmit) GWT.create(
            ClientFactoryDocumentSubmit.class);

    public DocumentSubmitModule()
    {
        toolTip = "Tooltip of Document Submit";
        description = "Description of Document Submit";
        displayName = "Document Submit";


        // bind() is called from the constructor, so an override in a subclass would run before
        // that subclass's own fields are initialized.
        bind();
    }

    protected void bind()
    {

    }

    @Override
    public String getId()
    {
        return ID;
    }

    /**
     * The rule is returned as the enum constant's name string.
     */
    public String getAuthorizationRule()
    {
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    public ImageResource getIcon()
    {
        return null;
    }

    public SVGResource getIconSvg()
    {
        return DocumentSubmitResources.ACCESS.moduleIcon();
    }

    /**
     * Any exception from the factory passes straight to the caller; with
     * ClientFactoryDocumentSubmitImpl, repeated calls return the same statically cached presenter.
     */
    @Override
    protected DocumentSubmitBasePresenter createPresenter() throws Exception
    {
        return clientFactoryModule.getPresenter(getModuleContext());
    }

    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);

    }

    /**
     * Both arguments are ignored and access is granted in every case.
     */
    public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user)
    {
        return true;
    }

    @Override
    public DocumentSubmitModuleConfig getModuleClientConfig()
    {
        return super.getModuleClientConfig();
    }

}
