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
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.clientfactory.ClientFactoryDocumentTemplateSubmit;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.resources.DocumentSubmitResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Registers the document-template submit screen as a module, the one DLinkDocumentUpload looks up
 * by MODULE_DOCUMENT_TEMPLATE_SUBMIT. It carries fixed display texts and an SVG icon. Its
 * authorization rule is unrestricted, and every user is allowed access. Its presenter is built by
 * the ClientFactoryDocumentTemplateSubmit implementation from GWT deferred binding, given this
 * module's context, and asynchronous creation is delegated to the base class.
 */
public class DocumentTemplateSubmitModule extends DocumentSubmitModuleBase
{
    /**
     * Identifier from ModuleResource; the deep-link handler uses the same resource name to fetch
     * this module.
     */
    public static final String   ID     = ModuleResource.MODULE_DOCUMENT_TEMPLATE_SUBMIT.getName();
    /**
     * Initialized before the constructor body runs, so bind() and createPresenter can rely on it.
     */
    protected ClientFactoryDocumentTemplateSubmit clientFactoryModule = (ClientFactoryDocumentTemplateSubmit) GWT.create(
            ClientFactoryDocumentTemplateSubmit.class);

    public DocumentTemplateSubmitModule()
    {
        toolTip = "Tooltip of Document Template Submit";
        description = "Description of Document TemplateSubmit";
        displayName = "Document Template Submit";

        // Runs from the constructor; a subclass override would execute before the subclass's
        // fields are set.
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

    public String getAuthorizationRule()
    {
        // Yields the enum constant's name as the rule string.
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

    @Override
    protected DocumentSubmitBasePresenter createPresenter() throws Exception
    {
        // Factory exceptions propagate unchanged; ClientFactoryDocumentTemplateSubmitImpl returns
        // one statically cached presenter for all calls.
        return clientFactoryModule.getPresenter(getModuleContext());
    }

    public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
    {
        createAsyncPresenter(callback);

    }

    /**
     * Ignores both arguments and always allows access.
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
