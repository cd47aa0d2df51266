/*
 * Shows GP data for a patient inside an embedded frame. initializeInternal builds the UiBinder
 * layout and reads the target URL and two domain IDs from the module config. search then matches
 * the patient's identifiers against those domain IDs and appends identity and demographic query
 * parameters to the URL. It passes that URL, the name saml and the user's base64 identity
 * assertion to UtilUrl.loadFrame. A missing patient, missing identifiers or a missing NHS ID
 * instead lead to reset, which points the frame at about:blank.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowInfo;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.gpdata.GPDataModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialPanel;

import java.util.List;

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
    /**
     * GWT.create generates the binder from the nested interface and its matching template.
     */
    private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);
    interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> {}
    
    // -------------------------------------------------- RESOURCES ------------------------------------------------------
    @UiField
    protected ResourcesGPDataView resources = null;
    @UiField
    public MaterialPanel rootPanel = null;
    
    // -------------------------------------------------- MODULE ------------------------------------------------------
    @UiField
    public Frame gpDataFrame = null;
    
    private String gpDataUrl = null;
    private String gpDataNHSDomainID = null;
    private String gpDataODSDomainID = null;
    
    public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        super(GWT.<ResourcesGPDataView> create(ResourcesGPDataView.class), moduleContext);
    }
    
    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        // Takes the resources object the constructor created with GWT.create and the base class
        // kept, and casts it to its concrete type.
        resources = (ResourcesGPDataView) super.resources;
        // Styles have to be injected before widgets that use them are shown; ensureInjected does
        // nothing when they are already injected.
        resources.gss().ensureInjected();
        
        // createAndBindUi fills the @UiField fields, so gpDataFrame and rootPanel are null until
        // this line has run.
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        
        // Makes the frame fill its container.
        gpDataFrame.setSize("100%", "100%");
         
        try
        {
            GPDataModuleConfig config = getModuleClientConfig();
            // Without a config all three fields stay null. search then finds no NHS match, because
            // equals against null is false, and shows the missing-ID window.
            if(config != null)
            {
                gpDataNHSDomainID = config.getNhsDomainID();
                gpDataODSDomainID = config.getOdsDomainID();
                gpDataUrl = config.getGPDataURL();
            }
        }
        catch(Exception e)
        {
            // A config failure is only logged. Initialization still reports success below, keeping
            // whichever fields were set before the exception.
            clientFactory.getLogger().error("setPresenter-error", e);
        }

        callback.onSuccess(true);
    }

    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        return (GPDataModuleConfig) super.getModuleClientConfig();
    }
    
    @Override
    public void search(EhrPatientClientDto patient)
    {
        // A null patient or an empty identifier list clears the frame without any message, unlike
        // a missing NHS ID below.
        if(patient == null)
        {
            reset();
            return;
        }
        
        List<EhrPIDClientDto> patientIDs = patient.getPid();
        if(patientIDs == null || patientIDs.isEmpty()) 
        {
            reset();
            return;
        }
        
        EhrPIDClientDto nhsid = null;
        EhrPIDClientDto odsid = null;
        // Each identifier is matched by its domain's universal ID. If several identifiers match
        // one domain, the last one wins; if both configured IDs are equal, the NHS branch takes
        // the match and odsid stays null.
        for (EhrPIDClientDto patientID : patientIDs)
        {
            String domainID = patientID.getDomain().getAuthUniversalID();
            if(domainID != null && domainID.equals(gpDataNHSDomainID))
            {
                nhsid = patientID;
            }
            else if(domainID != null && domainID.equals(gpDataODSDomainID))
            {
                odsid = patientID;
            }
        }
        
        // The NHS ID is required; the ODS ID is optional and is added only when found.
        if(nhsid == null)
        {
        	reset();
        	new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();
        	return;
        }
        
        // ----- Setup URL
        String gpDataAccess = gpDataUrl;
        // URL Param NHS
    	if(gpDataUrl.contains("?"))
    		gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
    	else
    		gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
    	// URL Param ODS
    	if(odsid != null)
        	gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
    	// URL Param DOB
    	if(patient.getBirthdate() != null)
    		gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
    	// URL Param Given
    	if(patient.getGivenName() != null)
    		gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
    	// URL Param Family
    	if(patient.getFamilyName() != null)
    		gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
    	// URL Param Gender
    	if(patient.getSex() != null)
    		gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
		// SAML assertion, posted in the body
    	String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
    	// nhsId is joined with ? or & depending on whether the configured URL already has a query.
    	// For example, a base ending in ?a=1 becomes ?a=1&nhsId=123, and a base without a query
    	// becomes ?nhsId=123. Every later parameter uses &, is skipped when its value is null, and
    	// is URL-encoded.
    	UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
    }
    
    @Override
    public void reset()
    {
        // about:blank empties the frame, so a previous patient's data does not stay visible.
        gpDataFrame.setUrl("about:blank");
    }
}
