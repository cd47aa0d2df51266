/*
 * Drives the video identification flow between the view and the insuree registration remote
 * service. init loads the client config for the selected language, sets the log level and passes
 * the config to the view. It also registers handlers that route the view's prepare and start
 * actions into prepareVideoIdent and startVideoIdent. onActivate shows the loading screen and
 * queries the current status to choose the screen. The prepare and start calls toggle the global
 * loader and report load start, finish and result through the LoadingActionCallback they get; init
 * should finish before onActivate, since the screens only get their config and handlers there.
 */
package com.lanbelor.patientportal.registration.client.videoident;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationQueryVideoIdentStatusRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.videoident.status.VideoIdentStatus;

public class InsureeRegistrationVideoIdentPresenter {

	protected ClientFactory clientFactory;
	protected IInsureeRegistrationVideoIdentView view;
	
	public InsureeRegistrationVideoIdentPresenter(IInsureeRegistrationVideoIdentView view) {
		// Deferred binding supplies the ClientFactory; in this class it is only used to reach the
		// logger.
		clientFactory = GWT.create(ClientFactory.class);
		this.view = view;	
	}
	
	public IsWidget getView() {
		return this.view;
	}
	
	public void onActivate() {
		GWT.log("InsureeRegistrationVideoIdentPresenter-onActivate");
		view.showVideoIdentLoading();
		queryVideoIdentStatus();
	}	
	
	public void reset() {
		view.reset();		
	}	
	
