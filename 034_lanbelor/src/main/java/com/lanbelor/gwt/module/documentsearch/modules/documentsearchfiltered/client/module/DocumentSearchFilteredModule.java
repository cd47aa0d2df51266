/*
 * Declares the filtered document search module: its identity, open access rule, SVG icon and the
 * presenter it builds through a deferred-bound client factory. The constructor sets display texts
 * and registers several things: the SEARCH_DOCUMENT remote action step, a document viewer module,
 * two status executor creators, and module-level handlers for the BPPC create-and-submit and EVDS
 * creation events. The presenter built here registers its own handlers for those same event types
 * once its initialization succeeds.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.authorization.UserAuthorization;
import com.lanbelor.gwt.authorizations.client.ModuleAuthorizationRule;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.document.executor.EvdsStatusExecutorCreator;
import com.lanbelor.gwt.document.executor.Nuf6BppcPolicyStatusExecutorCreator;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.clientfactory.ClientFactoryDocumentSearchFiltered;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.resources.DocumentSearchFilteredResources;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtouser.SpiritUserClientDto;

import org.vectomatic.dom.svg.ui.SVGResource;

public class DocumentSearchFilteredModule extends DocumentSearchModuleBase {

	/**
	 * Module identifier taken from the module resource enum, returned by getId and used as the
	 * prefix of the debug log lines below.
	 */
	public static final String							ID										= ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName();

	/**
	 * GWT.create picks the factory implementation at compile time, and each module instance gets
	 * its own factory object.
	 */
	protected ClientFactoryDocumentSearchFiltered	clientFactoryModule		= GWT.create(ClientFactoryDocumentSearchFiltered.class);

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
		// No bitmap icon is given; the module's icon comes from getIconSvg.
		return null;
	}

	@Override
	public SVGResource getIconSvg() {
		return DocumentSearchFilteredResources.ACCESS.moduleIcon();
	}

	@Override
	public boolean hasUserAccess(UserAuthorization userAuthorization, SpiritUserClientDto user) {
		// Grants every user access without looking at either argument, which matches the
		// unrestricted authorization rule above.
		return true;
	}

	@Override
	public void createAsync(CallbackCreateAsync<Presenter<?, ?>> callback) {
		// Hands the caller's callback unchanged to the base class helper.
		createAsyncPresenter(callback);
	}

	@Override
	public DocumentSearchBasePresenter createPresenter() throws Exception {
		// Passes the module context to the factory; any exception thrown by getPresenter
		// propagates to the caller as declared.
		return clientFactoryModule.getPresenter(getModuleContext());
	}

	public DocumentSearchFilteredModule() {
		toolTip = "Tooltip of Document Search Filtered";
		description = "Description of Document Search Filtered";
		displayName = "Document Search Filtered";
		// The filtered presenter registers its handler for this same step in afterInitialized.
		registerSupportedRemoteActionStep(ModuleRemoteActionStep.SEARCH_DOCUMENT);
		addGlobalModuleToRegister(new DocumentViewerModule());

		// register the status executor creators for the documents
		registerStatusExecutor(new EvdsStatusExecutorCreator());
		registerStatusExecutor(new Nuf6BppcPolicyStatusExecutorCreator());

		// handler for document events on the presenter
		registerPresenterEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE, new DocumentBppcCreateAndSubmitEventHandler() {
			@Override
			public void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event) {
				// Logs the event and passes it to ensureCreatedPresenter; the module registers
				// this handler in its constructor, before any presenter exists.
				clientFactory.getLogger().debug(getId() + "-onDocumentBppcCreateAndSubmit");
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
}
