/*
 * Shows one organization as a clickable card in a care-provider list and links it to a shared map.
 * The constructor builds empty panels and starts HPD searches keyed by the organization id: one
 * for endpoints, one for locations and, when requested, one for healthcare services. The endpoint
 * callback fills the card through createDataGrid whether the search succeeds or fails, so the
 * homepage icon is enabled only if a "homepage" endpoint came back. The location callback places a
 * single map marker and enables the map icon. Clicking the card or the map icon pans the map to
 * that marker, and language events from the event bus replace the tooltip texts.
 */
package com.lanbelor.gwt.module.cplocate.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.maps.client.MapWidget;
import com.google.gwt.maps.client.base.LatLng;
import com.google.gwt.maps.client.events.click.ClickMapEvent;
import com.google.gwt.maps.client.events.click.ClickMapHandler;
import com.google.gwt.maps.client.overlays.InfoWindow;
import com.google.gwt.maps.client.overlays.InfoWindowOptions;
import com.google.gwt.maps.client.overlays.Marker;
import com.google.gwt.maps.client.overlays.MarkerOptions;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.cplocate.client.gui.resources.CareProviderLocateTableResources;
import com.lanbelor.gwt.module.cplocate.client.module.mvp.view.CareProviderLocatorViewImpl;
import com.lanbelor.gwt.module.intercommunication.client.events.global.ExternalContentWindowOpenEvent;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.CareProviderResourceItem;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderHPDContainer;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTableItem;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class CPLocateResourceItem extends ResourceTableItem
{
  /**
   * Map shared with the caller. While it is null, createAndSetMarkers and addMarker create
   * nothing, and clicks on the card do nothing.
   */
  private MapWidget gMaps = null;
  /**
   * List owned by the caller. addMarker appends each marker it places here, so the caller can find
   * markers from every item.
   */
  private List<Marker> gMapsMarkerList = null;
  /**
   * Set together with infoWindow in createAndSetMarkers. It stays null when no location has a
   * usable position, and setPositionMarker then does nothing.
   */
  private Marker positionMarker = null;
  private InfoWindow infoWindow = null;
  private FhirObjectWrapper organizationFhirObject = null;
  /**
   * Widget passed to initWidget. It holds the organization card above the healthcare-service list.
   */
  private MaterialPanel rootPanel = null;
  private MaterialRow organizationPanel = null;
  /**
   * Receives one CareProviderResourceItem per healthcare service found. It is created hidden in
   * the constructor.
   */
  private MaterialPanel healthcareServicePanel = null;
  
  /**
   * Created on first use by getEndpoints. Only the endpoint search callback fills it.
   */
  private List<FhirObjectWrapper> endpoints = null;
  /**
   * Created on first use by getLocations. Only the location search callback fills it.
   */
  private List<FhirObjectWrapper> locations = null;
  
  /**
   * Built when the field is set, so onLanguageChange can set tooltips even before createDataGrid
   * has placed the icons.
   */
  private MaterialIcon homepageIcon = new MaterialIcon(IconType.HOME);  
  private MaterialIcon mapIcon = new MaterialIcon(IconType.LOCATION_ON);
  
  /**
   * Holds the use-case chips. loadResourcesFromBundle creates it, and createDataGrid adds it to
   * the card.
   */
  private MaterialRow useCaseRow = null;
  
  private LanguageProvideEventHandler languageProvideHandler = null;
  private LanguageChangeEventHandler languageChangeHandler = null;
  private HandlerRegistration languageProvideRegistration = null;
  private HandlerRegistration languageChangeRegistration = null;
  
  /**
   * Defaults used as tooltips until a language event supplies localized text. The homepage value
   * is also the window name passed to accessLink.
   */
  private String homepage = "Homepage";
  private String map = "Karte";

  public CPLocateResourceItem(MapWidget gMaps, List<Marker> gMapsMarkerList, FhirObjectWrapper organizationFhirObject, FhirObjectWrapper bundleObject,
      HashMap<CareProviderLocatorViewImpl.HpdModelCollection, CodeItem> bundleMap, boolean isUseCaseDisplayed, List<SchemeSet> hpdUseCaseSchemesets, String linkTarget) throws Exception
  {
    // ---< Resource Init >---
    CareProviderLocateTableResources.INSTANCE.gss().ensureInjected();

    // ---< Preparation >---
    this.gMaps = gMaps;
    this.gMapsMarkerList = gMapsMarkerList;
    this.organizationFhirObject = organizationFhirObject;
    
    // ---< init Widgets >---
    organizationPanel = new MaterialRow();
    organizationPanel.setMarginBottom(0);
    organizationPanel.setPaddingTop(5);
    organizationPanel.setPaddingBottom(5);
    // Normal white space lets long organization names and addresses wrap inside the row.
    organizationPanel.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NORMAL);
    organizationPanel.setGrid("s12 m12 l12");
    // A click anywhere on the card centers the map on this organization's marker. stopPropagation
    // keeps the click from bubbling to enclosing widgets.
    organizationPanel.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        event.stopPropagation();
        try
        {
          // If no marker has been placed yet, this call does nothing.
          setPositionMarker();
        }
        catch (Exception e)
        {
          GWT.log("Unable to access map", e);
        }
      }      
    });
    healthcareServicePanel = new MaterialPanel();
    // Kept hidden. Healthcare-service items are still added to it by the service search callback.
    healthcareServicePanel.setVisible(false);
    
    rootPanel = new MaterialPanel();
    rootPanel.setPadding(0);
    rootPanel.add(organizationPanel);    
    rootPanel.add(healthcareServicePanel);    
    // Only starts the searches and returns. The card content is added later, when the endpoint
    // callback calls createDataGrid, so rootPanel is empty when initWidget runs.
    loadResourcesFromBundle(bundleObject, bundleMap, false, hpdUseCaseSchemesets, linkTarget);    
    initWidget(rootPanel);    


    // ---< Event Standard Handling >---
    ClientFactory clientFactory = GWT.create(ClientFactory.class);
    EventBus eventBus = clientFactory.getEventBus();
    languageProvideHandler = new LanguageProvideEventHandler()
    {
      @Override
      public void onLanguageProvide(LanguageProvideEvent event)
      {
        onLanguageChange(event);
      }
    };
    // Bound to this item as source, so it only hears provide events aimed at this widget.
    languageProvideRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageProvideHandler);
    // Unlike the provide handler, this one listens to every source on the bus.
    languageChangeHandler = new LanguageChangeEventHandler()
    {
      @Override
      public void onLanguageChange(LanguageChangeEvent event)
      {
        CPLocateResourceItem.this.onLanguageChange(event);
      }
    };
    // If this registration is still present when onLoad runs, onLoad does not register the
    // handlers a second time.
    languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);

    // ---< Standard Event >---
    eventBus.fireEvent(new LanguageRequestEvent(this));
  }
  
  /**
   * Id of the wrapped organization. It is sent as the "organization" parameter in every HPD
   * search. Any error reading it is passed on to the caller.
   */
  public String getOrgID() throws Exception
  {
    return organizationFhirObject.getId();
  }

  /**
   * Fills organizationPanel with a logo column and an info column holding the name, the homepage
   * and map icons, the address and the use-case chips. It reads the endpoint list and useCaseRow,
   * so it must run only after the endpoint search has finished and after loadResourcesFromBundle
   * has created useCaseRow.
   */
  private void createDataGrid(String linkTarget) throws Exception
  {
    GWT.log("CPLocateResourceItem.createDataGrid ...");

    MaterialColumn logoColumn = new MaterialColumn();
    logoColumn.setGrid("s3 m2 l2");

    MaterialRow row = new MaterialRow();
    row.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().rowStyleCenter());

    MaterialImage image = new MaterialImage();
    try 
    {
      GWT.log("CPLocateResourceItem.createDataGrid : load and add Image");
      // The logo is stored as base64 PNG data in an organization extension. Any error reading it
      // is logged and leaves an empty image, and the rest of the card is still built.
      FhirObjectWrapper fhirObject = organizationFhirObject.getXPathSelect("extensionOrganizationImage");
      String value = fhirObject.getValue("data");
      if(value != null && !value.isEmpty())
      {
        image.setUrl("data:image/png;base64," + value);
        image.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().organizationImage());
      }
    }
    catch(Exception e)
    {
      GWT.log("createDataGrid : Error accessing organizationData : " + e.getMessage(), e);
    }       
    row.setMarginBottom(0);
    row.add(image);
    logoColumn.add(row);
    organizationPanel.add(logoColumn);

    MaterialColumn orgInfoColumn = new MaterialColumn();
    orgInfoColumn.setGrid("s9 m10 l10");
    
    MaterialRow nameRow = new MaterialRow();
    nameRow.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().nameStyle());

    MaterialRow orgInfoSubRow = new MaterialRow();
    orgInfoSubRow.setMarginBottom(0);
    try 
    {
      GWT.log("CPLocateResourceItem.createDataGrid : Setting OrganizationName");      
      String name = organizationFhirObject.getValue("name");
      MaterialLabel nameLabel = new MaterialLabel();
      // An empty or missing name leaves a blank label, so the layout of the row stays the same.
      if(name != null && !name.isEmpty())
      {        
        nameLabel.setText(name);
      }
      nameRow.add(nameLabel);
    }
    catch(Exception e)
    {
      GWT.log("createDataGrid : Error accessing organizationData : " + e.getMessage(), e);
    }       
    orgInfoColumn.add(nameRow);

    GWT.log("CPLocateResourceItem.createDataGrid : Adding Map and Gallery Icons");
    MaterialColumn iconColumn = new MaterialColumn();
    iconColumn.setGrid("s2 m2 l1");
    iconColumn.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().gridStyleIcon());

    homepageIcon.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().galleryImage());

    // The icon is enabled only when an endpoint has connectionType code "homepage", compared
    // ignoring case. The handler looks the endpoint up again on each click.
    if(getEndpointWithCode("homepage") != null)
    {
      homepageIcon.addClickHandler(new ClickHandler()
      {
        @Override
        public void onClick(ClickEvent event)
        {
          try
          {
            event.stopPropagation();
            // homepage is read when the click happens, so the tooltip text current at that time
            // becomes the window name.
            accessLink(getEndpointWithCode("homepage"), homepage, linkTarget);
          }
          catch (Exception e)
          {
            GWT.log("Unable to access Gallery", e);
          }
        }      
      });
    }
    else
    {
      homepageIcon.setEnabled(false);
    }

    iconColumn.add(homepageIcon);

    mapIcon.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().mapImage());
    
    mapIcon.addClickHandler(new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        try
        {          
          setPositionMarker();
        }
        catch (Exception e)
        {
          GWT.log("Unable to access map", e);
        }
      }      
    });
    // If the location callback has already placed the marker, the icon is enabled now. Otherwise
    // addMarker enables it later, because the two callbacks can finish in either order.
    mapIcon.setEnabled(positionMarker != null);

    iconColumn.add(mapIcon);

    orgInfoSubRow.add(iconColumn);

    GWT.log("CPLocateResourceItem.createDataGrid : Adding Address-data");
    MaterialColumn addressColumn = new MaterialColumn();

    MaterialRow streetRow = new MaterialRow();
    streetRow.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().rowStyleDefault());
    String line = organizationFhirObject.getValue("line");
    MaterialLabel streetLabel = new MaterialLabel();
    streetLabel.setFloat(Style.Float.LEFT);
    streetLabel.setMarginRight(5);
    if(line != null && !line.isEmpty())
    {
      streetLabel.setText(line);
    }
    streetRow.add(streetLabel);

    MaterialRow cityRow = new MaterialRow();
    cityRow.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().rowStyleDefault());
    MaterialLabel cityLabel = new MaterialLabel();
    cityLabel.setFloat(Style.Float.LEFT);
    cityLabel.setMarginRight(5);
    
    // City and postal code are joined with a space, so city "Town" and code "1234" give "Town
    // 1234". A postal code without a city is not shown, and the label is then left empty.
    String address = "";
    String city = organizationFhirObject.getValue("city");
    String postalCode = organizationFhirObject.getValue("postalCode");    
    
    if(city != null && !city.isEmpty())
    {
      if(postalCode != null && !postalCode.isEmpty())
      {
        address = city + " " + postalCode;
      }
      else
      {
        address = city;
      }
    }  
    cityLabel.setText(address);
    cityRow.add(cityLabel);

    addressColumn.add(streetRow);
    addressColumn.add(cityRow);

    orgInfoSubRow.add(addressColumn);

    orgInfoColumn.add(orgInfoSubRow);

    // Chips that the healthcare-service callback adds after this point still appear, because the
    // row is already attached here.
    orgInfoColumn.add(useCaseRow);

    organizationPanel.add(orgInfoColumn);
  }
  
  /**
   * Starts the endpoint, location and optional healthcare-service searches, all for the same
   * organization id. Each callback wraps the returned bundle with the matching model from
   * bundleMap. Errors while building a request are caught and logged and do not reach the
   * constructor.
   */
  private void loadResourcesFromBundle(FhirObjectWrapper bundleObject, HashMap<CareProviderLocatorViewImpl.HpdModelCollection, CodeItem> bundleMap, boolean isUseCaseDisplayed, List<SchemeSet> hpdUseCaseSchemesets, String linkTarget)
  {
    // ---< Endpoint >---
    GWT.log("CPLocateResourceItem.loadResourcesFromBundle : Unpacking Endpoints...");
    try 
    {
      GWT.log("CPLocateResourceItem.loadResourcesFromBundle : HPDRq for Endpoint with OrgID="+getOrgID());
      
      HpdSearchRequest endpointRq = new HpdSearchRequest("Endpoint");
      endpointRq.addParameter("organization", new HpdStringValue(getOrgID()));
      
      // onSuccess and onFailure both call createDataGrid, so the card is always drawn. On failure
      // or a null result, the endpoint list stays empty and the homepage icon is disabled.
      EhrRS_HpdConsumer.Util.getInstance().search(endpointRq, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>()
      {
        @Override
        public void onSuccess(HpdBundleResponse result)
        {
          if(result != null)
          {
            GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess : Unpacking Endpoint...");
            try
            {
              FhirObjectWrapper endpointBundle = new FhirObjectWrapper(result.getBundle(), bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.EDPBundle));
              
              for(FhirObjectWrapper entry : endpointBundle.get("entry"))
              {
                // Entries without an Endpoint child are skipped. Every Endpoint in an entry is
                // kept and gets the EDP model, so its fields can be read later.
                List<FhirObjectWrapper> endpointList = entry.get("Endpoint", false);
                
                if(endpointList == null) continue;
                
                for(FhirObjectWrapper endpoint : endpointList)
                {
                  endpoint.setDataModel(bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.EDP));
                  getEndpoints().add(endpoint);
                }                
              }
            }
            catch(Exception e)
            {
              GWT.log("CPLocateResourceItem.loadResourcesFromBundle: Unable to extract Endpoints!", e);
              e.printStackTrace();
            }
          }
          try 
          {
            GWT.log("createDataGrid 1");
            createDataGrid(linkTarget);
          }
          catch (Exception e)
          {
            GWT.log("", e);
          }
        }
        @Override
        public void onFailure(Throwable caught)
        {
          SpiritGwtApplicationAccess.get().log().error("CPLocateResourceItem.loadResourcesFromBundle: Unable to load Endpoints for OrganizationID!", caught);
          try 
          {
            GWT.log("createDataGrid 2");
            createDataGrid(linkTarget);
          }
          catch (Exception e)
          {
            GWT.log("", e);
          }
        }
      }));
    }
    catch (Exception e)
    {
      GWT.log("", e);
    }
    // ---< Location >---    
    try 
    {
      // The location search has its own try block, so an exception while building the endpoint
      // request does not stop it.
      GWT.log("CPLocateResourceItem.loadResourcesFromBundle : HPDRq for Location with OrgID="+getOrgID());
      
      HpdSearchRequest locationRq = new HpdSearchRequest("Location");
      locationRq.addParameter("organization", new HpdStringValue(getOrgID()));
      
      EhrRS_HpdConsumer.Util.getInstance().search(locationRq, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>()
      {
        @Override
        public void onSuccess(HpdBundleResponse result)
        {
          if(result != null)
          {
            GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess : Unpacking Locations...");
            try
            {
              FhirObjectWrapper locactionBundle = new FhirObjectWrapper(result.getBundle(), bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.LOCBundle));
              
              for(FhirObjectWrapper entry : locactionBundle.get("entry"))
              {
                List<FhirObjectWrapper> locationList = entry.get("Location", false);
                
                if(locationList == null) continue;
                
                // Only the first Location of each entry is used. This differs from endpoints,
                // where all of them are kept.
                FhirObjectWrapper location = locationList.get(0);                  

                location.setDataModel(bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.LOC));
                GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess : adding location with ID=" + location.getId());
                getLocations().add(location);                  
              }              
              // Called once, after every entry is collected. It places at most one marker.
              createAndSetMarkers(getLocations());
            }
            catch(Exception e)
            {
              GWT.log("CPLocateResourceItem.loadResourcesFromBundle: Unable to extract Locations!", e);
              e.printStackTrace();
            }
          }
          else
          {
            GWT.log("CPLocateResourceItem.loadResourcesFromBundle: No Locations given!");
          }
        }
        @Override
        public void onFailure(Throwable caught)
        {
          SpiritGwtApplicationAccess.get().log().error("CPLocateResourceItem.loadResourcesFromBundle: Unable to load Locations for OrganizationID!", caught);
        }
      }));
      
      // ---< HealtchcareService >---    
      useCaseRow = new MaterialRow();
      // Created directly in this method, before any search callback can run, so createDataGrid
      // always finds it set when it is called from the endpoint callback.
      useCaseRow.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().rowStyleDefault());
      if(isUseCaseDisplayed)
      {        
        GWT.log("CPLocateResourceItem.createDataGrid : HPDRq for HCSs with OrgID="+getOrgID());
        // Asks the server to include the linked organization, location and endpoint resources. The
        // same map is passed to each CareProviderHPDContainer.
        HashMap<String, String> includeResourceMap = new HashMap<>();
        includeResourceMap.put("organization", "Organization");
        includeResourceMap.put("location", "Location");
        includeResourceMap.put("endpoint", "Endpoint");      
        
        HpdSearchRequest healthcareServiceRequest = new HpdSearchRequest("HealthcareService");
        healthcareServiceRequest.addParameter("organization", new HpdStringValue(getOrgID()));
        // Limits the search to services marked active.
        healthcareServiceRequest.addParameter("active", new HpdStringValue("true"));
        healthcareServiceRequest.setIncludeResourceMap(includeResourceMap);
        
        EhrRS_HpdConsumer.Util.getInstance().search(healthcareServiceRequest, new EhrPortalCallback<HpdBundleResponse>(new AsyncCallback<HpdBundleResponse>()
        {
          @Override
          public void onFailure(Throwable caught)
          {
            GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onFailure : Error loading HCSs...", caught);
            SpiritGwtApplicationAccess.get().log().error("CPLocateResourceItem.loadResourcesFromBundle.onFailure : Error loading HCSs...", caught);
          }
          
          @Override
          public void onSuccess(HpdBundleResponse result)
          {
            if(result != null)
            {
              GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess : Unpacking HealthcareServices...");
              try
              {
                FhirObjectWrapper bundleObject = new FhirObjectWrapper(result.getBundle(), bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.HCSBundle));
                
                for(FhirObjectWrapper entry : bundleObject.get("entry"))
                {
                  List<FhirObjectWrapper> hcsBundle = entry.get("HealthcareService", false);                 
                  
                  if(hcsBundle == null) continue;
                  
                  FhirObjectWrapper hcs = hcsBundle.get(0);
                  hcs.setDataModel(bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.HCS));
                  GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess : adding healthcareService with ID=" + hcs.getId());                    

                  // The use-case identifiers of each service become chips in useCaseRow. Services
                  // without them add no chips.
                  List<FhirObjectWrapper> identifierUseCase = hcs.get("identifierGenUseCase", false);
                  if(identifierUseCase != null)
                  {
                    // Keyed by code, so a code repeated within a service produces only one chip.
                    HashMap<String, String> useCaseFilterMap = new HashMap<>();
                                     
                    for(FhirObjectWrapper useCaseEntry : identifierUseCase)
                    {
                      String codeValue = useCaseEntry.getValue("value");
                      String displayValue = null;
                      if(hpdUseCaseSchemesets != null)
                      {
                        // The loop does not stop at the first match, so when two scheme sets both
                        // know a code, the display text from the later set is used.
                        for(SchemeSet useCaseSchemeSet : hpdUseCaseSchemesets)
                        {
                          Code useCaseCode = useCaseSchemeSet.getCode(codeValue);
                          if(useCaseCode != null)
                          {
                            displayValue = useCaseCode.getDisplay();
                          }
                        }
                      }
                      
                      // Falls back to the raw code. For example, a code "X1" found in no scheme
                      // set is shown as "X1".
                      if(displayValue == null || displayValue.isEmpty())
                      {
                        displayValue = codeValue;
                      }
                      
                      useCaseFilterMap.put(codeValue, displayValue);                        
                    }
                    
                    // HashMap iteration order is not fixed, so the chip order need not match the
                    // order of the identifiers.
                    Iterator<String> it = useCaseFilterMap.keySet().iterator();
                    while(it.hasNext())
                    {                
                      final MaterialChip useCaseChip = new MaterialChip(useCaseFilterMap.get(it.next()));
                      useCaseChip.addStyleName(CareProviderLocateTableResources.INSTANCE.gss().chip());
                      useCaseRow.add(useCaseChip);
                    }
                  }
                  
                  // The two overridden hooks are left empty, so selecting or updating an embedded
                  // service item does nothing here.
                  CareProviderResourceItem healthcareItem = new CareProviderResourceItem(new CareProviderHPDContainer(bundleObject, entry, includeResourceMap, 
                      bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.HCSBundle),
                      bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.HCS),
                      bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.ORG),
                      bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.LOC),
                      bundleMap.get(CareProviderLocatorViewImpl.HpdModelCollection.EDP)), linkTarget, true)
                  {
                    public void updateResource(FhirObjectWrapper resource) throws Exception {}

                    public void onResourceSelect(FhirObjectWrapper resource) {}
                  };
                  // The top border separates consecutive service items in the panel.
                  healthcareItem.setBorderTop();
                  healthcareServicePanel.add(healthcareItem);
                }              
              }
              catch(Exception e)
              {
                GWT.log("CPLocateResourceItem.loadResourcesFromBundleon.Success: Unable to extract HealthcareServices!", e);
                e.printStackTrace();
              }
            }
            else
            {
              GWT.log("CPLocateResourceItem.loadResourcesFromBundle.onSuccess: No HealthcareServices given!");
            }
          }
        }));
      }
    }
    catch(Exception e)
    { 
      GWT.log("loadResourcesFromBundle : Error creating HPDRQ", e);
      e.printStackTrace();
    }
  }
  
  // ---< Endpoint >---
  public List<FhirObjectWrapper> getEndpoints()
  {
    // The list is created on first access, so callers and the callbacks never get null.
    if (endpoints == null)
    {
      endpoints = new ArrayList<FhirObjectWrapper>();
    }
    
    return endpoints;
  }
  
  // ---< Location >---
  public List<FhirObjectWrapper> getLocations()
  {
    if (locations == null)
    {
      locations = new ArrayList<FhirObjectWrapper>();
    }
    
    return locations;
  }
  
  // ---< Helper Methods
  public FhirObjectWrapper getPositionFromLocation(FhirObjectWrapper location) throws Exception
  {
    // Returns the location's position only when there is exactly one position and both coordinates
    // are present. If either coordinate is not numeric, the parse error reaches the caller.
    if (location != null)
    {
      List<FhirObjectWrapper> position = location.get("position");

      if (position != null && position.size() == 1)
      {
        Double longitude = getLongitudeFromPosition(position.get(0));
        Double latitude = getLatitudeFromPosition(position.get(0));

        if (longitude != null && latitude != null)
        {
          return position.get(0);
        }
      }
    }

    return null;
  }

  public Double getLongitudeFromPosition(FhirObjectWrapper position) throws Exception
  {
    String longitude = position.getValue("longitude");

    if (longitude != null && longitude.length() != 0)
    {
      // new Double parses the text, so "47.5" gives 47.5. Text that is not a number throws
      // NumberFormatException.
      return new Double(longitude);
    }

    return null;
  }

  public Double getLatitudeFromPosition(FhirObjectWrapper position) throws Exception
  {
    String latitude = position.getValue("latitude");

    if (latitude != null && latitude.length() != 0)
    {
      return new Double(latitude);
    }

    return null;
  }
  
  /**
   * Returns the last endpoint whose first connectionType code equals the given code, ignoring
   * case. Endpoints without an id are skipped. An error on one endpoint is logged and the loop
   * goes on to the next one.
   */
  private FhirObjectWrapper getEndpointWithCode(String code)
  {
    FhirObjectWrapper endpoint = null;
    
    for(FhirObjectWrapper entry : getEndpoints())
    {
      try
      {
        if(entry.getId() != null && !entry.getId().isEmpty())
        {
          List<FhirObjectWrapper> connectionType = entry.get("connectionType", false);
          
          if(connectionType != null && !connectionType.isEmpty())
          {
            String value = connectionType.get(0).getValue("code");
    
            if(value != null && !value.isEmpty())
            {
              if(code.equalsIgnoreCase(value))
              {
                endpoint = entry;
              }
            }
          }
        }
      }
      catch(Exception e)
      {
        GWT.log("CPLocateResourceItem.getEndpointWithCode :  Unable to access 'connectionType'", e);
      }      
    }
    
    GWT.log("endpoint " + endpoint);
    
    return endpoint;
  }
  
  // Creates a marker for the first location that has a position
  private void createAndSetMarkers(List<FhirObjectWrapper> locations) throws Exception
  {
    // Without a map there is nowhere to place a marker, so the locations are ignored.
    if(gMaps == null) return;
    
    List<Marker> markerList = new ArrayList<>();
    
    if(locations != null && locations.size() > 0)
    {
      for(FhirObjectWrapper location : locations)
      {
        FhirObjectWrapper position = getPositionFromLocation(location);
              
        if (position != null)
        {
          Double latitude = getLatitudeFromPosition(position);
          Double longitude = getLongitudeFromPosition(position);
          // Both coordinates are known to be present, because getPositionFromLocation returned
          // non-null only after checking them.
          LatLng orgPos = LatLng.newInstance(latitude, longitude);
          
          InfoWindowOptions infoOptions = InfoWindowOptions.newInstance();
          // This content holding only the name is replaced below by the HTML content.
          infoOptions.setContent(organizationFhirObject.getValue("name"));
          
          String infoWidnowContent = "";
          
          FhirObjectWrapper fhirObject = organizationFhirObject.getXPathSelect("extensionOrganizationImage");
          String value = fhirObject.getValue("data");
          if(value != null && !value.isEmpty())
          {
            // Every organization value is escaped with htmlEscape before it is put into the
            // info-window HTML.
            infoWidnowContent = "<div style='float:left'><img src=\"data:image/png;base64," + SafeHtmlUtils.htmlEscape(value)  + "\" width=\"100px\"></div>";
          }
          
          infoWidnowContent += "<div style='float:right; padding: 0px 10px 10px 10px;'>";
          String name = organizationFhirObject.getValue("name");
          infoWidnowContent += name != null ? SafeHtmlUtils.htmlEscape(name) : name;
          
          String line = organizationFhirObject.getValue("line");
          String city = organizationFhirObject.getValue("city");
          String postalCode = organizationFhirObject.getValue("postalCode");
          
          if(line != null && !line.isEmpty())
          {
            infoWidnowContent += "<br/><br/>" + SafeHtmlUtils.htmlEscape(line);
          }
          
          if(city != null && !city.isEmpty())
          {
            infoWidnowContent += "<br/>" + SafeHtmlUtils.htmlEscape(city);
            

            if(postalCode != null && !postalCode.isEmpty())
            {
              infoWidnowContent += " " + SafeHtmlUtils.htmlEscape(postalCode);
            }
          }
          infoWidnowContent+="</div>";
          
          infoOptions.setContent(infoWidnowContent);
          
          // Both fields are replaced here. The marker click handler reads the fields when clicked,
          // not copies of them.
          infoWindow = InfoWindow.newInstance(infoOptions);
                
          MarkerOptions options = MarkerOptions.newInstance();
          options.setPosition(orgPos);
          options.setTitle(organizationFhirObject.getValue("name"));
          positionMarker = Marker.newInstance(options);
          positionMarker.addClickHandler( new ClickMapHandler()
          { 
              @Override
              public void onEvent(ClickMapEvent event) {
                infoWindow.open(gMaps, positionMarker);
              } 
            }); 
          
          addMarker(positionMarker);
          // Stops after the first location with a usable position, so each organization gets at
          // most one marker.
          return;
        }
        else
        {
          GWT.log("createAndSetMarkers: No position set in Location with ID=" + location.getId());
        }
      }
    }
    else
    {
      GWT.log("createAndSetMarkers: No locations set, no Markers created");
    }
  }
  
  /**
   * Does nothing until a marker exists. infoWindow is set together with positionMarker, so it is
   * available whenever this branch runs.
   */
  private void setPositionMarker()
  {
    if(gMaps != null && positionMarker != null)
    {
      gMaps.panTo(positionMarker.getPosition());
      // Zoom 15 is a fixed close-up level applied on every click.
      gMaps.setZoom(15);
      
      infoWindow.open(gMaps, positionMarker);
      
      // Scrolls down by the viewport height plus 120 pixels, to bring the map into view.
      Window.scrollTo(0, Window.getClientHeight()+120);
    }
  }
  
  /**
   * Opens the endpoint's "address" value. If the value is missing, trim throws; the error is
   * caught below and logged, and nothing opens.
   */
  private void accessLink(FhirObjectWrapper resource, String windowName, String linkTarget)
  {
    try
    {
      String address = resource.getValue("address").trim();
      SpiritGwtApplicationAccess.get().log().debug("callCareProviderInfo: open address='"+address+"'");
      // With a link target, the browser opens the address directly. Without one, an
      // ExternalContentWindowOpenEvent carrying windowName is fired on the event bus instead.
      if(linkTarget != null)
      {
        Window.open(address, linkTarget, ""); 
      }
      else
      {
        ClientFactory clientFactory = GWT.create(ClientFactoryImpl.class);
        EventBus eventBus = clientFactory.getEventBus();

        eventBus.fireEvent(new ExternalContentWindowOpenEvent(windowName, address));
      }
    }
    catch(Exception e)
    {
      GWT.log("accessLink: Error accessing 'address'", e);
      SpiritGwtApplicationAccess.get().log().error("accessLink: Error accessing 'address'", e);
    }
  }  
  
  /**
   * Attaches the marker to the map, records it in the caller's list, pans to it and enables the
   * map icon. It is a no-op when the map or the marker is null.
   */
  private void addMarker(Marker marker)
  {
    if(gMaps != null && marker != null)
    {      
      marker.setMap(gMaps);

      gMapsMarkerList.add(marker);
      
      gMaps.panTo(marker.getPosition());

      mapIcon.setEnabled(true);
      
      Window.scrollTo(0, Window.getClientHeight()+120);
    }
  }
  
  @Override
  protected void onLoad()
  {
    super.onLoad();
    // Registers again only after onUnload has cleared the registrations. The first attach after
    // the constructor therefore does not add the handlers twice.
    if(languageChangeRegistration == null)
    {
      ClientFactory clientFactory = GWT.create(ClientFactory.class);
      EventBus eventBus = clientFactory.getEventBus();
      languageProvideRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageProvideHandler);
      languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, languageChangeHandler);
      // Asks for the current language again, since changes fired while the item was detached were
      // not received.
      eventBus.fireEvent(new LanguageRequestEvent(this));
    }
  }
  
  @Override
  protected void onUnload()
  {
    // Removes both handlers, so a detached item stops reacting to language events. Setting the
    // fields to null lets onLoad register again on the next attach.
    if(languageProvideRegistration != null)
    {
      languageProvideRegistration.removeHandler();
      languageProvideRegistration = null;
    }
    if(languageChangeRegistration != null)
    {
      languageChangeRegistration.removeHandler();
      languageChangeRegistration = null;
    }
    super.onUnload();
  }
  
  /**
   * Both handlers end here. It reads the two localized strings and applies them as icon tooltips,
   * and the homepage text is also used as the external window name.
   */
  private void onLanguageChange(LanguageEvent event)
  {
    homepage = event.getLanguageProperties().getString("healthcare.service.homepage");
    map = event.getLanguageProperties().getString("healthcare.service.map");
    
    homepageIcon.setTooltip(homepage);
    mapIcon.setTooltip(map);
  }
}
