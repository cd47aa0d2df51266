/*
 * Shows a patient's GP data by loading a configured external page into a frame. During
 * initialization the view injects its styles and binds its template. It then reads the page URL
 * and two domain identifiers from the module configuration and caps both date pickers at the
 * current date. The presenter or the search button calls search, which picks the patient's
 * identifiers whose domains match the configured ones. It builds a query from them, the patient's
 * details and the chosen date range, and loads the result into the frame along with the user's
 * identity assertion. reset blanks the frame, and search falls back to it whenever there is
 * nothing to show.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
	public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
	{
		super(GWT.<ResourcesGPDataView>create(ResourcesGPDataView.class), moduleContext);
	}
	
	@Override
	protected void initializeInternal(AsyncCallback<Boolean> callback)
	{
		// The bound field of the same name hides the base class's field, so the bundle is copied
		// into it before the style sheet is injected and the template is bound.
		resources = (ResourcesGPDataView) super.resources;
		resources.gss().ensureInjected();
		
		initWidget(uiBinder.createAndBindUi(this).asWidget());
		
    	gpDataFrame.setSize("100%", "100%");
    	
    	try
    	{
	    	// If reading the configuration throws, the error is logged and the three settings stay
	    	// null, but the callback still reports success. A later search of a patient with
	    	// identifiers then matches none and shows the missing-ID window.
	    	GPDataModuleConfig config = getModuleClientConfig();
	    	
	    	if (config != null && config instanceof GPDataModuleConfig)
	    	{
	    		gpDataNHSDomainID = config.getNhsDomainID();
	    		gpDataUrl = config.getGPDataURL();
	    		gpDataODSDomainID = config.getOdsDomainID();
	    	}
    	}
    	catch (Exception e)
    	{
    		clientFactory.getLogger().error("setPresenter-error", e);
    	}   
    	
    	callback.onSuccess(true);
    	
    	// Capping both pickers at today keeps the chosen date range from reaching into the future.
    	startDate.setDateMax(new Date());
    	endDate.setDateMax(new Date()); 
	}
	
	@Override
	protected GPDataModuleConfig getModuleClientConfig() 
	{
		return (GPDataModuleConfig) super.getModuleClientConfig();
	}
    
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
    
    private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

	interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> {}
	
	private String gpDataUrl = null;
	private String gpDataNHSDomainID = null;
	private String gpDataODSDomainID = null;

	private EhrPatientClientDto selectedPatient = null;
	
	/**
	 * OnClick method for search button.
	 */
	@UiHandler("buttonSearch")
	void onButtonSearch(ClickEvent event) 
	{
		// Re-runs the search for the last patient passed in, so that a changed date range takes
		// effect; with no patient it only blanks the frame.
		search(selectedPatient);
	}
	
	/**
	 * Search function.
	 */
	public void search(EhrPatientClientDto patient)
	{
		// Stored before the null check, so that a null patient also clears the remembered one.
		selectedPatient = patient;
		
		if (patient == null)
		{
			reset();
			
			return;
		}

		List<EhrPIDClientDto> patientIDs = patient.getPid();
		
		if (patientIDs != null && !patientIDs.isEmpty())
		{
			EhrPIDClientDto nhsid = null;
			EhrPIDClientDto odsid = null;
			
			// If several identifiers share a configured domain, the last one wins. An identifier
			// matching both settings counts as nhsid, because the gpDataNHSDomainID test comes
			// first.
			for (EhrPIDClientDto patientID : patientIDs)
			{
				String domainID = patientID.getDomain().getAuthUniversalID();
				
				if (domainID != null && domainID.equals(gpDataNHSDomainID))
				{
					nhsid = patientID;
				}
				else if (domainID != null && domainID.equals(gpDataODSDomainID))
				{
					odsid = patientID;
				}	
			}
			
			if (nhsid == null)
			{
				reset();
				
				(new SpiritMaterialWindowInfo(
						"NHS ID missing", 
						"Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!")).open();
				
				return;
			}
			
			String gpDataAccess = gpDataUrl;
			
			// The first parameter joins with ? or & depending on whether the configured URL
			// already has a query: for example, a/b gives a/b?nhsId=123, while a/b?x=1 gives
			// a/b?x=1&nhsId=123.
			if (gpDataUrl.contains("?"))
			{
				gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
			}
			else
			{
				gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
			}
			
			if (odsid != null)
			{
				gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
			}
			
			if (patient.getBirthdate() != null)
			{
				gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
			}
			
			if (patient.getGivenName() != null)
			{
				gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
			}
			
			if (patient.getFamilyName() != null)
			{
				gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
			}
			
			if (patient.getSex() != null)
			{
				gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
			}
			
			// yyyyMMdd writes each picked date as eight digits, year then month then day, with no
			// separators.
			DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
			
			if (startDate.getDate() != null)
			{
				gpDataAccess += "&start=" + URL.encode(dateFormater.format(startDate.getDate()));
			}
			
			if (endDate.getDate() != null)
			{
				gpDataAccess += "&end=" + URL.encode(dateFormater.format(endDate.getDate()));
			}
			
			String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
			
			// The assertion goes in the body of a POST to the frame, not in its URL.
			UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
		}
		else
		{
			reset();
		}
	}
	
	/**
	 * Reset function.
	 */
	public void reset()
	{
		gpDataFrame.setUrl("about:blank");
	}
}
