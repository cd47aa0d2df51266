package com.lanbelor.gwt.module.modules.cpsearch.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.global.ExternalContentWindowOpenEvent;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.HpdOrganizationTableRowResources;
import com.lanbelor.gwt.module.modules.cpsearch.client.module.mvp.presenter.CareProviderHPDContainer;
import com.lanbelor.hpdadministrator.common.client.fhir.FhirObjectWrapper;
import com.lanbelor.hpdadministrator.common.client.gui.search.ResourceTableItem;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.List;

/**
 * A table row for one care provider: a logo column, a name and address column with gallery and map
 * icons, and a button column. The whole layout is built in the constructor.
 */
public abstract class CareProviderResourceItem extends ResourceTableItem {

  private String name = null;

  private FhirObjectWrapper healthcareProviderResource = null;

  private MaterialRow panel = null;

  private MaterialButton appointmentButton = null;

  private MaterialButton homepageButton = null;

  private MaterialIcon galleryIcon = null;

  private MaterialIcon mapIcon = null;

  private HandlerRegistration languageProvideRegistration = null;

  private HandlerRegistration languageChangeRegistration = null;

  /**
   * These German defaults are used as window names until a LanguageProvideEvent replaces them with
   * translated texts.
   */
  private String appointment = "Terminbuchung";

  private String map = "Karte";

  private String homepage = "Homepage";

  private String gallery = "Galerie";

  /**
   * Crates a table row for the given care provider entity.
   * 
   * @param container
   *          the container object that defines the table row
   * @param linkTarget
   *          should be _blank, _self, _parent, _top
   * @throws Exception
   */
  public CareProviderResourceItem(final CareProviderHPDContainer container, String linkTarget) throws Exception {
    this(container, linkTarget, false);
  }

  /**
   * Crates a table row for the given care provider entity.
   * 
   * @param container
   *          the container object that defines the table row
   * @param isOrganizationChildItem
   *          a flag that defines if this table row is created as a child item of an organization row. This flag is
   *          needed in this case to avoid confusion in table rows about the name of the care provider service and
   *          organization. If this is true, only the healthcare service will be shown in this row, without a logo. If
   *          this is false, the organization name (if available), the healthcare service name and the logo will be
   *          displayed here.
   * @param linkTarget
   *          target where the link should be opened _blank, _self, _parent, _top
   * @throws Exception
   */
  public CareProviderResourceItem(final CareProviderHPDContainer container, String linkTarget, boolean isOrganizationChildItem) throws Exception {

    // The stylesheet is injected before any of its style names are assigned below. Repeated calls
    // inject it only once.
    HpdOrganizationTableRowResources.INSTANCE.gss().ensureInjected();
    this.healthcareProviderResource = container.getHealthcareService();

    this.panel = new MaterialRow();
    this.panel.setMarginBottom(0.0);
    this.panel.setPaddingTop(5.0);
    this.panel.setPaddingBottom(5.0);
    this.panel.getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NORMAL);
    this.panel.setGrid("s12 m12 l12");

    // ------------- Layout creation part ---------------------------------

    createDataGrid(container, linkTarget, isOrganizationChildItem);

    // The grid must be built before the language handlers below are registered, because
    // onLanguageChange writes to the buttons and icons created there.
    initWidget(this.panel);

