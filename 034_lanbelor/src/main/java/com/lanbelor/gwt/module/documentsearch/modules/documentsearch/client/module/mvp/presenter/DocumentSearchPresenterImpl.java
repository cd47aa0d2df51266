/*
 * Extends the base presenter so that, once base initialization succeeds, it registers a handler
 * for the SEARCH_DOCUMENT step and unique handlers for the BPPC create-and-submit and EVDS
 * creation events. Only after that does it report success. Both event handlers lazily build one
 * shared RpcCreateAndSubmitBppc and send the work through it. That RPC looks up BPPC submit
 * settings by name in the module's client configuration.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearch.client.module.mvp.presenter;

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

/**
 * Manipulates document models from the model layer and updates the view layer to present the updates to the screen.
 * 
 */
public class DocumentSearchPresenterImpl extends DocumentSearchBasePresenterImpl {

	/**
	 * Stays null until the first BPPC or EVDS event, then holds one instance that both handlers
	 * reuse.
	 */
	protected RpcCreateAndSubmitBppc rpcCreateAndSubmitBppc = null;
	
	public DocumentSearchPresenterImpl(ModuleContext<DocumentSearchBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext, DocumentSearchBaseView view) throws Exception {
		super(moduleContext, view);
	}

	@Override
	public void afterInitialized(final AsyncCallback<Boolean> callback) {
		// Wrapping the caller's callback delays handler registration until the base presenter has
		// initialized. A base failure is passed straight through and nothing is registered.
		super.afterInitialized(new AsyncCallback<Boolean>() {			
			@Override
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}
			
			@Override
			public void onSuccess(Boolean result) {				
				// Uses the same step the module declares as supported in its constructor.
				registerRemoteActionHandler(ModuleRemoteActionStep.SEARCH_DOCUMENT, new RemoteActionStepHandler() {
					@Override
					public void execute(AsyncCallback<Boolean> callback) {
					}
				});
				registerUniqueEventHandler(DocumentBppcCreateAndSubmitEvent.TYPE, new DocumentBppcCreateAndSubmitEventHandler() {
					
					@Override
					public void onDocumentBppcCreateAndSubmit(DocumentBppcCreateAndSubmitEvent event) {
						GWT.log(getModule().getId() + "-onDocumentBppcCreateAndSubmit");			
						
						// Must run before the call below, because the field is null until an event
						// first arrives.
						createRpcCreateAndSubmitBppc();						
						try {
							rpcCreateAndSubmitBppc.createAndSubmitBppcEvent(event, event.getCallback());
						} catch (Exception e) {
							GWT.log(getModule().getId(), e);
							// A synchronous exception is logged and then sent to the event's own
							// callback, so the sender still gets a failure result.
							event.getCallback().onFailure(e);
						}
					}
				});

				registerUniqueEventHandler(AskForEvdsCreationEvent.TYPE, new AskForEvdsCreationEventHandler() {
					@Override
					public void onAskForEvdsCreation(AskForEvdsCreationEvent event) {
						clientFactory.getLogger().debug(getModule().getId() + "-onAskForEvdsCreation");			
						
						createRpcCreateAndSubmitBppc();	
						try {
							// Only the event is passed here. The BPPC path passes
							// event.getCallback() as a separate argument, but the catch below
							// still reports failures through the event's callback.
							rpcCreateAndSubmitBppc.askForEVDSCreation(event);
						} catch (Exception e) {
							GWT.log(getModule().getId(), e);							
							event.getCallback().onFailure(e);
						}
					}
				});
				
				// Reached only after all three handlers are registered, so success means the
				// presenter is ready to answer these events.
				callback.onSuccess(true);
			}
		});
	}
	
	/**
	 * Lazy and idempotent: the first call creates the RPC and later calls do nothing.
	 */
	protected void createRpcCreateAndSubmitBppc() {
		if (rpcCreateAndSubmitBppc == null) {
			rpcCreateAndSubmitBppc = new RpcCreateAndSubmitBppc() {
				@Override
				protected BppcSubmit getBppcSubmit(String bppcName) {
					// If the configuration lookup throws, the error is logged and null is
					// returned, so the RPC receives null rather than an exception for that name.
					BppcSubmit bppcSubmit = null;
					try {
						bppcSubmit = DocumentSearchPresenterImpl.this.getModule().getModuleClientConfig().getBppcSubmit(bppcName);
					} catch (Exception e) {
						GWT.log(DocumentSearchPresenterImpl.this.getModule().getId(), e);
					}
					return bppcSubmit;
				}
			};
		}
	}
}
