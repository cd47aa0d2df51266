package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

//---------------------------------------
//GWT-View GPDataView
//--------------------------------------- 
//<-- TAG:CODE-GENERATOR:CONSTRUCT 
public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView {

	/// DEFINITION of specified UIBinder
	private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);


	/**
	 * Definition of UiBinderInterface used for resolving
	 * reference to GWT-View-Implementation
	 */
	interface GPDataViewImplUiBinder
	extends UiBinder<IsWidget, GPDataViewImpl> {};
	
	/// Definition of View's Resources
	@UiField 
	protected ResourcesGPDataView resources = null;
	
	@UiField
	public MaterialPanel rootPanel = null;
	
	@UiField
	public SpiritMaterialDatePicker startDate = null;	
	
	@UiField
	public SpiritMaterialDatePicker endDate = null;	

	@UiField
	public MaterialButton buttonSearch = null;	
	
	@UiField
	public Frame gpDataFrame = null;

	/**
	 * GPData Frame URL
	 */
	private String gpDataUrl = null;
	/**
	 * Both stay null without a module configuration; no patient ID can match then, so every search
	 * ends in the missing NHS ID message.
	 */
	private String gpDataNHSDomainID = null;
	private String gpDataODSDomainID = null;
	/**
	 * Kept so the search button can repeat the last search with new dates.
	 */
	private EhrPatientClientDto selectedPatient = null;

	/**
	 * Constructor of GWT-View GPDataViewImpl.
	 */
	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
		super(GWT.<ResourcesGPDataView>create(ResourcesGPDataView.class),moduleContext);
	}

	/**
	 * Initializes the GWT-View externally managed by GWT.Create().Provides final
	 * synchronous initialization and the eventual setting of the presenter. Due
	 * to the usage within external GWT-create, the evaluation of (GWT)CodeSplit
	 * has to be initiated at this place The CodeSplit is not defined as method
	 * parameter but as a Callback instead.
	 */
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback) {

		// Initialize Resources first!
		this.resources = (ResourcesGPDataView)super.resources;
		// Styles must be injected before the UiBinder widgets are built and rendered.
		this.resources.gss().ensureInjected();

		// Generate the final view from UI-Binder
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// Set manually assigned widgets and general view-setups
		// The frame extends across the whole view
		gpDataFrame.setSize("100%", "100%");

		// Setup the view as needed
		try 
		{
			// Read the user's module configuration if set
			GPDataModuleConfig config = this.getModuleClientConfig();			
			if (config != null && config instanceof GPDataModuleConfig)
			{
				this.gpDataNHSDomainID = config.getNhsDomainID();
				this.gpDataUrl = config.getGPDataURL();
				this.gpDataODSDomainID = config.getOdsDomainID();
			}

		} 
		catch(Exception e) 
		{
			// A failed read is only logged, so the domain IDs keep their previous (null) values.
			clientFactory.getLogger().error("setPresenter-error", e);
		}

		/* 
		 * Provide required Callback for final creation-process and the 
		 * synchronous initialization of the module. 
		 */
		callback.onSuccess(true);		
		
		// Restrict the Date Picker input selection
		startDate.setDateMax(new Date());
		// Both limits are the time of initialization and are not moved forward later.
		endDate.setDateMax(new Date());
	}
	
	/**
	 * The cast narrows the shared configuration type; a configuration of another type throws
	 * ClassCastException, which the caller catches and logs.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected GPDataModuleConfig getModuleClientConfig()
	{
		return (GPDataModuleConfig)super.getModuleClientConfig();
	}

	/**
	 * Repeats the search for the currently selected patient.
	 * 
	 * @param event
	 */
	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event)
	{
		// A null selection clears the frame instead of searching.
		this.search(this.selectedPatient);
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView#search(com.melvitro.cldtoehr.pat.EhrPatientClientDto)
	 */
	@Override
	public void search(EhrPatientClientDto patient) 
	{
		// Stored before validation, so even a patient that fails the checks becomes the target of
		// the search button.
		this.selectedPatient = patient;

		if (patient == null)
		{
			this.reset();
			return;
		}
		
		List<EhrPIDClientDto> patientIDs = patient.getPid();
		// Missing IDs clear the frame without any message, unlike a missing NHS ID.
		if (patientIDs == null || patientIDs.isEmpty()) 
		{
			this.reset();
			return;
		}

		EhrPIDClientDto nhsid = null;
		EhrPIDClientDto odsid = null;
		// If several IDs share a domain, the last one wins. An ID whose domain equals both
		// configured IDs counts only as NHS, because of the else-if.
		for ( EhrPIDClientDto patientID : patientIDs ) 
		{
			String domainID = patientID.getDomain().getAuthUniversalID();
			if (domainID != null && domainID.equals(this.gpDataNHSDomainID))
				nhsid = patientID;
			else if (domainID != null && domainID.equals(this.gpDataODSDomainID))
				odsid = patientID;
		}
		
		// Only the NHS ID is required; the ODS ID and all other parameters are optional.
		if ( nhsid == null )
		{
			this.reset();
			new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();			
			return;			
		}
		
		String gpDataAccess = this.gpDataUrl;
		// The first parameter needs "?" unless the base URL already has a query. Base "a" becomes
		// "a?nhsId=…", base "a?x=1" becomes "a?x=1&nhsId=…".
		if (this.gpDataUrl.contains("?"))
			gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
		else
			gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());

		if (odsid != null)
			gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
		
		if (patient.getBirthdate() != null)
			gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
		
		if (patient.getGivenName() != null)
			gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
		
		if (patient.getFamilyName() != null)
			gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
		
		if (patient.getSex() != null)
			gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
		
		// Date time format for URL parameters
		DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
		// Dates are sent as eight digits, year then month then day.
		if (this.startDate.getDate() != null)
			gpDataAccess += "&start=" + URL.encode(dateFormater.format(this.startDate.getDate()));
		
		if (this.endDate.getDate() != null)
			gpDataAccess += "&end=" + URL.encode(dateFormater.format(this.endDate.getDate()));
		
		String base64Saml = this.presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
		
		// The frame loads the built request, the assertion posted in its body.
		UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.GPDataView#reset()
	 */
	@Override
	public void reset() {
		// A blank page replaces any previously loaded patient data.
		gpDataFrame.setUrl("about:blank");
	}
}
