/*
 * Registers the document viewer as an application module with a fixed ID taken from
 * ModuleResource. Access is granted to every user, both through the unrestricted rule and through
 * hasUserAccess. The module has no icon. Its presenter comes from a client factory chosen by GWT
 * deferred binding, and createPresenter passes that factory the module context.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.clientfactory.ClientFactoryDocumentViewer;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

public class DocumentViewerModule extends ModuleBase<DocumentViewerPresenter>
{
	public static final String ID = ModuleResource.MODULE_DOCUMENT_VIEWER.getName();
	
	protected ClientFactoryDocumentViewer clientFactoryModule = GWT.create( ClientFactoryDocumentViewer.class );

	public DocumentViewerModule()
	{
		this.toolTip = "Tooltip of DocumentViewer";
		this.description = "Description of DocumentViewer";
		this.displayName = "Document Viewer";
	}
	
	@Override
	public DocumentSearchBaseModuleConfig getModuleClientConfig()
	{
		// The cast assumes the base configuration is a DocumentSearchBaseModuleConfig; if it is
		// some other type, a ClassCastException is thrown.
		return (DocumentSearchBaseModuleConfig)super.getModuleClientConfig();
	}

	@Override
	public String getId()
	{
		return ID;
	}

	@Override
	public String getAuthorizationRule()
	{
    return( ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name());
	}
	
	@Override
	public ImageResource getIcon()
	{
		return null;
	}

	@Override
	protected DocumentViewerPresenter createPresenter() throws Exception
	{
		return( clientFactoryModule.getPresenter( getModuleContext()));
	}
	
	@Override
	public void createAsync( CallbackCreateAsync<Presenter<?, ?>> callback )
	{
		// Creation is left to the base class's asynchronous presenter path.
		createAsyncPresenter( callback );
	}
	
	@Override
	public boolean hasUserAccess( UserAuthorization userAuthorization, SpiritUserClientDto user )
	{
    // Returns true for any user, whatever the authorization.
    return( true );
	}
	
}
