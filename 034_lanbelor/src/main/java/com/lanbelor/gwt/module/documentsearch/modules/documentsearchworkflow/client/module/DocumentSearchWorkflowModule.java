package com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module;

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
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchworkflow.client.module.clientfactory.ClientFactoryDocumentSearchWorkflow;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * A module example named DocumentSearchWorkflow.
 *
 */
public class DocumentSearchWorkflowModule extends DocumentSearchModuleBase
{

	/**
	 * The ID of this module, taken from {@link ModuleResource#getName()}.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_WORKFLOW.getName();

	/**
	 * ClientFactory for DocumentSearchWorkflow.
	 */
	protected ClientFactoryDocumentSearchWorkflow clientFactoryDocumentSearchWorkflow =
		GWT.create(ClientFactoryDocumentSearchWorkflow.class);

	/**
	 * Create module.
	 */
	public DocumentSearchWorkflowModule()
	{
		// These are fixed English texts set once at construction. They are not localised here.
		toolTip = "Tooltip of DocumentSearchWorkflow";
		description = "Description of DocumentSearchWorkflow";
		displayName = "Document Search Workflow";
	}

	/**
	 * Return the ID of the module: {@value #ID}.
	 */
	@Override
	public String getId()
	{
		// Every instance returns the same ID, so modules of this type cannot be told apart by ID.
		return ID;
	}

	/**
	 * Get the authorization rule.
	 * 
	 * @return access is always allowed
	 */
	public String getAuthorizationRule()
	{
		// Access is unrestricted and does not depend on the user.
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	/**
	 * Get the module icon.
	 * 
	 * @return null, no icon is set
	 */
	public ImageResource getIcon()
	{
		// Callers must cope with a null icon.
		return null;
	}

	/**
	 * Create a presenter for this module.
	 *
	 * @return a presenter
	 */
	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception
	{
		// Any Exception from the client factory propagates to the caller of createPresenter.
		return clientFactoryDocumentSearchWorkflow.getDocumentSearchWorkflowPresenter(this, getModuleClientConfig());
	}

	/**
	 * Starts the async module creation process.
	 * 
	 * @param callback for asynchron callbacks.
	 */
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback)
	{
		// Takes the non-config creation path, which matches the empty loadConfig below.
		createAsyncPresenterNonConfig(callback);
	}

	/**
	 * Does nothing; this module needs no config.
	 */
	protected void loadConfig(final CallbackLoadConfig callbackConfig)
	{
	}

	/**
	 * Returns the license for the module.
	 * 
	 * @return {@link LicenseAccessImplMock#LICENSE_FOR_EVERYTHING}
	 */
	public String getLicense()
	{
		// Returns the same license constant for every installation.
		return LicenseAccessImplMock.LICENSE_FOR_EVERYTHING;
	}

	/**
	 * Check if the user is allowed to access to module!
	 * 
	 * @param userAuthorization
	 *            The authorization instance from the server!
	 * @param user
	 *            The current user client data!
	 * @return always true
	 */
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user)
	{
		// Both arguments are ignored, so every user gets access.
		return true;
	}

}
