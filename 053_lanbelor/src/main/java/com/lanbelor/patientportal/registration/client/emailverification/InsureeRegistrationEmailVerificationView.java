/*
 * Implements the verification display as a single panel that holds one of two child views at a
 * time. The loading panel also renders the failure state, and the success panel is shown once the
 * address is confirmed. Both children are built once in the constructor and receive the same
 * client config through init. Error text comes from the language properties' error mapping. The
 * busy indicator is the library's global progress bar rather than anything inside this panel.
 */
package com.lanbelor.patientportal.registration.client.emailverification;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVerification;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoTextError;
import com.lanbelor.patientportal.registration.client.emailverification.ui.InsureeRegistrationViewEmailVerificationSuccessful;
import com.lanbelor.patientportal.registration.client.emailverification.ui.loading.InsureeRegistrationViewEmailVerificationLoading;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Objects;

public class InsureeRegistrationEmailVerificationView extends Composite implements IInsureeRegistrationEmailVerificationView  {

	interface InsureeRegistrationEmailVerificationViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationEmailVerificationView> {}
	private static InsureeRegistrationEmailVerificationViewUiBinder uiBinder = GWT.create(InsureeRegistrationEmailVerificationViewUiBinder.class);
	
	@UiField
	protected MaterialPanel panelMain = null;
	
	/**
	 * The child currently attached to panelMain; null until the first switchView call.
	 */
	protected Widget viewActive = null;
	
	protected InsureeRegistrationViewEmailVerificationLoading viewEmailVerificationLoading;
	protected InsureeRegistrationViewEmailVerificationSuccessful viewEmailVerificationSuccessful;
	
	public InsureeRegistrationEmailVerificationView() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		// Both children are created eagerly, so init and the show methods never meet null fields.
		viewEmailVerificationLoading = new InsureeRegistrationViewEmailVerificationLoading();
		viewEmailVerificationSuccessful = new InsureeRegistrationViewEmailVerificationSuccessful();
	}

	@Override
	public void reset() {
		
	}
	
	@Override
	public void init(InsureeRegistrationClientConfigVerification clientConfig) {
		viewEmailVerificationLoading.init(clientConfig);
		viewEmailVerificationSuccessful.init(clientConfig);
	}
	
	@Override
	public void showError(String text) {
		// The text argument is ignored; a fixed message, mapped through the language properties,
		// is shown in a new error window on each call.
		new SpiritMaterialWindowInfoTextError(LanguageManager.getInstance().getLanguageProperties().getErrorMessageMapping("Was not able to confirm the email address.")).open();
	}
	
	/**
	 * Keeps at most one child in panelMain: a null argument is ignored, and switching to the
	 * already active widget does nothing, so repeated calls do not add it twice.
	 */
	protected void switchView(Widget viewNew) {
		if (viewNew != null) {
			if (viewActive == null) {
				viewActive = viewNew;
				panelMain.add(viewActive);
			} else {
				if (!Objects.equals(viewActive, viewNew)) {
					viewActive.removeFromParent();
					viewActive = viewNew;
					panelMain.add(viewActive);
				}
			}
		}
	}
	
	@Override
	public void showEmailVerificationLoading() {
		switchView(viewEmailVerificationLoading);
	}

	@Override
	public void showEmailVerificationSuccessful() {
		switchView(viewEmailVerificationSuccessful);
	}

	@Override
	public void loadingShow() {
		MaterialLoader.progress(true);
	}

	@Override
	public void loadingHide() {
		MaterialLoader.progress(false);
	}

	@Override
	public void showErrorState() {
		// Only changes the loading child's content and does not switch views, so it relies on
		// onActivate having already shown the loading panel.
		viewEmailVerificationLoading.showErrorState(LanguageManager.getInstance().getLanguageProperties().getErrorMessageMapping("Was not able to confirm the email address."));
	}
	
	@Override
	public void setHandlerOnShowLogin(ActionHandlerSimple handler) {
		viewEmailVerificationSuccessful.setHandlerOnShowLogin(handler);
	}
}
