/*
 * Shows the outcome of a phone number change verification as a Composite widget built by UiBinder,
 * with a localized header and a status indicator. The constructor binds the UI template; init then
 * sets the header texts and adds the status indicator to the content column. The state methods
 * switch that indicator between loading, success and error, and the loading methods toggle
 * MaterialLoader's progress bar separately.
 */
package com.lanbelor.patientportal.registration.client.phonenumberchange;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.patientportal.registration.client.base.loading.SimpleLoadingIndicatorState;
import com.lanbelor.patientportal.registration.client.base.panel.InsureeRegistrationBasePanel;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoTextError;

import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

public class InsureeRegistrationPhoneNumberChangeView extends Composite implements IInsureeRegistrationPhoneNumberChangeView {
	interface InsureeRegistrationPhoneNumberChangeViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationPhoneNumberChangeView> {
	}

	private static InsureeRegistrationPhoneNumberChangeViewUiBinder uiBinder = GWT.create(InsureeRegistrationPhoneNumberChangeViewUiBinder.class);

	@UiField
	protected MaterialPanel panelMain = null;

	@UiField
	protected InsureeRegistrationBasePanel panelBase = null;

	@UiField
	protected MaterialColumn columnContent = null;

	@UiField
	protected HTMLPanel panelAction = null;

	@UiField
	protected MaterialColumn columnAction;

	/**
	 * Created in init, not by the binder, so it stays null until init runs, and any state method
	 * called before that throws a NullPointerException.
	 */
	protected SimpleLoadingIndicatorState loadingIndicatorState;

	public InsureeRegistrationPhoneNumberChangeView() {
		// Binding must happen before any @UiField is read, because the fields are null until
		// createAndBindUi returns.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	@Override
	public void reset() {

	}

	@Override
	public void init(InsureeRegistrationClientConfigVerification clientConfig) {
		panelBase.setTextHeader(LanguageManager.getInstance().getLanguageProperties()
				.getString("registration.phone.number.change.verification.header"));
		panelBase.setTextHeaderSub(LanguageManager.getInstance().getLanguageProperties()
				.getString("registration.phone.number.change.verification.header.sub"));

		// Each call to init adds a new indicator, so calling init twice leaves two in the column
		// and only the latest one is updated.
		loadingIndicatorState = new SimpleLoadingIndicatorState();
		columnContent.add(loadingIndicatorState);
	}

	@Override
	public void showError(String text) {
		new SpiritMaterialWindowInfoTextError(LanguageManager.getInstance().getLanguageProperties()
				.getErrorMessageMapping("Was not able to confirm the email address.")).open();
	}

	@Override
	public void showLoadingState() {
		loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.LOADING);
		// Clearing the text removes the message left by an earlier success or error state.
		loadingIndicatorState.setText("");
	}

	@Override
	public void showSuccessfulState() {
		loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.SUCCESS);
		loadingIndicatorState.setText(LanguageManager.getInstance().getLanguageProperties()
				.getString("registration.phone.number.change.verification.successful"));
	}

	@Override
	public void showErrorState() {
		loadingIndicatorState.setState(SimpleLoadingIndicatorState.IndicatorState.ERROR);
		loadingIndicatorState.setText(LanguageManager.getInstance().getLanguageProperties()
				.getString("registration.phone.number.change.verification.failed"));
	}

	@Override
	public void loadingShow() {
		// MaterialLoader.progress drives a progress bar that is separate from the indicator in the
		// content column.
		MaterialLoader.progress(true);
	}

	@Override
	public void loadingHide() {
		MaterialLoader.progress(false);
	}
}
