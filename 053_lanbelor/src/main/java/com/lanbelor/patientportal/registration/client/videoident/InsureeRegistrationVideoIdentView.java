/*
 * Implements the video-ident view as one panel that shows one of five sub screens at a time. The
 * constructor binds the template and creates every sub screen up front. init passes the client
 * config to each sub screen, and the handler setters pass the presenter's handlers to the prepare
 * and start screens. The show methods swap the visible screen through switchView, which tracks the
 * attached one in viewActive. The start URL and start-data validation go to the start screen,
 * errors open an info window, and the global loader is toggled through MaterialLoader.
 */
package com.lanbelor.patientportal.registration.client.videoident;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationClientConfigVideoIdent;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationPrepareVideoIdentRsp;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.InsureeRegistrationStartVideoIdentRsp;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.LanguageManager;
import com.lanbelor.gwt.callback.LoadingActionCallback;
import com.lanbelor.patientportal.registration.client.base.window.SpiritMaterialWindowInfoText;
import com.lanbelor.patientportal.registration.client.videoident.ui.loading.InsureeRegistrationVideoIdentLoadingView;
import com.lanbelor.patientportal.registration.client.videoident.ui.postident.InsureeRegistrationVideoIdentPostIdentView;
import com.lanbelor.patientportal.registration.client.videoident.ui.prepare.InsureeRegistrationVideoIdentPrepareView;
import com.lanbelor.patientportal.registration.client.videoident.ui.start.InsureeRegistrationVideoIdentStartView;
import com.lanbelor.patientportal.registration.client.videoident.ui.success.InsureeRegistrationVideoIdentSuccessView;

import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Objects;

public class InsureeRegistrationVideoIdentView extends Composite implements IInsureeRegistrationVideoIdentView {
	
	interface InsureeRegistrationVideoIdentViewUiBinder extends UiBinder<IsWidget, InsureeRegistrationVideoIdentView> {
	}
	private static InsureeRegistrationVideoIdentViewUiBinder uiBinder = GWT.create(InsureeRegistrationVideoIdentViewUiBinder.class);
	
	@UiField
	protected MaterialPanel panelMain = null;
	
	/**
	 * The sub screen now attached to panelMain, or null before the first show call; only
	 * switchView changes it.
	 */
	protected Widget viewActive = null;
	
	protected InsureeRegistrationVideoIdentLoadingView viewVideoIdentLoading;
	protected InsureeRegistrationVideoIdentPostIdentView viewVideoIdentPostIdent;
	protected InsureeRegistrationVideoIdentStartView viewVideoIdentStart;
	protected InsureeRegistrationVideoIdentPrepareView viewVideoIdentPrepare;
	protected InsureeRegistrationVideoIdentSuccessView viewVideoIdentSuccess;
	
	public InsureeRegistrationVideoIdentView() {
		// Binding fills panelMain first; the sub screens are created after it, but none is added
		// until a show method runs.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		viewVideoIdentLoading = new InsureeRegistrationVideoIdentLoadingView();
		viewVideoIdentPostIdent= new InsureeRegistrationVideoIdentPostIdentView();
		viewVideoIdentPrepare = new InsureeRegistrationVideoIdentPrepareView();
		viewVideoIdentStart = new InsureeRegistrationVideoIdentStartView();
		viewVideoIdentSuccess = new InsureeRegistrationVideoIdentSuccessView();
	}
	
	@Override
	public void reset() {
		
	}
	
	@Override
	public void init(InsureeRegistrationClientConfigVideoIdent clientConfig) {
		
		viewVideoIdentLoading.init(clientConfig);
		viewVideoIdentPostIdent.init(clientConfig);
		viewVideoIdentPrepare.init(clientConfig);
		viewVideoIdentStart.init(clientConfig);
		viewVideoIdentSuccess.init(clientConfig);
	}
	
	@Override
	public void showError(String text) {
		// The text argument is not read; title and description come from the current language
		// properties, and a new window is built and opened on each call.
		LanguageEvent language = LanguageManager.getInstance().getLanguageAsEvent();
		SpiritMaterialWindowInfoText window = new SpiritMaterialWindowInfoText(language.getLanguageProperties().getString("registration.video.ident.error.window.title"), language.getLanguageProperties().getString("registration.video.ident.error.window.description"));
		window.open();
	}
	
	// Replaces the currently shown sub view, if it differs from the new one
	protected void switchView(Widget viewNew) {
		// A null screen is ignored, and the current one stays shown.
		if (viewNew != null) {
			if (viewActive == null) {
				viewActive = viewNew;
				panelMain.add(viewActive);
			}
			else {
				// Showing the already active screen does nothing, so a repeated
				// showVideoIdentStart does not add it again; otherwise the old screen is detached
				// before the new one is appended.
				if (!Objects.equals(viewActive, viewNew)) {
					viewActive.removeFromParent();
					viewActive = viewNew;
					panelMain.add(viewActive);
				}
			}
		}	
	}
	
	@Override
	public void showVideoIdentLoading() {
		switchView(viewVideoIdentLoading);		
	}
	
	@Override
	public void showPostIdent() {
		switchView(viewVideoIdentPostIdent);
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
		// The error state is set on the loading screen only and does not switch screens.
		viewVideoIdentLoading.showErrorState();
	}
	
	@Override
	public void setHandlerOnShowVideoIdentPrepare(ActionHandlerSimple handler) {
		
	}	

	@Override
	public void setHandlerOnShowVideoIdentStart(ActionHandlerSimple handler) {
		// The show-start handler is handed to the prepare screen, not to the start screen.
		viewVideoIdentPrepare.setHandlerOnShowVideoIdentStart(handler);
	}
	
	@Override
	public void showVideoIdentPrepare() {
		switchView(viewVideoIdentPrepare);
	}
	
	@Override
	public void showVideoIdentStart() {
		switchView(viewVideoIdentStart);
	}
	
	@Override
	public void showVideoIdentSuccess() {
		switchView(viewVideoIdentSuccess);
	}
		
	@Override
	public void setStartUrl(String url) {
		// The URL is kept on the start screen even while another screen is active.
		viewVideoIdentStart.setUrl(url);		
	}
	
	@Override
	public void setHandlerOnPrepareVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationPrepareVideoIdentRsp>> handler) {
		// The prepare handler goes to the prepare screen, which passes a LoadingActionCallback
		// back through it.
		viewVideoIdentPrepare.setHandlerOnPrepareVideoIdent(handler);
	}
	
	@Override
	public void setHandlerOnStartVideoIdent(ActionHandler<LoadingActionCallback<InsureeRegistrationStartVideoIdentRsp>> handler) {
		viewVideoIdentStart.setHandlerOnStartVideoIdent(handler);
	}

	@Override
	public boolean validateStartVideoIdentData() {
		// Delegates to the start screen; the presenter calls this before each start request.
		return viewVideoIdentStart.validateData();
	}
}
