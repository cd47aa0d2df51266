/*
 * Drives the email-verification screen on the client. The caller runs init first, which stores the
 * artifact id, fetches the verification client config for the selected language, applies its log
 * level and configures the view before reporting true to the caller. onActivate then shows the
 * loading panel and sends the verification request only when the stored id is non-blank. The view
 * then switches to the success panel or the error state, depending on the reply.
 */
package com.lanbelor.patientportal.registration.client.emailverification;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyEmailRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;

public class InsureeRegistrationEmailVerificationPresenter {

	/**
	 * Obtained through deferred binding and used here only to reach the logger whose level init
	 * adjusts.
	 */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
	
	protected IInsureeRegistrationEmailVerificationView view;
	/**
	 * Stays null until init runs, so calling onActivate before init lands in the error state.
	 */
	protected String artifactId = null;
	
	public InsureeRegistrationEmailVerificationPresenter(IInsureeRegistrationEmailVerificationView view) {
		this.view = view;
	}
	
	public IsWidget getView() {
		return view;
	}
	
	public void onActivate() {
		GWT.log("InsureeRegistrationPresenterEmailVerification-onActivate");
		view.showEmailVerificationLoading();
		// A whitespace-only id counts as missing, e.g. "  " trims to empty and takes the error
		// branch.
		if (artifactId != null && !artifactId.trim().isEmpty()) {
			GWT.log("ArtifactId available");
			verifyEmail();
		} else {
			GWT.log("No ArtifactId available");
			view.showErrorState();
		}
	}
	
	public void reset() {
		view.reset();
	}
	
	public void init(final AsyncCallback<Boolean> callback, String artifactId) {
		GWT.log("InsureeRegistrationPresenterEmailVerification-init");
		this.artifactId = artifactId;
		InsureeRegistrationLoadClientConfigVerificationRq rqClientConfig = new InsureeRegistrationLoadClientConfigVerificationRq(LanguageManager.getInstance().getLanguageSelected().getCode()); 
		EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigVerification(rqClientConfig, new AsyncCallback<InsureeRegistrationLoadClientConfigVerificationRsp>() {
			@Override
			public void onFailure(Throwable caught) {
				GWT.log("loadClientConfig-onFailure");
				// On failure the view is left unconfigured and the caller alone decides what to
				// show.
				callback.onFailure(caught);
			}
			@Override
			public void onSuccess(InsureeRegistrationLoadClientConfigVerificationRsp resultClientConfig) {
				GWT.log("loadClientConfig-onSuccess");
				clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));
				view.init(resultClientConfig.getClientConfig());
				callback.onSuccess(true);
			}
		});
	}
	
	protected void verifyEmail() {
		GWT.log("InsureeRegistrationPresenterEmailVerification-verifyEmail");
		InsureeRegistrationVerifyEmailRq rq = new InsureeRegistrationVerifyEmailRq();
		// The request carries the full current page URL, not the stored artifactId, which only
		// decides whether the call is made.
		rq.setEmailArtifactId(Window.Location.getHref());
		view.loadingShow();
		EhrRS_InsureeRegistration.Util.getInstance().verifyEmail(rq, new AsyncCallback<InsureeRegistrationVerifyEmailRsp>() {
			@Override
			public void onFailure(Throwable caught) {
				GWT.log("verifyEmail-onFailure");
				// The progress indicator is hidden on both outcomes before the panel changes.
				view.loadingHide();
				view.showErrorState();
			}
			@Override
			public void onSuccess(InsureeRegistrationVerifyEmailRsp result) {
				GWT.log("verifyEmail-onSuccess");
				view.loadingHide();
				view.showEmailVerificationSuccessful();
			}
		});
	}
}
