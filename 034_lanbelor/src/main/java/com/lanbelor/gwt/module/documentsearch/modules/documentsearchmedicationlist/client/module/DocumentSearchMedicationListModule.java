/*
 * Defines the medication list module of the document search. The constructor sets its display
 * texts and registers the one remote action step it supports. The presenter comes from a
 * deferred-bound client factory, which caches one presenter, and creation runs through the base
 * class's asynchronous path.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.module.clientfactory.ClientFactoryDocumentSearchMedicationList;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.resources.DocumentSearchMedicationListResources;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The {@link DocumentSearchMedicationListModule} is the document search module for the medication list.
 * 
 */
public class DocumentSearchMedicationListModule extends
		DocumentSearchModuleBase {

	/**
	 * The module ID comes from the shared module resource enum, so other code can look this module
	 * up by the same name.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH_MEDICATIONLIST.getName();

	/**
	 * GWT.create resolves the factory through deferred binding when the module is constructed,
	 * before any presenter is requested.
	 */
	protected ClientFactoryDocumentSearchMedicationList clientFactoryModule = GWT
			.create(ClientFactoryDocumentSearchMedicationList.class);

	// ************************************
	// constructor
	// ************************************

	/**
	 * Constructor
	 */
	public DocumentSearchMedicationListModule() {
		super();

		toolTip = "Tooltip of Document Search";

		description = "Description of Document Search";
		displayName = "Document Search";
		// Marks SEARCH_MEDICATION as a step this module can handle, so remote actions of that step
		// can be routed to it.
		registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_MEDICATION);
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
		// No raster icon is supplied; getIconSvg provides the icon instead.
		return null;
	}

	@Override
	public SVGResource getIconSvg() {
		return DocumentSearchMedicationListResources.ACCESS.moduleIcon();
	}

	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception {
		// Returns the presenter that the factory keeps in a static field, so repeated creation
		// returns the first instance.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Hands creation to the base class, which calls createPresenter and reports the result
		// through the callback.
		createAsyncPresenter(callback);
	}

	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization,
			SpiritUserClientDto user) {
		// Ignores both arguments and grants access to every user.
		return true;
	}
	

}
