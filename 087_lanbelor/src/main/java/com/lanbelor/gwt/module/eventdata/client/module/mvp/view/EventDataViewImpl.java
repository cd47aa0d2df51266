/*
 * Shows an event data page for a patient inside a frame. Initialization builds the UiBinder layout
 * and reads the base URL and two identifier domain IDs from the module configuration. search picks
 * the patient's NHS or PI identifier by domain, appends the logged-in user's ID, organisation and
 * role, and loads the frame together with the identity assertion. reset blanks the frame.
 */
package com.lanbelor.gwt.module.eventdata.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.eventdata.EventDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.presenter.EventDataPresenter;
import com.lanbelor.gwt.module.eventdata.client.module.mvp.view.resources.ResourcesEventDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

/**
 * EventDataViewImpl
 * 
 *
 */
public class EventDataViewImpl extends ViewBase<EventDataPresenter, ResourcesEventDataView> implements EventDataView {
	interface EventDataViewImplUiBinder extends UiBinder<IsWidget, EventDataViewImpl> {}
	
	private static EventDataViewImplUiBinder uiBinder = GWT.create(EventDataViewImplUiBinder.class);
	
	@UiField
	protected ResourcesEventDataView resources = null;
	
	@UiField
	public MaterialPanel rootPanel = null;

	@UiField
	public Frame eventDataFrame = null;
	
	/**
	 * These stay null when no configuration is read. eventDataUrl must already carry a query
	 * string, since the parameters are appended starting with "&".
	 */
	private String eventDataUrl = null;
	private String eventDataNHSDomainID = null;
	private String eventDataPIDomainID = null;

	/**
	 * 
	 * @param context
	 */
	public EventDataViewImpl(ModuleContext<EventDataPresenter, SpiritGwtApplicationModuleConfig> context) {
		super(GWT.<ResourcesEventDataView>create(ResourcesEventDataView.class), context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		// Copies the base class resources into this @UiField before binding and injects their
		// styles for the template.
		resources = super.resources;
		resources.gss().ensureInjected();
		
		// Must run before eventDataFrame is used, because the @UiField widgets are null until
		// createAndBindUi fills them.
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		eventDataFrame.setSize("100%", "100%");
		
	    try {
	    	final EventDataModuleConfig config = getModuleClientConfig();
	    	// A config of another type makes the cast in getModuleClientConfig throw. The catch
	    	// logs it, and all three settings stay null.
	    	if (config != null && config instanceof EventDataModuleConfig) {
	    		eventDataUrl = config.getEventDataURL();
	    		eventDataNHSDomainID = config.getEventDataNHSDomainID();
	    		eventDataPIDomainID = config.getEventDataPIDomainID();
	    	}
		} catch (final Exception e) {
			clientFactory.getLogger().error("setPresenter-error", e);
		}

		callback.onSuccess(Boolean.TRUE);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected EventDataModuleConfig getModuleClientConfig() {
		return (EventDataModuleConfig)super.getModuleClientConfig();
	}
	
	@Override
	public void search(EhrPatientClientDto patient) {
		// A null patient, or one with no identifiers, blanks the frame instead of loading
		// anything.
		if (patient == null) {
			reset();
			return;
		}
		
		final List<EhrPIDClientDto> patientIDs = patient.getPid();
		if (patientIDs == null || patientIDs.isEmpty()) {
			reset();
			return;
		}

		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto piid = null;
		// Compares each identifier's authority domain with the two configured domains. If several
		// identifiers match one domain, the last one wins.
		for (EhrPIDClientDto patientID : patientIDs) {		
			final String domainID = patientID.getDomain().getAuthUniversalID();			
			
			if (domainID != null && domainID.equals(eventDataNHSDomainID)) {
				nhsid = patientID;	
			}
			else if (domainID != null && domainID.equals(eventDataPIDomainID)) {
				piid = patientID;
			}
		}

		if (nhsid == null && piid == null) {
			reset();
			new SpiritMaterialWindowInfo("ID's missing", "Patient "+ patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS or PI ID!").open();
			return;
		}
		
		String url = "";
		// The NHS ID takes precedence: a patient with both IDs gets only "&nhs=" appended, and
		// "&pid=" is used only when no NHS ID exists.
		if (nhsid != null)
			url = eventDataUrl + "&nhs=" + URL.encodeQueryString(nhsid.getPatientID());
		else if (piid != null)
			url = eventDataUrl + "&pid=" + URL.encodeQueryString(piid.getPatientID());
		
		// These checks return without a reset, so the frame keeps what it showed before.
		if (presenter.getModule().getModuleManager().getUser() == null) {
			new SpiritMaterialWindowInfo("No user", "No logged in user!").open();
			return;
		}
		else if (presenter.getModule().getModuleManager().getUser().getLoginOrganisation() == null) {
			new SpiritMaterialWindowInfo("No organisation", "No logged in organisation!").open();
			return;
		}
		else if (presenter.getModule().getModuleManager().getUser().getLoginRole() == null) {
			new SpiritMaterialWindowInfo("No role", "No login role!").open();
			return;
		}
		
		// Only the first uid entry is sent. The base64 assertion does not go into the URL; it is
		// passed to UtilUrl.loadFrame under the name "saml".
		String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
		url += "&user=" + URL.encodeQueryString(presenter.getModule().getModuleManager().getUser().getUid()[0]);
		url += "&org=" + URL.encodeQueryString(presenter.getModule().getModuleManager().getUser().getLoginOrganisation().getOrganisationName());
		url += "&role=" + URL.encodeQueryString(presenter.getModule().getModuleManager().getUser().getLoginRole());

		UtilUrl.loadFrame(eventDataFrame, url, "saml", base64Saml);
	}

	@Override
	public void reset() {
		// about:blank empties the frame without loading any remote page.
		eventDataFrame.setUrl("about:blank");
	}
}
