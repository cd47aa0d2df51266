package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view;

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
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.presenter.GPDataPresenter;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.resources.ResourcesGPDataView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.url.client.util.UtilUrl;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.Date;
import java.util.List;

/**
 * View of the GP data encounters module
 *
 */
public class GPDataViewImpl extends ViewBase<GPDataPresenter, ResourcesGPDataView> implements GPDataView
{
  interface GPDataViewImplUiBinder extends UiBinder<IsWidget, GPDataViewImpl> { }
  private static GPDataViewImplUiBinder uiBinder = GWT.create(GPDataViewImplUiBinder.class);

  @UiField
  protected ResourcesGPDataView resources = null;
  
  
  // Root panel of the module
  @UiField
  public MaterialPanel rootPanel = null;
  
  // The start date
  @UiField
  public SpiritMaterialDatePicker startDate = null;
  
  // The end date
  @UiField
  public SpiritMaterialDatePicker endDate = null;
  
  // The search button for the gpdata content
  @UiField
  public MaterialButton buttonSearch = null;
  
  
  // The frame containg the gp data resource
  @UiField
  public Frame gpDataFrame = null;
  
  
  private String gpDataUrl = null;
  private String gpDataNHSDomainID = null;
  private String gpDataODSDomainID = null;
  
  
  private EhrPatientClientDto selectedPatient = null;
  
  
  /**
   * Constructor of the GPDataViewImpl class
   * @param moduleContext the module context
   */
  public GPDataViewImpl(ModuleContext<GPDataPresenter, SpiritGwtApplicationModuleConfig> moduleContext)
  {
    super((ResourcesGPDataView) GWT.create(ResourcesGPDataView.class), moduleContext);
  }


  @Override
  protected void initializeInternal(AsyncCallback<Boolean> callback)
  {
    this.resources = (ResourcesGPDataView) super.resources;
    this.resources.gss().ensureInjected();

    // Create the widget defined in the UiBinder template
    this.initWidget(uiBinder.createAndBindUi(this).asWidget());
    this.gpDataFrame.setSize("100%", "100%");
    
    try
    {
      // Get client config for this module
      GPDataModuleConfig config = getModuleClientConfig();
      
      // Check if valid
      if(config != null && config instanceof GPDataModuleConfig)
      {
        // Extract the NHS and ODS domain ids from this config
        this.gpDataNHSDomainID = config.getNhsDomainID();
        this.gpDataUrl = config.getGPDataURL();
        this.gpDataODSDomainID = config.getOdsDomainID();
      }
    }
    catch (Exception e)
    {
      // Log errors while reading the config
      this.clientFactory.getLogger().error("setPresenter-error", e);
    }
    
    // If there are several methods that need to be initialized
    // before remember to echo the callback in the last init method
    callback.onSuccess(true);
    
    
    // Set the max values of the date pickers
    this.startDate.setDateMax(new Date());
    this.endDate.setDateMax(new Date());
  }

  /**
   * Get the client config for the module this view belongs to
   * @return the client config for the module this view belongs to
   */
  @Override
  protected GPDataModuleConfig getModuleClientConfig()
  {
    return (GPDataModuleConfig) super.getModuleClientConfig();
  }


  @UiHandler("buttonSearch")
  void onButtonSearch(ClickEvent e)
  {
    search(this.selectedPatient);
  }


  @Override
  public void search(EhrPatientClientDto patient)
  {
    this.selectedPatient = patient;
    
    if(patient == null)
    {
      reset();
      return;
    }
    
    List<EhrPIDClientDto> patientIDs = patient.getPid();
    
    // Check if their are any patient ids
    if(patientIDs == null || patientIDs.isEmpty())
    {
      // Patient with no id???
      reset();
      return;
    }
    
    // Lookup for the NHS ID
    EhrPIDClientDto nhsid = null;
    EhrPIDClientDto odsid = null;
    
    for(EhrPIDClientDto patientID : patientIDs)
    {
      String domainID = patientID.getDomain().getAuthUniversalID();
      
      if(domainID != null && domainID.equals(this.gpDataNHSDomainID))
      {
        nhsid = patientID;
      }
      else if(domainID != null && domainID.equals(this.gpDataODSDomainID))
      {
        odsid = patientID;
      }
    }
    
    // No NHS ID found??
    if(nhsid == null)
    {
      reset();
      
      // Create the NHS ID missing window
      SpiritMaterialWindowInfo window = new SpiritMaterialWindowInfo("NHS ID missing", "Patient " + patient.getFamilyName() + " " + patient.getGivenName() + " contains no NHS ID!");
      window.open();
      return;
    }
    
    // Open gp data
    String gpDataAccess = this.gpDataUrl;
    
    if(this.gpDataUrl.contains("?"))
    {
      gpDataAccess += "&nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
    }
    else
    {
      gpDataAccess += "?nhsId=" + URL.encodeQueryString(nhsid.getPatientID());
    }
    
    if(odsid != null)
    {
      gpDataAccess += "&odsId=" + URL.encodeQueryString(odsid.getPatientID());
    }
    
    if(patient.getBirthdate() != null)
    {
      gpDataAccess += "&dob=" + URL.encodeQueryString(patient.getBirthdate());
    }
    
    if(patient.getGivenName() != null)
    {
      gpDataAccess += "&given=" + URL.encodeQueryString(patient.getGivenName());
    }
    
    if(patient.getFamilyName() != null)
    {
      gpDataAccess += "&family=" + URL.encodeQueryString(patient.getFamilyName());
    }
    
    if(patient.getSex() != null)
    {
      gpDataAccess += "&gender=" + URL.encodeQueryString(patient.getSex());
    }
    
    DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMdd");
    
    if(this.startDate.getDate() != null)
    {
      gpDataAccess += "&start=" + URL.encode(dateFormater.format(this.startDate.getDate()));
    }
    
    if(this.endDate.getDate() != null)
    {
      gpDataAccess += "&end=" + URL.encode(dateFormater.format(this.endDate.getDate()));
    }
    
    String base64Saml = this.presenter.getModule().getModuleManager().getUser().getBase64IdentityAssertion();
    
    UtilUrl.loadFrame(this.gpDataFrame, gpDataAccess, "saml", base64Saml);
  }
  
  
  
  
  @Override
  public void reset()
  {
    this.gpDataFrame.setUrl("about:blank");
  }
  
}
