package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

/**
 * 
 * This is the implementation of {@link GPDataView}.
 * 
 */

public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView {

    /**
     * Defines the interface for this widget UI-Binder.
     * 
     */

    interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> {
    }

    /**
     * The GWT UI-Binder implementing this view.
     */
    
    private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

    /**
     * The images/styles/strings resources of this widget.
     */
    
    @UiField
    protected ResourcesGPDataView resources = null;
    
    /**
     * The main panel of this view.
     */

    @UiField
    public MaterialPanel rootPanel = null;

    /**
     * The start date box of this view.
     */
    
    @UiField
    public SpiritMaterialDatePicker startDate = null;
    
    /**
     * The end date box of this view.
     */
    
    @UiField
    public SpiritMaterialDatePicker endDate = null;
    
    /**
     * The Button for starting the search.
     */
    
    @UiField
    public MaterialButton buttonSearch = null;
    
    /**
     * The frame used for displaying the GPData page.
     */
    
    @UiField
    public Frame gpDataFrame = null;

    /**
     * The url of the access point for the GPData page.
     */

    private String gpDataUrl = null;

    /**
     * The NHS domain ID for the NHS ID.
     */
    
    private String gpDataNHSDomainID = null;

    /**
     * The ODS domain ID for the ODS ID.
     */
    
    private String gpDataODSDomainID = null;
    
    /**
     * The currently selected patient.
     */
    
    private EhrPatientClientDto selectedPatient = null;
    
    /**
     * The constructor of this view.
     * 
     * @param moduleContext
     *            The module context of the module associated to this view.
     */

    public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        super(GWT.<ResourcesGPDataView> create(ResourcesGPDataView.class), moduleContext);
    }

    /**
     * The initialization of this view. It must call the callback at the end to indicate the view successfully initialized itself!
     * 
     * @param callback
     *            The callback to call when finished.
     */

    @Override
    protected void initializeInternal(final AsyncCallback<Boolean> callback) {
        resources = (ResourcesGPDataView) super.resources;
        resources.gss().ensureInjected();
        initWidget(uiBinder.createAndBindUi(this).asWidget());
        gpDataFrame.setSize("100%", "100%");
        try {
            GPDataModuleConfig config = getModuleClientConfig();
            if (config != null && config instanceof GPDataModuleConfig) {
                gpDataNHSDomainID = config.getNhsDomainID();
                gpDataUrl = config.getGPDataURL();
                gpDataODSDomainID = config.getOdsDomainID();
            }
        } catch (Exception e) {
            clientFactory.getLogger().error("setPresenter-error", e);
        }
        callback.onSuccess(true);
        //Dates in the future can't be selected.
        startDate.setDateMax(new Date());
        endDate.setDateMax(new Date());
    }

    /**
     * Returns the module client configuration.
     * 
     * @return The module client configuration.
     */
    
    @Override
    protected GPDataModuleConfig getModuleClientConfig(){
        return (GPDataModuleConfig) super.getModuleClientConfig();
    }
    
    /**
     * The click handler of the search button.
     * @param event The click event.
     */
    
    @UiHandler("buttonSearch")
    void onButtonSearch(ClickEvent event) {
        search(selectedPatient);
    }

    /**
     * Sets the selected patient and executes the search.
     * @param patient The selected patient. Can be null.
     */
    
    @Override
    public void search(EhrPatientClientDto patient) {
        this.selectedPatient = patient;
        if (patient == null)
            reset();
        else{
            List<EhrPIDClientDto> patientIDs = patient.getPid();
            if (patientIDs != null && !patientIDs.isEmpty()){
                EhrPIDClientDto nhsid = null;
                EhrPIDClientDto odsid = null;
                for (EhrPIDClientDto patientID : patientIDs){
                    String domainID = patientID.getDomain().getAuthUniversalID();
                    if (domainID != null && domainID.equals(gpDataNHSDomainID)){//NHS ID
                        nhsid = patientID;
                    }
                    else
                        if (domainID != null && domainID.equals(gpDataODSDomainID)){//ODS ID
                            odsid = patientID;
                        }
                }
                if (nhsid == null){
                    reset();
                    new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!").open();
                }
                else{
                    String gpDataAccess = gpDataUrl;
                    if (gpDataUrl.contains("?"))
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
                    DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
                    if (startDate.getDate() != null)
                        gpDataAccess += "&start="  + URL.encode(dateFormater.format(startDate.getDate()));
                    if (endDate.getDate() != null)
                        gpDataAccess += "&end="  +  URL.encode(dateFormater.format(endDate.getDate()));
                    String base64Saml = ((GPDataPresenter)presenter).getModule().getModuleManager().getUser().getBase64IdentityAssertion();
                    UtilUrl.loadFrame(gpDataFrame, gpDataAccess, "saml", base64Saml);
                }
            }
            else
                reset();
        }
    }

    /**
     * Resets the view to the state before the search.
     */
    
    public void reset(){
        gpDataFrame.setUrl("about:blank");
    }
}