    registerLanguageHandlers();

  }

  private void registerLanguageHandlers() {
    ClientFactory clientFactory = GWT.create(ClientFactory.class);
    EventBus eventBus = clientFactory.getEventBus();
    // Registered with this row as the source, so it only receives the LanguageProvideEvent that
    // answers this row's own request.
    this.languageProvideRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler() {

      @Override
      public void onLanguageProvide(LanguageProvideEvent event) {
        CareProviderResourceItem.this.onLanguageChange(event);
      }
    });

    this.languageChangeRegistration = eventBus.addHandler(LanguageChangeEvent.TYPE, new LanguageChangeEventHandler() {

      @Override
      public void onLanguageChange(LanguageChangeEvent event) {
        CareProviderResourceItem.this.onLanguageChange(event);
      }
    });

    // The request is fired only after both handlers exist, so an immediate reply is not missed.
    eventBus.fireEvent(new LanguageRequestEvent(this));
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    if (this.languageProvideRegistration == null) {
      registerLanguageHandlers();
    }
  }

  @Override
  protected void onUnload() {
    if (this.languageProvideRegistration != null) {
      this.languageProvideRegistration.removeHandler();
      this.languageProvideRegistration = null;
    }
    if (this.languageChangeRegistration != null) {
      this.languageChangeRegistration.removeHandler();
      this.languageChangeRegistration = null;
    }
    super.onUnload();
  }

  /**
   * sets the border for the top of the table row
   */
  public void setBorderTop() {
    this.panel.setBorderTop("1px solid rgb(220, 220, 220)");
  }

  /**
   * Getter for the care provider item's name.
   * 
   * @return the name of the care provider resource no matter if the data is in the organization or healthcare service.
   *         The order is: organization name, healthcare service name
   */
  public String getName() {
    // Null until the grid is built. It holds the organization name if that is present and
    // non-empty, otherwise the healthcare service name.
    return this.name;
  }

  /**
   * Method used to create the data grid content
   * 
   * @param container
   *          the container object of the resource
   * @param isOrganizationChildItem
   *          a flag that defines if this table row is created as a child item of an organization row. This flag is
   *          needed in this case to avoid confusion in table rows about the name of the care provider service and
   *          organization. If this is true, only the healthcare service will be shown in this row, without a logo. If
   *          this is false, the organization name (if available), the healthcare service name and the logo will be
   *          displayed here.
   * @param linkTarget
   *          defines where the link should be opened _blank, _self, _parent, _top
   * @throws Exception
   */
  private void createDataGrid(final CareProviderHPDContainer container, final String linkTarget, final boolean isOrganizationChildItem) throws Exception {

    /*
     * First column creation, needed for the organization image if necessary
     */
    MaterialColumn logoColumn = new MaterialColumn();
    // The column widths add up to 12 on each screen size. Large: 2 + 8 + 2. Medium: 2 + 7 + 3.
    // Small: 3 + 9 fills the line, and the s12 button column wraps onto its own line.
    logoColumn.setGrid("s3 m2 l2");
    MaterialRow row = new MaterialRow();
    row.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleCenter());
    MaterialImage image = new MaterialImage();

    // Child rows leave the image empty. The logo column is still added so that the columns stay
    // aligned.
    if (!isOrganizationChildItem) {
      try {
        // try to get an image value from the healthcare service
        String value = null;

        // The loop stops at the first non-empty photo data. If none is found, value keeps the last
        // entry's result, which may be null or empty.
        List<FhirObjectWrapper> photo = this.healthcareProviderResource.get("photo");
        if (photo != null) {
          for (FhirObjectWrapper entry : photo) {
            value = entry.getValue("data");
            if (value != null && !value.isEmpty()) {
              break;
            }
          }
        }

        // if there is no image data, take the data of the organization element "extensionOrganizationImage"

        FhirObjectWrapper organization = container.getOrganization();

        // The organization image is used only when the service has no photo and the organization
        // has a non-empty id. If the image element is missing, the resulting exception is caught
        // below and the row has no logo.
        if ((value == null || value.isEmpty()) && organization != null && organization.getId() != null && !organization.getId().isEmpty()) {
          FhirObjectWrapper fhirObject = organization.getXPathSelect("extensionOrganizationImage");
          value = fhirObject.getValue("data");
        }

        if (value != null && !value.isEmpty()) {
          // The data is placed into a PNG data URL, so it must already be base64 text.
          image.setUrl("data:image/png;base64," + value);
          image.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().organizationImage());
        }
      } catch (Exception e) {
        // Failures are only logged. The row is still built, just without a logo.
        GWT.log("createDataGrid : Error accessing organizationData : " + e.getMessage());
      }
    }
    row.setMarginBottom(0.0);
    row.add(image);
    logoColumn.add(row);

    this.panel.add(logoColumn);

    /*
     * The following code is to get the information that is needed for the display side. In this part, the data is
     * accessed if it exists and if it doesn't exist, the field will be left empty
     */
    MaterialColumn orgInfoColumn = new MaterialColumn();
    orgInfoColumn.setGrid("s9 m7 l8");

    MaterialRow organizationNameRow = new MaterialRow();
    organizationNameRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().nameStyle());
    MaterialRow orgInfoSubRow = new MaterialRow();
    orgInfoSubRow.setMarginBottom(0.0);

    // True only for rows that are not child items and whose organization has a non-empty id. It
    // decides where the service name is placed below.
    boolean hasOrg = false;
    if (!isOrganizationChildItem) {
      try {

        // get either the health care service or the organization values.
        // If the organization is used here, the organization name should be displayed instead of the name of the health care service.

        FhirObjectWrapper organization = container.getOrganization();

        if (organization != null && organization.getId() != null && !organization.getId().isEmpty()) {
          hasOrg = true;
          this.name = organization.getValue("name");
          MaterialLabel nameLabel = new MaterialLabel();
          if (this.name != null && !this.name.isEmpty()) {
            nameLabel.setText(this.name);
          }
          // The name row is added even when the name is empty, which keeps the heading slot in
          // place.
          organizationNameRow.add(nameLabel);
        }

      } catch (Exception e) {
        GWT.log("createDataGrid : Error accessing organizationData : " + e.getMessage());
      }
    }

    String hcsName = this.healthcareProviderResource.getValue("name");
    MaterialLabel hcsNameLabel = new MaterialLabel();
    // This fallback is why getName prefers the organization name and otherwise uses the service
    // name.
    if (this.name == null || this.name.isEmpty()) {
      this.name = hcsName;
    }
    hcsNameLabel.setText(hcsName);
    MaterialRow hcsNameRow = new MaterialRow();
    hcsNameRow.add(hcsNameLabel);

    // With an organization, its name is the heading, and the service name is shown in the address
    // column as a department line. When hasOrg is true, correctAddressWrapper returns at least the
    // organization, so that line is always added.
    if (hasOrg) {
      hcsNameRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().departmentStyle());
      orgInfoColumn.add(organizationNameRow);
    } else {
      hcsNameRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().nameStyle());
      orgInfoColumn.add(hcsNameRow);
    }

    MaterialColumn iconColumn = new MaterialColumn();
    // Within the sub row, icons and address share 12 columns: 2 + 10 on small and medium, 1 + 11
    // on large.
    iconColumn.setGrid("s2 m2 l1");
    iconColumn.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().gridStyleIcon());
    MaterialRow galleryRow = new MaterialRow();
    galleryRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());
    this.galleryIcon = new MaterialIcon(IconType.IMAGE);
    this.galleryIcon.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().galleryImage());
    // The endpoint is looked up again when clicked. A missing endpoint leaves the icon disabled
    // and without a handler.
    if (getEndpointWithCode(container, "galerie") != null) {
      this.galleryIcon.addClickHandler(new ClickHandler() {

        public void onClick(ClickEvent event) {
          try {
            // Stops the click from also reaching handlers on enclosing widgets such as the row.
            event.stopPropagation();
            // The translated text is read when the click happens, so a later language update is
            // applied.
            accessLink(getEndpointWithCode(container, "galerie"), CareProviderResourceItem.this.gallery, linkTarget);
          } catch (Exception e) {
            GWT.log("Unable to access Gallery", e);
          }
        }
      });
    } else {
      this.galleryIcon.setEnabled(false);
    }
    galleryRow.add(this.galleryIcon);

    MaterialRow mapRow = new MaterialRow();
    mapRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());
    this.mapIcon = new MaterialIcon(IconType.LOCATION_ON);
    this.mapIcon.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().mapImage());
    if (getEndpointWithCode(container, "karte") != null) {
      this.mapIcon.addClickHandler(new ClickHandler() {

        public void onClick(ClickEvent event) {
          try {
            event.stopPropagation();
            accessLink(getEndpointWithCode(container, "karte"), CareProviderResourceItem.this.map, linkTarget);
          } catch (Exception e) {
            GWT.log("Unable to access map", e);
          }
        }
      });
    } else {
      this.mapIcon.setEnabled(false);
    }
    mapRow.add(this.mapIcon);
    iconColumn.add(galleryRow);
    iconColumn.add(mapRow);

    orgInfoSubRow.add(iconColumn);

    MaterialColumn addressColumn = new MaterialColumn();
    addressColumn.setGrid("s10 m10 l11");
    FhirObjectWrapper addressObj = correctAddressWrapper(container, isOrganizationChildItem);
    // get other data from information object
    if (addressObj != null) {

      MaterialRow streetRow = new MaterialRow();
      streetRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());

      String street = addressObj.getValue("line");
      MaterialLabel streetLabel = new MaterialLabel();
      streetLabel.setFloat(Style.Float.LEFT);
      streetLabel.setMarginRight(5.0);
      if (street != null && !street.isEmpty()) {
        streetLabel.setText(street);
      }
      streetRow.add(streetLabel);

      MaterialRow cityRow = new MaterialRow();
      cityRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());

      MaterialLabel cityLabel = new MaterialLabel();
      cityLabel.setFloat(Style.Float.LEFT);
      cityLabel.setMarginRight(5.0);
      // The postal code is followed by a space, then the city. Example: "8000" and "Town" give
      // "8000 Town". A postal code alone gives "8000 ", and neither gives an empty label.
      String location = "";
      String postalCode = addressObj.getValue("postalCode");
      if (postalCode != null && !postalCode.isEmpty()) {
        location = location + postalCode + " ";
      }

      String city = addressObj.getValue("city");
      if (city != null && !city.isEmpty()) {
        location = location + city;
      }
      cityLabel.setText(location);
      cityRow.add(cityLabel);

      if (hasOrg) {
        addressColumn.add(hcsNameRow);
      }
      addressColumn.add(streetRow);
      addressColumn.add(cityRow);

    }

    orgInfoSubRow.add(addressColumn);

    orgInfoColumn.add(orgInfoSubRow);

    this.panel.add(orgInfoColumn);

    MaterialColumn buttonColumn = new MaterialColumn();
    buttonColumn.setGrid("s12 m3 l2");

    MaterialRow appointmentRow = new MaterialRow();
    appointmentRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());
    // Starts with the German literal, which onLanguageChange replaces.
    this.appointmentButton = new MaterialButton("Terminbuchung");
    this.appointmentButton.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().buttonStyleDefault());
    if (getEndpointWithCode(container, "term_plan") != null) {
      this.appointmentButton.addClickHandler(new ClickHandler() {

        public void onClick(ClickEvent event) {
          try {
            event.stopPropagation();
            accessLink(getEndpointWithCode(container, "term_plan"), CareProviderResourceItem.this.appointment, linkTarget);
          } catch (Exception e) {
            GWT.log("Unable to access appointment", e);
          }
        }
      });
    } else {
      this.appointmentButton.setEnabled(false);
    }

    appointmentRow.add(this.appointmentButton);

    MaterialRow infoRow = new MaterialRow();
    infoRow.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().rowStyleDefault());
    this.homepageButton = new MaterialButton("Homepage");
    this.homepageButton.addStyleName(HpdOrganizationTableRowResources.INSTANCE.gss().buttonStyleDefault());
    if (getEndpointWithCode(container, "homepage") != null) {
      this.homepageButton.addClickHandler(new ClickHandler() {

        public void onClick(ClickEvent event) {
          try {
            event.stopPropagation();
            accessLink(getEndpointWithCode(container, "homepage"), CareProviderResourceItem.this.homepage, linkTarget);
          } catch (Exception e) {
            GWT.log("Unable to access homepage", e);
          }
        }
      });
    } else {
      this.homepageButton.setEnabled(false);
    }
    infoRow.add(this.homepageButton);

    buttonColumn.add(appointmentRow);
    buttonColumn.add(infoRow);
    this.panel.add(buttonColumn);
  }

  /**
   * Method used to fix the address data in order to get either the location or the addresses from the organization.
   * 
   * @param isOrganizationChildItem
   *          a flag that defines if this table row is created as a child item of an organization row.
   * @param container
   *          container object that contains the real care provider service entity and it's related resources.
   * @return returns the correct address container or null if there is no address available
   * @throws Exception
   */
  private FhirObjectWrapper correctAddressWrapper(CareProviderHPDContainer container, boolean isOrganizationChildItem) throws Exception {

    // Takes the first location that is non-null and has a non-empty id. If there is none, the
    // organization's own address data is used. If neither exists, no address rows are shown.
    if (container.getLocations() != null && container.getLocations().isEmpty() == false) {
      /* if there are locations available, take the first valid location */
      FhirObjectWrapper location = null;
      for (FhirObjectWrapper entry : container.getLocations()) {
        if (entry != null && entry.getId() != null && !entry.getId().isEmpty()) {
          location = entry;
          break;
        }
      }

      if (location != null) {
        return location;
      }
    }

    if (container.getOrganization() != null && container.getOrganization().getId() != null && !container.getOrganization().getId().isEmpty()) {
      // if there are no locations but organizations
      return container.getOrganization();
    }

    return null;
  }

  /**
   * Method used to get a endpoint entry with a special code.
   * 
   * @param container
   *          the container object that contains the available endpoints
   * @param code
   *          the code to search form the list of endpoint resources
   * @return the desired endpoint resource or null
   */
  private FhirObjectWrapper getEndpointWithCode(CareProviderHPDContainer container, String code) {

    // The loop does not break, so the last endpoint whose first connectionType code matches,
    // ignoring case, is returned. Example: both "Homepage" and "homepage" match "homepage", and
    // the later one wins. A failing entry is logged and skipped.
    if (container.getEndpoints() != null && container.getEndpoints().isEmpty() == false) {
      FhirObjectWrapper endpoint = null;
      for (FhirObjectWrapper entry : container.getEndpoints()) {

        try {

          if (entry.getId() != null && !entry.getId().isEmpty()) {

            List<FhirObjectWrapper> connectionType = entry.get("connectionType", false);
            if (connectionType != null && !connectionType.isEmpty()) {

              String value = connectionType.get(0).getValue("code");

              if (value != null && !value.isEmpty() && code.equalsIgnoreCase(value)) {
                endpoint = entry;
              }
            }
          }
        } catch (Exception e) {
          GWT.log("CareProviderResourceItem.getEndpointWithCode :  Unable to access 'connectionType'", e);
        }
      }
      return endpoint;
    }

    return null;
  }

  /**
   * Method used to access the defined URL
   * 
   * @param resource
   *          the resource object to get and open the desired url from
   * @param windowName
   *          the name of the content window to open
   * @param linkTarget
   *          defines if a new browser window should be opened for this target link
   */
  private void accessLink(FhirObjectWrapper resource, String windowName, String linkTarget) {
    try {
      // A missing address or resource throws here. It is caught below, and nothing is opened.
      String address = resource.getValue("address").trim();
      SpiritGwtApplicationAccess.get().log().debug("callCareProviderInfo: open address='" + address + "'");

      // A given target opens the address in the browser. Without a target, a window-open event is
      // fired instead, named with the current translated text.
      if (linkTarget != null) {
        /* if there is a link target such like _blank or _top, then the default window.open mechanism should be used */
        Window.open(address, linkTarget, "");

      } else {
        /*
         * if there is no link target, then the eventbus which should open a new tab with the defined content is used
         */
        ClientFactory clientFactory = GWT.create(ClientFactoryImpl.class);
        EventBus eventBus = clientFactory.getEventBus();
        ExternalContentWindowOpenEvent eve = new ExternalContentWindowOpenEvent(windowName, address);
        eventBus.fireEvent(eve);
      }
    } catch (Exception e) {
      // Errors are reported to both the GWT log and the application log, and the click otherwise
      // has no effect.
      GWT.log("accessLink: Error accessing 'address'", e);
      SpiritGwtApplicationAccess.get().log().error("accessLink: Error accessing 'address'", e);
    }
  }

  /**
   * Method to set the language dependent texts of the current instance
   * 
   * @param event
   */
  private void onLanguageChange(LanguageEvent event) {
    // Overwrites the defaults used as window names. The widgets must already exist, because their
    // texts and tooltips are updated right after.
    this.appointment = event.getLanguageProperties().getString("healthcare.service.appointment");
    this.map = event.getLanguageProperties().getString("healthcare.service.map");
    this.gallery = event.getLanguageProperties().getString("healthcare.service.gallery");
    this.homepage = event.getLanguageProperties().getString("healthcare.service.homepage");

    this.appointmentButton.setText(this.appointment);
    this.homepageButton.setText(this.homepage);
    this.galleryIcon.setTooltip(this.gallery);
    this.mapIcon.setTooltip(this.map);
  }
}
