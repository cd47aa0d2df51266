package com.lanbelor.patientportal.registration.client.phonenumberchange;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationLoadClientConfigVerificationRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRq;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationVerifyPhoneNumberChangeRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.gwt.remoting.client.EhrRS_InsureeRegistration;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.logger.client.Level;

/**
 * Presenter of the phone number change
 * 
 */
public class InsureeRegistrationPhoneNumberChangePresenter {
	/** Application specific instance of the ClientFactory. */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	/** View of the phone number change. */
	protected IInsureeRegistrationPhoneNumberChangeView view;

	/** Artifact-ID of the verification to perform. */
	protected String artifactId = null;

	/**
	 * Initializes the presenter.
	 * 
	 * @param view
	 */
	public InsureeRegistrationPhoneNumberChangePresenter(IInsureeRegistrationPhoneNumberChangeView view) {
		super();
		this.view = view;
	}

	/**
	 * Returns the view of the presenter.
	 * 
	 * @return View of the presenter.
	 */
	public IsWidget getView() {
		return view;
	}

	/**
	 * Gets called if the content is activated, for example at startup.
	 */
	public void onActivate() {
		GWT.log("InsureeRegistrationPhoneNumberChangePresenter-onActivate");
		// The view's loading indicator is only created in view.init, so this runs only after init
		// has reported success. If init failed, this call has no indicator to update.
		view.showLoadingState();

		// A null, empty or whitespace-only ID goes straight to the error state and skips the
		// server call. The check trims but does not store the trimmed value.
		if ((artifactId != null) && (!artifactId.trim().isEmpty())) {
			GWT.log("ArtifactId available");
			verifyPhoneNumberChange();
		} else {
			GWT.log("No ArtifactId available");
			view.showErrorState();
		}
	}

	/**
	 * Reset the view
	 */
	public void reset() {
		view.reset();
	}

	/**
	 * Initializes the view with the given client configuration.
	 * 
	 * @param callback Callback, has to be performed once the initialization is
	 *            complete
	 * @param artifactId Artifact-ID of the verification to perform.
	 */
	public void init(AsyncCallback<Boolean> callback, String artifactId) {
		GWT.log("InsureeRegistrationPhoneNumberChangePresenter-init");
		this.artifactId = artifactId;

		// The configuration is requested in the language currently selected, so the texts the
		// server returns match the UI language.
		InsureeRegistrationLoadClientConfigVerificationRq rqClientConfig = new InsureeRegistrationLoadClientConfigVerificationRq(LanguageManager
				.getInstance().getLanguageSelected().getCode());

		EhrRS_InsureeRegistration.Util.getInstance().loadClientConfigVerification(rqClientConfig,
			new AsyncCallback<InsureeRegistrationLoadClientConfigVerificationRsp>() {
				@Override
				public void onFailure(Throwable caught) {
					GWT.log("loadClientConfig-onFailure");
					// The failure goes to the caller unchanged. view.init and the log level update
					// do not run, so the view stays without its loading indicator.
					callback.onFailure(caught);
				}

				@Override
				public void onSuccess(InsureeRegistrationLoadClientConfigVerificationRsp resultClientConfig) {
					GWT.log("loadClientConfig-onSuccess");
					// The log level from the server configuration is applied before the view is
					// built, so later log output already uses it.
					clientFactory.getLogger().setLogLevel(Level.getLevelForName(resultClientConfig.getClientConfig().getLogLevel()));

					view.init(resultClientConfig.getClientConfig());

					// The rest of the initialization will be triggered by onActivate
					callback.onSuccess(true);
				}
			});
	}

	/**
	 * Verify the phone number change.
	 */
	protected void verifyPhoneNumberChange() {
		GWT.log("InsureeRegistrationPhoneNumberChangePresenter-verifyEmail");

		InsureeRegistrationVerifyPhoneNumberChangeRq rq = new InsureeRegistrationVerifyPhoneNumberChangeRq();
		// The request carries the full current page URL. The stored artifactId only decides
		// whether this call is made at all.
		rq.setEmailArtifactId(Window.Location.getHref());

		// Both callbacks hide the progress bar again, so it is cleared on success, on a negative
		// result and on a transport failure.
		view.loadingShow();
		EhrRS_InsureeRegistration.Util.getInstance().verifyPhoneNumberChange(rq, new AsyncCallback<InsureeRegistrationVerifyPhoneNumberChangeRsp>() {
			@Override
			public void onSuccess(InsureeRegistrationVerifyPhoneNumberChangeRsp result) {
				GWT.log("verifyPhoneNumberChange-onSuccess");
				view.loadingHide();

				// Only an explicit success shows the success state. Any other result shows the
				// same error state as a failed call.
				if (result.isSuccessful() == true) {
					view.showSuccessfulState();
				} else {
					view.showErrorState();
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				GWT.log("verifyPhoneNumberChange-onFailure");
				view.loadingHide();
				view.showErrorState();
			}
		});
	}
}