	public void init(AsyncCallback<Boolean> callback) {
		GWT.log("InsureeRegistrationVideoIdentPresenter-init"); 

		// The config request carries the code of the currently selected language.
		InsureeRegistrationLoadClientConfigVideoIdentRq rqClientConfig = new InsureeRegistrationLoadClientConfigVideoIdentRq(LanguageManager.getInstance().getLanguageSelected().getCode());
		EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigVideoIdent(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigVideoIdentRsp>() {

			@Override
			public void onFailure(Throwable caught) {
				GWT.log("loadClientConfig-onFailure");
				// On a config load failure the error goes straight to the caller, and no view
				// setup or handler wiring takes place.
				callback.onFailure(caught);
			}

			@Override
			public void onSuccess(InsureeRegistrationLoadClientConfigVideoIdentRsp resultClientConfig) {
				GWT.log("loadClientConfig-onSuccess");
				//Init log level from client config
				clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));				
				// The view passes this config on to each of its sub screens before any handler is
				// attached.
				view.init(resultClientConfig.getClientConfig());

				// Moving to the start screen needs no server call, so this handler only switches
				// the view.
				view.setHandlerOnShowVideoIdentStart(new ActionHandlerSimple() {
					
					@Override
					public void onAction() {
						view.showVideoIdentStart();
					}
				});
				
				view.setHandlerOnPrepareVideoIdent(new ActionHandler<LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>>() {

					@Override
					public void onAction(LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp> actionObject) {
						prepareVideoIdent(actionObject);						
					}
				});
				
				view.setHandlerOnStartVideoIdent(new ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>>() {
					
					@Override
					public void onAction(LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp> actionObject) {
						startVideoIdent(actionObject);
					}
				});	
				
				// Success is reported only after all handlers are set, so a caller waiting on it
				// gets a fully wired view.
				callback.onSuccess(true);
			}				
		});			
	}	
	
	protected void queryVideoIdentStatus() {
		GWT.log("InsureeRegistrationVideoIdentPresenter-queryVideoIdentStatus");
		
		InsureeRegistrationQueryVideoIdentStatusRq rq = new InsureeRegistrationQueryVideoIdentStatusRq();
		
		// The global loader stays on until either callback below hides it.
		view.loadingShow();
		EhrRS_InsureeRegistration.Util.getInstance().queryVideoIdentStatus(rq, new AsyncCallback<InsureeRegistrationQueryVideoIdentStatusRsp>() {
			
			@Override
			public void onSuccess(InsureeRegistrationQueryVideoIdentStatusRsp rsp) {
				GWT.log("queryVideoIdentStatus-onSuccess");
				view.loadingHide();
				// A null response only hides the loader and leaves the loading screen in place.
				if (rsp != null) {
					VideoIdentStatus status = rsp.getStatus();
					String url = rsp.getUrl();
					GWT.log("status: " + status);
					// Maps the status to a screen: unknown shows prepare, started and incomplete
					// both show start with the server's URL, success shows success, and any other
					// value keeps the loading screen.
					switch (status) {
					case unknown:							
						view.showVideoIdentPrepare();
						break;
					case started:
						view.showVideoIdentStart();
						view.setStartUrl(url);
						break;
					case incomplete:
						view.showVideoIdentStart();
						view.setStartUrl(url);
						break;
					case success:
						view.showVideoIdentSuccess();
						break;
					default:
						break;
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				GWT.log("queryVideoIdentStatus-onFailure");
				view.loadingHide();
				// The loading screen switches to its error state and an error window opens; the
				// view builds that window from its own language texts and ignores the text passed
				// here.
				view.showErrorState();
				view.showError("");				
			}
		});				
	}
	
	protected void prepareVideoIdent(LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp> callback) {
		GWT.log("InsureeRegistrationVideoIdentPresenter-prepareVideoIdent");
		
		InsureeRegistrationPrepareVideoIdentRq rq = new InsureeRegistrationPrepareVideoIdentRq();
		
		view.loadingShow();
		// callback must be non-null, because onLoadStart here and onLoadFinished below are called
		// on it without a check.
		callback.onLoadStart();
		EhrRS_InsureeRegistration.Util.getInstance().prepareVideoIdent(rq, new AsyncCallback<InsureeRegistrationPrepareVideoIdentRsp>() {

			@Override
			public void onSuccess(InsureeRegistrationPrepareVideoIdentRsp rsp) {
				GWT.log("prepareVideoIdent-onSuccess");
				// On both outcomes the loader is hidden and the callback told that loading
				// finished before the result is delivered.
				view.loadingHide();
				callback.onLoadFinished();
				if (callback != null) {
					callback.onSuccess(rsp);
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				GWT.log("prepareVideoIdent-onFailure");
				view.loadingHide();
				callback.onLoadFinished();
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		});
	}
	
	protected void startVideoIdent(LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp> callback) {
		GWT.log("InsureeRegistrationVideoIdentPresenter-startVideoIdent");
		
		// If the start screen's data fails validation nothing is sent, and the callback gets no
		// call at all, not even onLoadStart.
		if (!view.validateStartVideoIdentData()) {
			return;
		}

		InsureeRegistrationStartVideoIdentRq rq = new InsureeRegistrationStartVideoIdentRq();
		
		view.loadingShow();
		callback.onLoadStart();
		EhrRS_InsureeRegistration.Util.getInstance().startVideoIdent(rq, new AsyncCallback<InsureeRegistrationStartVideoIdentRsp>() {
			
			@Override
			public void onSuccess(InsureeRegistrationStartVideoIdentRsp rsp) {
				GWT.log("startVideoIdent-onSuccess");
				view.loadingHide();
				callback.onLoadFinished();
				// Success needs a non-null response with status started and a non-blank URL; for
				// example, status started with a URL of "  " trims to empty and goes to
				// onFailure(null).
				if (rsp != null && VideoIdentStatus.started == rsp.getStatus() && rsp.getUrl() != null && !rsp.getUrl().trim().isEmpty()) {
					// The URL is stored on the start screen before the caller's onSuccess runs, so
					// the screen already holds it then.
					view.setStartUrl(rsp.getUrl());
					if (callback != null) {
						callback.onSuccess(rsp);
					}
				}
				else {
					if (callback != null) {
						// A rejected response fails with a null Throwable, so onFailure handlers
						// must accept null.
						callback.onFailure(null);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable caught) {
				GWT.log("startVideoIdent-onFailure");
				view.loadingHide();
				// As in prepareVideoIdent, the loader and load state are cleared before the
				// failure is passed on.
				callback.onLoadFinished();
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		});
	}
}
