/*
 * Presenter for the filtered document search. It builds on the base presenter and, only after base
 * initialization succeeds, registers a handler for the SEARCH_DOCUMENT remote action step and
 * unique handlers for BPPC create-and-submit and EVDS creation events. Both event handlers share
 * one lazily created RPC helper. That helper looks up BPPC submit settings by name in the module's
 * client configuration and returns null when the lookup throws. Errors raised while calling the
 * RPC helper are logged and reported through the event's own callback.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.mvp.presenter;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.authorizations.client.ModuleRemoteActionStep;
import com.lanbelor.gwt.document.rpc.RpcCreateAndSubmitBppc;
import com.lanbelor.gwt.handler.RemoteActionStepHandler;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.BppcSubmit;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenter;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchBasePresenterImpl;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.view.DocumentSearchBaseView;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.AskForEvdsCreationEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentBppcCreateAndSubmitEventHandler;

public class DocumentSearchFilteredPresenterImpl extends DocumentSearchBasePresenterImpl {

	/**
	 * Stays null until the first event that needs it; createRpcCreateAndSubmitBppc builds it once
	 * and then reuses it.
	 */
	protected RpcCreateAndSubmitBppc	rpcCreateAndSubmitBppc	= null;

	public DocumentSearchFilteredPresenterImpl(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext, DocumentSearchBaseView view)
			throws Exception {
		super(moduleContext, view);
	}

	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback) {
		// The caller's callback is wrapped so that no handler is registered when base
		// initialization fails; the failure is forwarded as is.
		super.afterInitialized(new AsyncCallback<Boolean>() {
			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(Boolean result) {
				// Pairs with the module's declared SEARCH_DOCUMENT step; the execute body is
				// empty.
				registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_DOCUMENT, new RemoteActionStepHandler() {
					@Override
					public void execute(AsyncCallback<Boolean> callback) {
						// the check of the url-parameter is currently skipped
					}
				});

				/*
				 * event handlers
				 */
				registerUniqueEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE, new DocumentBppcCreateAndSubmitEventHandler() {
					@Override
					public void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event) {
						// Makes sure the shared RPC helper exists before the call below
						// dereferences it.
						clientFactory.getLogger().debug(getModule().getId() + "-onDocumentBppcCreateAndSubmit");
						createRpcCreateAndSubmitBppc();

						try {
							rpcCreateAndSubmitBppc.createAndSubmitBppcEvent(event, event.getCallback());
						} catch (Exception e) {
							GWT.log(getModule().getId(), e);
							event.getCallback().onFailure(e);
						}
					}
				});

				registerUniqueEventHandler(AskForEvdsCreationEvent.TYPE, new AskForEvdsCreationEventHandler() {
					@Override
					public void onAskForEvdsCreation(AskForEvdsCreationEvent event) {
						clientFactory.getLogger().debug(getModule().getId() + "-onAskForEvdsCreation");
						// Reuses the same helper instance the create-and-submit handler may
						// already have built.
						createRpcCreateAndSubmitBppc();

						try {
							// Unlike the create-and-submit call, only the event is passed; any
							// exception still reaches the event's own callback.
							rpcCreateAndSubmitBppc.askForEVDSCreation(event);
						} catch (Exception e) {
							GWT.log(getModule().getId(), e);
							event.getCallback().onFailure(e);
						}
					}
				});

				// Success is reported only after the remote action handler and both event handlers
				// are registered.
				callback.onSuccess(true);
			}
		});
	}

	/**
	 * Reads the 'docUniqueId' url-parameter and fails the remote action callback if it is missing or empty
	 * 
	 * @param callback the remote action callback
	 */
	protected void selectDocumentUniqueId(final AsyncCallback<Boolean> callback) {
		String urlParameterDocUniqueId = getModule().getModuleManager().getQueryParameter("docUniqueId");

		clientFactory.getLogger().debug("URL-Parameter 'docUniqueId': " + urlParameterDocUniqueId);
		clientFactory.getLogger().debug("Parsing docUniqueId-Parameter");

		// Both null and an empty value count as missing, so a URL with docUniqueId= and nothing
		// after it also fails the callback.
		if (urlParameterDocUniqueId == null || urlParameterDocUniqueId.isEmpty()) {
			failRemoteActionCallback(callback, new Exception("The 'docUniqueId' parameter is missing!"));
		}
	}

	protected void createRpcCreateAndSubmitBppc() {
		// The null check makes creation happen once per presenter, so both event handlers share
		// the first helper instance.
		if (rpcCreateAndSubmitBppc == null) {
			rpcCreateAndSubmitBppc = new RpcCreateAndSubmitBppc() {
				@Override
				protected BppcSubmit getBppcSubmit(String bppcName) {
					BppcSubmit bppcSubmit = null;
					// If the configuration lookup throws, the error is logged and null is
					// returned, so the caller receives null rather than the exception.
					try {
						bppcSubmit = getModule().getModuleClientConfig().getBppcSubmit(bppcName);
					} catch (Exception e) {
						GWT.log(getModule().getId(), e);
					}
					return bppcSubmit;
				}
			};
		}
	}

}
