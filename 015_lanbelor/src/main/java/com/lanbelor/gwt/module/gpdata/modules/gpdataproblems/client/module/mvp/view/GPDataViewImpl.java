/*
 * Builds a GP data address from the selected patient and two optional dates and loads it into a
 * frame, or blanks the frame when the patient data does not fit. Configuration read during
 * initialization supplies the base address and the two identifier domains used to pick the
 * patient's NHS and ODS IDs. search stores the patient it is given, so the search button can rerun
 * the lookup later with the same patient and new dates. reset only sets the frame to a blank page.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

/**
 * Shows the GPData page in a frame. The frame URL is built from the patient's NHS and ODS
 * identifiers, birth date, names and sex and the chosen date range; the user's identity
 * assertion is posted in the request body.
 */
public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
    interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl>
    {
    }

    private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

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
    
    private String gpDataUrl = null;
    private String gpDataNHSDomainID = null;
    private String gpDataODSDomainID = null;
    
    private EhrPatientClientDto selectedPatient = null;
    
    public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
    {
        super(GWT.<ResourcesGPDataView> create(ResourcesGPDataView.class), moduleContext);
    }

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback)
    {
        resources = super.resources;
        // Styles are injected before the UI is bound, so the widgets created next already have
        // their CSS classes available.
        resources.gss().ensureInjected();
        initWidget(uiBinder.createAndBindUi(this).asWidget());
                
        gpDataFrame.setSize("100%","100%");

        try
        {
            // If no configuration is found, the base address and both domain IDs stay null, and
            // search then finds no NHS ID match and shows the missing-ID window.
            GPDataModuleConfig config = getModuleClientConfig();
            if (config != null && config instanceof GPDataModuleConfig)
            {
                gpDataNHSDomainID = config.getNhsDomainID();
                gpDataUrl = config.getGPDataURL();
                gpDataODSDomainID = config.getOdsDomainID();
            }
        }
        catch (Exception ex)
        {
            // A failure while reading configuration is only logged; initialization still reports
            // success below.
            clientFactory.getLogger().error("setPresenter-error", ex);
        }

        callback.onSuccess(true);

        // Both pickers cap selection at the time initialization ran, so no later date can be
        // chosen.
        startDate.setDateMax(new Date());
        endDate.setDateMax(new Date());

        
    }
    
    @Override
    protected GPDataModuleConfig getModuleClientConfig()
    {
        return (GPDataModuleConfig)super.getModuleClientConfig();        
    }

    @UiHandler("buttonSearch")
    void onButtonSearch(ClickEvent event)
    {
        // Reruns the search with the patient last passed to search and picks up the current picker
        // dates; with no patient yet, this just blanks the frame.
        search(selectedPatient);
    }

    public void search(EhrPatientClientDto patient)
    {
        selectedPatient = patient;
        if(patient == null)
            reset();
        else
        {
            List<EhrPIDClientDto> patientIDs = patient.getPid();
            // A null or empty identifier list gives nothing to match, so the frame is blanked
            // instead.
            if(patientIDs != null && patientIDs.isEmpty() == false)
            {
                EhrPIDClientDto nhsid = null;
    
                EhrPIDClientDto odsid = null;

                // Each identifier's domain is compared with the configured domain IDs; if several
                // identifiers share a domain, the last one in the list wins.
                for(EhrPIDClientDto patientID : patientIDs)
                {
                    String domainID = patientID.getDomain().getAuthUniversalID();
                    if(domainID != null && domainID.equals(gpDataNHSDomainID))
                        nhsid = patientID;
                    else if(domainID != null && domainID.equals(gpDataODSDomainID))
                        odsid = patientID;
                }

                if(nhsid != null)
                {
                    String gpDataAccess = gpDataUrl;
                    // For example, a base address with no query gets ?nhsId=…, one already holding
                    // ?a=1 gets &nhsId=…, and every later parameter is appended with &.
                    if(gpDataUrl.contains("?"))
                        gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
                    else
                        gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());

                    if(odsid != null)
                        gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());

                    if(patient.getBirthdate() != null)
                        gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());

                    if(patient.getGivenName() != null)
                        gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());

                    if(patient.getFamilyName() != null)
                        gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());

                    if(patient.getSex() != null)
                        gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());

                    // Dates are sent as eight-digit year-month-day strings, and an empty picker
                    // leaves out its parameter.
                    DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
                    if(startDate.getDate() != null)
                        gpDataAccess += "&start=" + URL.encode(dateFormater.format(startDate.getDate()));

                    if(endDate.getDate() != null)
                        gpDataAccess += "&end=" + URL.encode(dateFormater.format(endDate.getDate()));

                    // The identity assertion of the user held by the module manager is passed to
                    // UtilUrl.loadFrame under the name saml, together with the built address.
                    String base64Saml = presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();

                    UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
                }
                else
                {
                    // Without an NHS ID the frame is blanked, and a window names the patient by
                    // family and given name.
                    reset();
                    new SpiritMaterialWindowInfo("NHS ID missing","Patient " + patient.getFamilyName() + " "+patient.getGivenName() + 
                                                 " contains no NHS ID!").open();
                }
            }
            else
                reset();
        }
    }

    public void reset()
    {
        // Loading about:blank empties the frame without needing the configured address.
        gpDataFrame.setUrl("about:blank");
    }
}
