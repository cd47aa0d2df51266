/*
 * Defines the folder module that groups the document search modules in the menu. It marks itself
 * as a folder that needs no client configuration activation and is shown to every user. Its
 * presenter comes from a deferred-bound client factory.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.clientfactory.ClientFactoryDocumentSearchMenuParent;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.module.mvp.presenter.DocumentSearchMenuParentPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.resources.DocumentSearchMenuParentResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Parent (folder) module of the Document Search modules.
 * 
 */
public class DocumentSearchMenuParentModule extends ModuleBase<DocumentSearchMenuParentPresenter> {

	/**
	 * The ID is the simple class name, unlike the medication list module, whose ID comes from the
	 * module resource enum.
	 */
	public static final String ID = DocumentSearchMenuParentModule.class.getSimpleName();

	/**
	 * Deferred binding picks the factory implementation when the module is constructed.
	 */
	protected ClientFactoryDocumentSearchMenuParent clientFactoryModule = GWT
			.create(ClientFactoryDocumentSearchMenuParent.class);

	// ************************************
	// constructor
	// ************************************

	/**
	 * Constructor
	 */
	public DocumentSearchMenuParentModule() {
		super();

		toolTip = "Tooltip of Document Search";

		description = "Description of Document Search";
		displayName = "Document Search";
		// Marks this module as a folder, the property that hasUserAccess relies on.
		isFolder = true;
		// The module is available without being activated in the client configuration.
		requiresClientConfigActivation = false;
	}

	// ************************************
	// public methods
	// ************************************

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	@Override
	public ImageResource getIcon() {
		// No raster icon is supplied; the SVG icon from getIconSvg is used instead.
		return null;
	}

	@Override
	public SVGResource getIconSvg() {
		return DocumentSearchMenuParentResources.ACCESS.moduleIcon();
	}

	@Override
	protected DocumentSearchMenuParentPresenter createPresenter() throws Exception {
		// The presenter is obtained from the factory with this module's context.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Hands creation to the base class's asynchronous presenter creation, which reports
		// through the callback.
		createAsyncPresenter(callback);
	}

	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization,
			SpiritUserClientDto user) {
		// always show DocumentSearch-Folder (see isFolder property of this module)
		return true;
	}

}
