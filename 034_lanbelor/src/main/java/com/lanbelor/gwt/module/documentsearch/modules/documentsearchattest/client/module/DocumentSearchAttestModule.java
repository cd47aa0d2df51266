package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.license.LicenseAccessImplMock;
import com.lanbelor.gwt.module.config.CallbackLoadConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.module.clientfactory.ClientFactoryDocumentSearchAttest;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.resources.DocumentSearchAttestResources;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * This is the primary class for the module. It contains get methods for various properties about the module (name, icon, etc).
 * and is reponsible for instantiating and setting up requisite classes for the Module.
 * 
 * Also contains getter methods required by GWT-App module loader to load the module.
 */
public class DocumentSearchAttestModule extends DocumentSearchModuleBase
{
    /**
     * The ID is taken from the ModuleResource constant, so it stays tied to that enum name.
     */
    public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_ATTEST.getName();

    /**
     * The implementation comes from deferred binding. The shown implementation caches its view and
     * presenter in static fields, so every module instance gets the same ones.
     */
    protected ClientFactoryDocumentSearchAttest clientFactoryDocumentSearchAttest = GWT.create( ClientFactoryDocumentSearchAttest.class );

    /**
     * Set module name, description, and tooltip in the constructor
     */
    public DocumentSearchAttestModule()
    {
        super();

        this.toolTip = "Tooltip of Document Search Attest";
        this.description = "Description of Document Search Attest";
        this.displayName = "Document Search Attest";
    }

    /**
     * Returns the unique ID of the module
     * 
     * @return String The ID of the module
     */
    @Override
    public String getId()
    {
        return ID;
    }

    /**
     * Returns the authorization rule of the module
     * 
     * @return String The authorization rule of the module
     */
    public String getAuthorizationRule()
    {
        // Every user passes this rule; access is narrowed by hasUserAccess below.
        return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
    }

    /** 
     * This module has no image icon, only an SVG icon
     * 
     * @return null
     */
    public ImageResource getIcon()
    {
        return null;
    }

    /**
     * Returns svg icon for this module
     * 
     * @return The SVG icon
     */
    public SVGResource getIconSvg()
    {
        return DocumentSearchAttestResources.ACCESS.moduleIcon();
    }

    /** 
     * Returns an instance of the document search presinter
     * 
     * @return the document search presenter
     */
    @Override
    protected DocumentSearchBasePresenter createPresenter() throws Exception
    {
        // Exceptions from the factory reach the caller of createPresenter unchanged.
        return clientFactoryDocumentSearchAttest.getDocumentSearchAttestPresenter( this, getModuleClientConfig() );
    }

    /**
     * Code splitting support
     * 
     * @param callback Callback to be called with the new module's presenter
     */
    public void createAsync( CallbackCreateAsync<Presenter<?, ?>> callback )
    {
        // Uses the non-config path because loadConfig here loads nothing.
        this.createAsyncPresenterNonConfig( callback );
    }

    /**
     * This module loads no config, so nothing is done here
     * 
     * @param callbackConfig CallbackLoadConfig
     */
    protected void loadConfig( CallbackLoadConfig callbackConfig )
    {

    }

    /**
     * Returns the license of the module
     * 
     * @return License for the module
     */
    public String getLicense()
    {
        return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
    }

    /**
     * Grants access to legal authenticators and to users authorized to attest on behalf of others
     * 
     * @return true if the user has access to this module
     */
    public boolean hasUserAccess( UserAuthorization userAuthorization, SpiritUserClientDto user )
    {
        // Either condition grants access. The legal-authenticator flag is checked first, so the
        // authorization lookup is skipped for such users. A null user throws NullPointerException.
        // The key string must match the configured right exactly.
        return user.isLegalAuthenticatorBooleanValue() || userAuthorization.getAuthorizationForAccess( "attestionOnBehalfOf" );
    }

}
