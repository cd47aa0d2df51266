/*
 * Shows a patient's GP data in an embedded frame. initializeInternal must run first: it injects
 * the styles, binds the widgets from the UiBinder template and reads the service URL and the NHS
 * and ODS domain IDs from the module config. search is called by the presenter or by the search
 * button. It keeps the patient, picks the NHS and ODS identifiers by domain, builds a query string
 * from them, the patient's details and the optional date range, and loads it with the user's SAML
 * assertion. reset and each failed lookup blank the frame.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView {
	interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> {}
	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);
	
	// ==============================================================================================
	// FIELDS
	// ==============================================================================================
	@UiField protected ResourcesGPDataView resources = null;
	@UiField public MaterialPanel rootPanel = null;
	@UiField public SpiritMaterialDatePicker startDate = null;
	@UiField public SpiritMaterialDatePicker endDate = null;
	@UiField public MaterialButton buttonSearch = null;
	@UiField public Frame gpDataFrame = null;
	/**
	 * These three values are set once from the module config during initialization. They stay null
	 * when the config is missing or reading it fails, and then search never finds an NHS ID.
	 */
	private String gpDataUrl = null;
	private String gpDataNHSDomainID = null;
	private String gpDataODSDomainID = null;
	/**
	 * Holds the last patient handed to search, so the search button can rerun the query after the
	 * user changes the dates.
	 */
	private EhrPatientClientDto selectedPatient = null;

	// ==============================================================================================
	// PUBLIC
	// ==============================================================================================

	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		// The bundle created here is what super.resources holds; initializeInternal casts it back
		// to this view's resource type.
		super(GWT.<ResourcesGPDataView>create(ResourcesGPDataView.class), moduleContext);
	}

	@Override
	protected void initializeInternal(final AsyncCallback<Boolean> callback) {
		// 1. inject resources
		resources = (ResourcesGPDataView) super.resources;
		// Inserts the stylesheet into the page before the widgets are built, so their style
		// classes already apply.
		resources.gss().ensureInjected();
		
		// 1.1 build UI components
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
		// 2. further UI component initialization
		gpDataFrame.setSize("100%", "100%");
		
		// 3. further internal initialization of fields, handlers and event broadcasters
		try {
			// Reading the config sits inside the try, so any exception here is logged, the three
			// fields stay null, and initialization still reports success.
			GPDataModuleConfig config = getModuleClientConfig();
			if (config != null && config instanceof GPDataModuleConfig) {
				gpDataNHSDomainID = config.getNhsDomainID();
				gpDataUrl = config.getGPDataURL();
				gpDataODSDomainID = config.getOdsDomainID();
			}
		} catch (Exception e) {
			clientFactory.getLogger().error("setPresenter-error", e);
		}

		// x. return success in callback
		callback.onSuccess(true);
		
		// Both pickers get the moment of initialization as their latest allowed date.
		startDate.setDateMax(new Date());
		endDate.setDateMax(new Date());
	}
	
	@Override
	protected GPDataModuleConfig getModuleClientConfig() {
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}
	
	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event) {
		// Reruns the query for the last patient with the dates now in the pickers; if no patient
		// has been given yet, this just blanks the frame.
		search(selectedPatient);
	}
	
	@Override
	public void search(EhrPatientClientDto patientClientDto) {
		// The patient is stored before any check, so even a rejected patient replaces the previous
		// one for later button clicks.
		selectedPatient = patientClientDto;
		if (patientClientDto == null) {
			reset();
			return;
		}
		
		List<EhrPIDClientDto> patientIDs = patientClientDto.getPid();
		if (patientIDs == null || patientIDs.isEmpty()) {
			reset();
			return;
		}
		
		// Filter and use ODS and NHS ID
		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto odsid = null;
		// Each ID is matched by its domain's universal ID, and if several IDs share a domain the
		// last one wins. An ID in the NHS domain is never taken as the ODS one, so equal
		// configured domains leave odsid null.
		for(EhrPIDClientDto patientID : patientIDs) {
			String domainID = patientID.getDomain().getAuthUniversalID();
			if (domainID != null && domainID.equals(gpDataNHSDomainID)) {
				nhsid = patientID;
			} else {
				if (domainID != null && domainID.equals(gpDataODSDomainID)) {
					odsid= patientID;
				}
			}
		}
		// Without an NHS ID no query is built: the frame is blanked and a popup tells the user.
		if (nhsid == null) {
			reset();
			SpiritMaterialWindowInfo popupWindow = new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patientClientDto.getFamilyName() + " " + patientClientDto.getGivenName() + " contains no NHS ID!");
			popupWindow.open();
			return;
		}
		
		String gpDataAccess = gpDataUrl;
		// Chooses the separator so that a configured URL that already carries parameters is
		// extended: /gp?x=1 becomes /gp?x=1&nhsId=123, while /gp becomes /gp?nhsId=123.
		if (gpDataUrl.contains("?")) {
			gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		} else {
			gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		}
		// Every later parameter starts with & because nhsId has already opened the query string;
		// each is added only when its value is present and is encoded as a query component.
		if (odsid != null) {
			gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
		}
		if (patientClientDto.getBirthdate() != null) {
			gpDataAccess += "&dob=" + URL.encodeQueryString(patientClientDto.getBirthdate());
		}
		if (patientClientDto.getGivenName() != null) {
			gpDataAccess += "&given=" + URL.encodeQueryString(patientClientDto.getGivenName());
		}
		if (patientClientDto.getFamilyName() != null) {
			gpDataAccess += "&family=" + URL.encodeQueryString(patientClientDto.getFamilyName());
		}
		if (patientClientDto.getSex() != null) {
			gpDataAccess += "&gender=" + URL.encodeQueryString(patientClientDto.getSex());
		}
		// Optional date range parameters
		DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
		// Dates are written as eight digits, year then month then day; either bound may be absent,
		// which leaves that end of the range open.
		if (startDate.getDate() != null) {
			gpDataAccess += "&start=" + URL.encode(dateFormater.format(startDate.getDate()));
		}
		if (endDate.getDate() != null) {
			gpDataAccess += "&end=" + URL.encode(dateFormater.format(endDate.getDate()));
		}
		// Pass the user's SAML identity assertion for GPData access
		String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
		// The assertion is handed to UtilUrl.loadFrame under the parameter name saml, together
		// with the built URL.
		UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
	}
	
	@Override
	public void reset() {
		// Loading about:blank empties the frame so no earlier patient's data stays visible.
		gpDataFrame.setUrl("about:blank");
	}
}
