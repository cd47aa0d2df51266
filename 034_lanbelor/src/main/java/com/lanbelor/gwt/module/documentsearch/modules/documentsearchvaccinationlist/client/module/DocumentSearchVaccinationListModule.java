/*
 * Defines the vaccination list search module: its constructor sets the display texts and registers
 * the SEARCH_VACCINATION_LIST remote action step, and the module identifies itself by a module
 * resource name. Presenter creation is handed to a client factory obtained through GWT.create, and
 * asynchronous creation goes through the base class's createAsyncPresenter.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.module.clientfactory.ClientFactoryDocumentSearchVaccinationList;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchvaccinationlist.client.resources.DocumentSearchVaccinationListResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSearchVaccinationListModule extends DocumentSearchModuleBase	{

	/**
	 * ID is the name held by the MODULE_DOCUMENT_SEARCH_VACCINATIONLIST module resource; getId
	 * returns this value.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_VACCINATIONLIST.getName();

	/**
	 * Each module instance gets its own factory object from GWT.create; whether presenters are
	 * reused depends on that factory.
	 */
	protected ClientFactoryDocumentSearchVaccinationList clientFactoryModule = (ClientFactoryDocumentSearchVaccinationList) GWT.create(ClientFactoryDocumentSearchVaccinationList.class);

	public DocumentSearchVaccinationListModule()	{

		super();

		toolTip = "Tooltip of Document Search";
		description = "Description of Document Search";
		displayName = "Document Search";

		// Done in the constructor, so every instance declares this remote action step before any
		// presenter exists.
		registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_VACCINATION_LIST);

	}

	@Override
	public String getId()	{

		return ID;

	}

	public String getAuthorizationRule()	{

		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();

	}

	/**
	 * No raster icon is given; the module's icon comes from getIconSvg.
	 */
	public ImageResource getIcon()	{

		return null;

	}

	public SVGResource getIconSvg()	{

		return DocumentSearchVaccinationListResources.ACCESS.moduleIcon();

	}

	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception	{

		// Passes the base class's module context to the factory; any exception from the factory
		// propagates to the caller.
		return clientFactoryModule.getPresenter(getModuleContext());

	}

	public void createAsync(CallbackCreateAsync<Presenter<?,?>> callback)	{

		createAsyncPresenter(callback);

	}

	/**
	 * Grants access for any user and authorization, in line with the unrestricted rule returned by
	 * getAuthorizationRule.
	 */
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user)	{

		return true;

	}

}
