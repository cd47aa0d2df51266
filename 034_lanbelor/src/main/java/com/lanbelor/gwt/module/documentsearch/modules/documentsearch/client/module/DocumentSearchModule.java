/*
 * Defines the document search module: its constructor sets display texts, declares SEARCH_DOCUMENT
 * as a supported remote action step, registers EVDS and BPPC status executor creators and adds a
 * DocumentViewerModule as a global module. It also registers handlers for the BPPC
 * create-and-submit and EVDS creation events. Those handlers only log and call
 * ensureCreatedPresenter with the event; the RPC work is done by the handlers the presenter
 * registers once it has initialized. The presenter is obtained from a factory chosen with
 * GWT.create. Access is open to every user.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.document.executor.EvdsStatusExecutorCreator;
import com.lanbelor.gwt.document.executor.Nuf6BppcPolicyStatusExecutorCreator;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.clientfactory.ClientFactoryDocumentSearch;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.resources.DocumentSearchResources;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Document search module: registers the document viewer, status executors and the BPPC/EVDS event handlers.
 * 
 */
public class DocumentSearchModule extends DocumentSearchModuleBase {

	/**
	 * Taken from the module resource enum so the client and server identify the module by the same
	 * name.
	 */
	public static final String ID = ModuleResource.MODULE_DOCUMENT_SEARCH.getName();

	/**
	 * GWT.create picks the factory implementation through deferred binding; the cast lets
	 * createPresenter call the document search specific getPresenter.
	 */
	protected ClientFactoryDocumentSearch clientFactoryModule = (ClientFactoryDocumentSearch)GWT.create(ClientFactoryDocumentSearch.class);
	
	/**
	 * Constructor Used for registration
	 */
	public DocumentSearchModule() {
		toolTip = "Tooltip of Document Search"; 
		description = "Description of Document Search";
		displayName = "Document Search";		
				
		// Declares the step; the matching handler is registered by the presenter in
		// afterInitialized.
		registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_DOCUMENT);
		
		registerStatusExecutor(new EvdsStatusExecutorCreator());
		registerStatusExecutor(new Nuf6BppcPolicyStatusExecutorCreator());
		// The viewer is registered as a separate module alongside this one rather than created by
		// this module's presenter.
		addGlobalModuleToRegister(new DocumentViewerModule());

		registerPresenterEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE, new DocumentBppcCreateAndSubmitEventHandler() {
			@Override
			public void onDocumentBppcCreateAndSubmit(
					DocumentBppcCreateAndSubmitEvent event) {
				clientFactory.getLogger().debug(getId() + "-onDocumentBppcCreateAndSubmit");
				// The event object is passed on unchanged, so the presenter's own handler for the
				// same event type can act on it once the presenter exists.
				ensureCreatedPresenter(event);
			}
		});
		registerPresenterEventHandler(AskForEvdsCreationEvent.TYPE, new AskForEvdsCreationEventHandler() {
			@Override
			public void onAskForEvdsCreation(AskForEvdsCreationEvent event) {
				clientFactory.getLogger().debug(getId() + "-onAskForEvdsCreation");
				ensureCreatedPresenter(event);
			}
		});
	}
	
	/**
	 * ID used to identify this module within the client and server side.
	 * 
	 * @return Unique ID to identify module.
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Returns the authorization rule to use when authorizing users to the module.
	 * This module needs no authorization, so {@link ModuleAuthorizationRule#ACCESS_MODULE_UNRESTRICTED} is returned.
	 * 
	 * @return The string representing the authorization rule value.
	 */
	@Override
	public String getAuthorizationRule() {
		return ModuleAuthorizationRule.ACCESS_MODULE_UNRESTRICTED.name();
	}

	/**
	 * No bitmap icon is supplied; the icon this class provides is the SVG one below.
	 */
	@Override
	public ImageResource getIcon() {
		return null;
	}
	
	@Override
	public SVGResource getIconSvg() {
		return DocumentSearchResources.ACCESS.moduleIcon();
	}

	/**
	 * When the factory is ClientFactoryDocumentSearchImpl, the presenter is cached in a static
	 * field, so every call after the first returns the same instance and ignores the context
	 * passed later.
	 */
	@Override
	protected DocumentSearchBasePresenter createPresenter() throws Exception {
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		createAsyncPresenter(callback);
	}

	/**
	 * Grants every user access, which matches the unrestricted authorization rule returned above.
	 */
	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
		return true;
	}	
	
	/**
	 * Narrows the base configuration type; a ClassCastException follows if the base class holds a
	 * configuration of another type.
	 */
	@Override
	public DocumentSearchModuleConfig getModuleClientConfig() {
		return (DocumentSearchModuleConfig)super.getModuleClientConfig();
	}
}
