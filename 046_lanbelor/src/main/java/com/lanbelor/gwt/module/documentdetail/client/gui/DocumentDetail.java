/*
 * Displays one document's metadata from a DocumentClientDto and routes delete and update actions
 * for it. setDocumentClientDto fills the fixed fields and rebuilds the dynamic lists: patient
 * source-record entries parsed from pipe- and caret-separated text, event codes, referenced ids,
 * custom slots and the first submission author. It also decides which action button is visible
 * from the mode, the document status and the document's flags. The buttons pass the DTO held by
 * the embedded DocumentMetadata, plus the mode and destination saved by the last
 * setDocumentClientDto, to the DocumentDetailView set through setDocumentDetailView.
 * onLanguageChange stores the LanguageProperties, relabels fixed and tracked dynamic fields, and
 * the stored language also labels boxes built afterwards. The four constructor flags are fixed for
 * the widget's life and decide which sections are shown or built.
 */
package com.lanbelor.gwt.module.documentdetail.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsible;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleItem;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentdetail.client.mvp.view.DocumentDetailView;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.DocumentMetadata;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;

import gwt.material.design.client.base.HasReadOnly;
import gwt.material.design.client.base.MaterialWidget;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Composite bound from its UiBinder template; it also listens for language changes so it can
 * relabel itself.
 */
public class DocumentDetail extends Composite implements LanguageListener {  
  
  // DocumentInformation Definition
  @UiField MaterialCollapsibleItem collabsibleItemVersion;
  @UiField SpiritMaterialCollapsibleHeader collabsibleHeaderVersion;
  @UiField MaterialCollapsible documentDetailData;
  @UiField SpiritMaterialCollapsibleItem collabsibleItemDetails;
  @UiField SpiritMaterialCollapsibleHeader collabsibleHeaderDocumentDetailData;
  @UiField MaterialRow detailPanel;
  /**
   * Marked provided, so the constructor must create this instance before createAndBindUi runs, or
   * binding would have no widget to insert.
   */
  @UiField(provided=true) DocumentMetadata metadata;
  @UiField MaterialTextBox uuid;
  @UiField MaterialTextBox uniqueID;
  @UiField MaterialTextBox logicalID;
  @UiField MaterialTextBox repositoryUID;
  @UiField MaterialTextBox homeCommunityID;
  @UiField MaterialTextBox hash;
  @UiField MaterialTextBox size;
  
  @UiField MaterialTextBox creationDate;
  @UiField MaterialTextBox serviceStart;
  @UiField MaterialTextBox serviceStop;
  
  @UiField MaterialTextBox xdsPatientID;
  @UiField MaterialTextBox sourceRecordID;

  @UiField SpiritMaterialCollapsible sourceRecordInfoList;
  @UiField SpiritMaterialCollapsible eventCodeList;
  @UiField SpiritMaterialCollapsible referencedIdList;
  @UiField MaterialPanel infoList;
  @UiField MaterialCollapsible submissionSetData;
  @UiField SpiritMaterialCollapsibleItem collabsibleSubmissionDetails;
  @UiField SpiritMaterialCollapsibleHeader collabsibleHeaderSubmissionDetails;
  @UiField MaterialTextBox submissionDate;
  @UiField MaterialTextBox submissionInstitution;
  @UiField MaterialTextBox submissionAuthor;
  
  @UiField MaterialButton deleteButton;
  @UiField MaterialButton updateButton;
  @UiField MaterialButton backButton;
  
  // State-dependent info
  private DocumentSelectionEvent.DocumentSelectionEventMode mode = DocumentSelectionEvent.DocumentSelectionEventMode.Detail; 
  /**
   * Null until setDocumentClientDto runs; it is passed unchanged to the view by both the delete
   * and update handlers.
   */
  private DocumentSearchDestination destination;
  
  /**
   * Optional receiver for button actions; while null, delete and update clicks do nothing.
   */
  private DocumentDetailView view;
  
  /**
   * When true, the event code list is detached instead of filled, and DocumentMetadata is built
   * with the same flag.
   */
  private boolean isEventCodeEdit = false;
  /**
   * Read at the end of every setDocumentClientDto to show or hide the submission set section.
   */
  private boolean isSubmissionView = true;
  /**
   * Read at the end of every setDocumentClientDto to show or hide the technical detail section.
   */
  private boolean isDetailView = true;
  /**
   * When true the version header shows version and status; when false onLanguageChange puts a
   * localized label there instead.
   */
  private boolean isVersioning = true;
  
  /**
   * Null until the first non-null language event; while null, dynamic boxes get English fallback
   * labels.
   */
  private LanguageProperties language;
  /**
   * Dynamic boxes whose labels have language keys, relabelled on each language change; cleared
   * whenever a new document is shown so stale boxes are not touched.
   */
  protected List<TextBoxWithLanguage> textBoxesSourceRecordInfoList = new ArrayList<>();
  /**
   * Custom slot boxes added to infoList, tracked so the next document can remove exactly these
   * before adding its own.
   */
  private List<MaterialTextBox> customSlotBoxes = new ArrayList<>();

  private static DocumentDetailUiBinder uiBinder = GWT.create(DocumentDetailUiBinder.class);

  interface DocumentDetailUiBinder extends UiBinder<Widget, DocumentDetail> {
  }

  /**
   * The flags are stored before anything else because the template binding and later calls depend
   * on them.
   */
  public DocumentDetail(boolean isEventCodeEdit, boolean isSubmissionView, boolean isDetailView, boolean isVersioning) {
    
    this.isEventCodeEdit = isEventCodeEdit;
    this.isSubmissionView = isSubmissionView;
    this.isDetailView = isDetailView;
    this.isVersioning = isVersioning;
    
    // Must happen before initWidget because the metadata field is provided to the binder rather
    // than created by it.
    metadata = new DocumentMetadata(isEventCodeEdit);

    initWidget(uiBinder.createAndBindUi(this));
  }
  
  public void expand()
  {
    // Only the version item is expanded; the detail and submission items keep their own state.
    collabsibleItemVersion.expand();
  }

  public void setDocumentDetailView(DocumentDetailView view) {
    this.view = view;
  }

  @UiHandler("deleteButton")
  void onDocumentDelete(ClickEvent event) {
    
    // Takes the DTO from the metadata widget; if no document has been set there, the click is
    // ignored.
    DocumentClientDto document = metadata.getDocumentClientDto();

    if (document == null) {
      return;
    }
    
    if (view != null) {
      view.onDocumentDelete(document, destination);
    }
  }
  
  @UiHandler("updateButton")
  void onMetadataUpdate(ClickEvent event) {

    // Same guard as delete: no DTO or no registered view means the click has no effect.
    DocumentClientDto document = metadata.getDocumentClientDto();

    if (document == null) {
      return;
    }
    
    if (view != null) {
      view.onMetadataUpdate(document, mode, destination);
    }
  }
  
  @UiHandler("backButton")
  void onBack(ClickEvent event) {

    // Navigates back in browser history rather than notifying the view.
    History.back();
  }
  
  /**
   * Affects only the three buttons; input fields are governed by setReadOnly.
   */
  public void setEnabled(boolean isEnabled)
  {
    deleteButton.setEnabled(isEnabled);
    updateButton.setEnabled(isEnabled);
    backButton.setEnabled(isEnabled);
  }
  
  /**
   * Applies only to widgets that exist at call time, so custom slot and source-record boxes built
   * by a later setDocumentClientDto are not covered; call it after loading a document.
   */
  public void setReadOnly(boolean isReadOnly) {
    metadata.setReadOnly(isReadOnly);
    submissionDate.setReadOnly(isReadOnly);
    submissionInstitution.setReadOnly(isReadOnly);
    submissionAuthor.setReadOnly(isReadOnly);
    creationDate.setReadOnly(isReadOnly);
    serviceStart.setReadOnly(isReadOnly);
    serviceStop.setReadOnly(isReadOnly);
    hash.setReadOnly(isReadOnly);
    size.setReadOnly(isReadOnly);
    uuid.setReadOnly(isReadOnly);
    uniqueID.setReadOnly(isReadOnly);
    logicalID.setReadOnly(isReadOnly);
    repositoryUID.setReadOnly(isReadOnly);
    homeCommunityID.setReadOnly(isReadOnly);
    xdsPatientID.setReadOnly(isReadOnly);
    sourceRecordID.setReadOnly(isReadOnly);
    
    setChildrenOfCollapsibleItemBodyReadOnly(sourceRecordInfoList, isReadOnly);
    
    // Nested collapsibles are handled through their item bodies, widgets with read-only support
    // get it set, and other material widgets are disabled instead.
    for (Widget currentWidget: infoList.getChildrenList()) {
      if (currentWidget instanceof SpiritMaterialCollapsible) {
        setChildrenOfCollapsibleItemBodyReadOnly((SpiritMaterialCollapsible) currentWidget, isReadOnly);
      } else if (currentWidget instanceof HasReadOnly) {
        ((HasReadOnly) currentWidget).setReadOnly(isReadOnly);
      } else if (currentWidget instanceof MaterialWidget) {
        ((MaterialWidget) currentWidget).setEnabled(!isReadOnly);
      }
    }
  }

  /**
   * Requires a non-null document with a non-null status and a non-null mode, since both are
   * dereferenced before any check.
   */
  public void setDocumentClientDto(DocumentClientDto document, DocumentSelectionEvent.DocumentSelectionEventMode mode, DocumentSearchDestination destination) {
    
    this.mode = mode;
    this.destination = destination;
    
    metadata.setDocumentClientDto(document, mode);

    // Both buttons are hidden first so visibility from a previously shown document never carries
    // over.
    updateButton.setVisible(false);
    deleteButton.setVisible(false);
    
    // Deprecated documents never get a delete or update button.
    if (!document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
      
      // DetailDelete shows delete only when the delete permission flag is true; Update shows
      // update only with the update flag; RestrictedUpdate shows update without consulting flags;
      // any other mode leaves both hidden.
      if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.DetailDelete)) {
        deleteButton.setVisible(isAllowed(document, DocumentFlagMeaning.PERMISSION_DELETE.name()));
        
      } else if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.Update)) {
        updateButton.setVisible(isAllowed(document, DocumentFlagMeaning.PERMISSION_UPDATE.name()));
      } else  if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.RestrictedUpdate)) {
        updateButton.setVisible(true);
      }
    }
    
    // Version
    if (isVersioning) {
      // Produces text such as "Version 3 (" followed by the raw status string and ")".
      collabsibleHeaderVersion.setText("Version " + document.getVersion() + " (" + document.getDocStatus() + ")");
    }
    
    // Top bar 
    uuid.setText(document.getUUID());
    uniqueID.setText(document.getUniqueId());
    logicalID.setText(document.getLogicalId());
    repositoryUID.setText(document.getRepositoryUniqueId());
    homeCommunityID.setText(document.getHomeCommunityId());
    hash.setText(document.getHash());
    // The numeric size is shown with a suffix, for example 2048 becomes "2048 bytes".
    size.setText(document.getSize() + " bytes");
    
    // Each stored time is treated as UTC, shifted to the client's time zone, then formatted with
    // the zone shown.
    creationDate.setText(DateTimeFormater.formatDateWithTimeZone(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime())));
    serviceStart.setText(DateTimeFormater.formatDateWithTimeZone(DateTimeFormater.convertUTCtoClientTime(document.getServiceStartTime())));
    serviceStop.setText(DateTimeFormater.formatDateWithTimeZone(DateTimeFormater.convertUTCtoClientTime(document.getServiceStopTime())));
    
    xdsPatientID.setText(document.getPatientId());
    sourceRecordID.setText(document.getSourceRecordTargetId());
    
    // reset source record info
    textBoxesSourceRecordInfoList.clear();
    // All three dynamic lists are emptied before rebuilding so entries from the previous document
    // do not remain.
    sourceRecordInfoList.clear();
    eventCodeList.clear();
    referencedIdList.clear();
    
    // loop over the list an add a list element 
    if (document.getSourceRecordTargetInfo() != null && !document.getSourceRecordTargetInfo().isEmpty()) {
      sourceRecordInfoList.setVisible(true);
      // Each entry becomes one collapsible item whose header is the raw entry text and whose body
      // holds the parsed components.
      for (String sourceRecordTargetInfo : document.getSourceRecordTargetInfo()) {
        SpiritMaterialCollapsibleItem infoItem = new SpiritMaterialCollapsibleItem();
        SpiritMaterialCollapsibleHeader infoHeader = new SpiritMaterialCollapsibleHeader();
        infoHeader.setText(sourceRecordTargetInfo);
        MaterialCollapsibleBody infoBody = new MaterialCollapsibleBody();
        infoBody.setPadding(5);
        infoBody.setOverflow(Style.Overflow.HIDDEN);
        // The existing inline style is read and extended so the padding and overflow just set are
        // kept, and long values stay on one line with an ellipsis.
        infoBody.getElement().setAttribute("style", infoBody.getElement().getAttribute("style") + "text-overflow: ellipsis; white-space: nowrap;");
        
        // split the entry into its type and value and render appropriately
        String[] recordParts = sourceRecordTargetInfo.split("\\|", -1);
        
        // choose right type
        if (recordParts[0].equalsIgnoreCase("pid-3")) {
          // The type before the pipe is matched case-insensitively. Example: "PID-3|123^^^AUTH"
          // gives components 123, empty, empty, AUTH; the plain caret split drops trailing
          // empties, so this yields an ID box with 123 and an assigning authority box with AUTH.
          String[] idParts = recordParts[1].split("\\^");
            for (int i = 0; i < idParts.length; i++) {
              // Empty components are skipped, so only filled positions produce boxes; positions
              // other than 0, 3, 4 and 5 are ignored.
              if (idParts[i].length() == 0) {
                continue;
              }
              if (i == 0) {
                MaterialTextBox id = new SpiritMaterialTextBox();
                id.setLabel("ID");
                id.setText(idParts[i]);
                infoBody.add(id);
              }
              if (i == 3) {
                MaterialTextBox authority = new SpiritMaterialTextBox();
                authority.setLabel("Assigning authority");
                authority.setText(idParts[i]);
                infoBody.add(authority);
              }
              if (i == 4) {
                MaterialTextBox identifier = new SpiritMaterialTextBox();
                identifier.setLabel("Identifier");
                identifier.setText(idParts[i]);
                infoBody.add(identifier);
              }
              if (i == 5) {
                MaterialTextBox facility = new SpiritMaterialTextBox();
                facility.setLabel("Assigning facility");
                facility.setText(idParts[i]);
                infoBody.add(facility);
              }
            }
          } else if (recordParts[0].equalsIgnoreCase("pid-5")) {
            // Positions 0, 1 and 5 get localized, tracked labels; positions 3 and 4 keep fixed
            // English labels and are not relabelled on language change; position 2 is not shown.
            String[] patientParts = recordParts[1].split("\\^");

            for (int i = 0; i < patientParts.length; i++) {
              if (patientParts[i].length() == 0) {
                // we do not show empty fields
                continue;
              }

              if (i == 0) {
                MaterialTextBox surname = new SpiritMaterialTextBox();
                // The label is chosen at build time from the language already received, and the
                // key is stored so later language changes update it too.
                surname.setLabel(language == null ? "Surname" : language.getString("patient.surname"));
                surname.setText(patientParts[i]);
                infoBody.add(surname);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(surname, "patient.surname"));
              }
              if (i == 1) {
                MaterialTextBox name = new SpiritMaterialTextBox();
                name.setLabel(language == null ? "Name" : language.getString("patient.givenname"));
                name.setText(patientParts[i]);
                infoBody.add(name);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(name, "patient.givenname"));
              }
              if (i == 3) {
                MaterialTextBox suffix = new SpiritMaterialTextBox();
                suffix.setLabel("Suffix");
                suffix.setText(patientParts[i]);
                infoBody.add(suffix);
              }
              if (i == 4) {
                MaterialTextBox prefix = new SpiritMaterialTextBox();
                prefix.setLabel("Prefix");
                prefix.setText(patientParts[i]);
                infoBody.add(prefix);
              }
              if (i == 5) {
                MaterialTextBox degree = new SpiritMaterialTextBox();
                degree.setLabel(language == null ? "Degree" : language.getString("patient.degree"));
                degree.setText(patientParts[i]);
                infoBody.add(degree);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(degree, "patient.degree"));
              }
            }
          } else if (recordParts[0].equalsIgnoreCase("pid-7")) {
            MaterialTextBox birthdate = new SpiritMaterialTextBox();
            birthdate.setLabel(language == null ? "Birthdate" : language.getString("patient.birthdate"));
            // The raw value is parsed as a date string and reformatted as a date only.
            birthdate.setText(DateFormater.formatDate(DateTimeFormater.parseDateString(recordParts[1])));
            infoBody.add(birthdate);

            // store the text box for language switches
            this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(birthdate, "patient.birthdate"));

          } else if (recordParts[0].equalsIgnoreCase("pid-8")) {
            MaterialTextBox sex = new SpiritMaterialTextBox();
            sex.setLabel(language == null ? "Gender" : language.getString("patient.gender"));
            // The gender value is shown as received, without translation.
            sex.setText(recordParts[1]);
            infoBody.add(sex);

            // store the text box for language switches
            this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(sex, "patient.gender"));

          } else if (recordParts[0].equalsIgnoreCase("pid-11")) {
            // Only positions 0, 2, 3, 4 and 8 produce boxes, each with a localized, tracked label;
            // all other positions are ignored.
            String[] addressParts = recordParts[1].split("\\^");

            for (int i = 0; i < addressParts.length; i++) {
              if (addressParts[i].length() == 0) {
                continue;
              }

              if (i == 0) {
                MaterialTextBox address = new SpiritMaterialTextBox();
                address.setLabel(language == null ? "Street" : language.getString("patient.street"));
                address.setText(addressParts[i]);
                infoBody.add(address);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(address, "patient.street"));
              }
              if (i == 2) {
                MaterialTextBox city = new SpiritMaterialTextBox();
                city.setLabel(language == null ? "City" : language.getString("patient.city"));
                city.setText(addressParts[i]);
                infoBody.add(city);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(city, "patient.city"));
              }
              if (i == 3) {
                MaterialTextBox state = new SpiritMaterialTextBox();
                state.setLabel(language == null ? "State" : language.getString("patient.state"));
                state.setText(addressParts[i]);
                infoBody.add(state);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(state, "patient.state"));
              }
              if (i == 4) {
                MaterialTextBox zip = new SpiritMaterialTextBox();
                zip.setLabel(language == null ? "Zip" : language.getString("patient.zipcode"));
                zip.setText(addressParts[i]);
                infoBody.add(zip);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(zip, "patient.zipcode"));
              }
              if (i == 8) {
                MaterialTextBox country = new SpiritMaterialTextBox();
                country.setLabel(language == null ? "Country" : language.getString("patient.country"));
                country.setText(addressParts[i]);
                infoBody.add(country);

                // store the text box for language switches
                this.textBoxesSourceRecordInfoList.add(new TextBoxWithLanguage(country, "patient.country"));
              }
            }
          }
        // Entries whose type matches none of the branches still get an item, with the header text
        // and an empty body.
        infoItem.add(infoHeader);
        infoItem.add(infoBody);
        sourceRecordInfoList.add(infoItem);
      }
    } else {
      sourceRecordInfoList.setVisible(false);
    }
    
    if (isEventCodeEdit) {
      // The list is detached from the page rather than hidden; later calls find it already
      // detached and fill nothing.
      eventCodeList.removeFromParent();
      
    } else if(document.getEventCode() != null) {
      
      //get EventCodeList
      for (IHEClassificationClientDto eventCode : document.getEventCode()) {
        SpiritMaterialCollapsibleItem infoItem = new SpiritMaterialCollapsibleItem();
        SpiritMaterialCollapsibleHeader infoHeader = new SpiritMaterialCollapsibleHeader();
        // The header and the Code box both show the node representation.
        infoHeader.setText(eventCode.getNodeRepresentation());
        infoItem.add(infoHeader);
        
        MaterialCollapsibleBody infoBody = new MaterialCollapsibleBody(); 
        infoBody.setPadding(5);
        
        MaterialTextBox code = new SpiritMaterialTextBox();
        code.setLabel("Code");
        code.setText(eventCode.getNodeRepresentation());
        
        MaterialTextBox value = new SpiritMaterialTextBox();
        value.setLabel("Value");
        value.setText(eventCode.getValue());
        
        MaterialTextBox schema = new SpiritMaterialTextBox();
        schema.setLabel("Schema");
        // Only the first schema element is displayed, so the schema array must have at least one
        // element.
        schema.setText(eventCode.getSchema()[0]);
        
        infoBody.add(code);
        infoBody.add(value);
        infoBody.add(schema);
        
        infoItem.add(infoBody);
        eventCodeList.add(infoItem);
      }
    }
    
    //get referenceIdList
    if (document.getReferenceIdList() != null && document.getReferenceIdList().size() != 0) {
      referencedIdList.setVisible(true);
      
      for (String referencedId : document.getReferenceIdList()) {
        SpiritMaterialCollapsibleItem infoItem = new SpiritMaterialCollapsibleItem();
        SpiritMaterialCollapsibleHeader infoHeader = new SpiritMaterialCollapsibleHeader();
        infoItem.add(infoHeader);
        
        String infoHeaderText = null; 
        
        // With at least five caret components the item gets a body and component 4 as header.
        // Example: "r1^^^auth^uid" gives header uid and boxes ID r1, assigning authority auth,
        // identifier uid. With fewer components the whole string becomes the header and the item
        // has no body.
        String[] idParts = referencedId.split("\\^");
        if (idParts.length >= 5) {
          
          infoHeaderText = idParts[4]; //UID
          
          MaterialCollapsibleBody infoBody = new MaterialCollapsibleBody(); 
          infoBody.setPadding(5);

          for (int i = 0; i < idParts.length; i++) {
            if (idParts[i].length() == 0) {
              continue;
            }
            if (i == 0) {
              MaterialTextBox id = new SpiritMaterialTextBox();
              id.setLabel("ID");
              id.setText(idParts[i]);
              infoBody.add(id);
            }
            if (i == 3) {
              MaterialTextBox authority = new SpiritMaterialTextBox();
              authority.setLabel("Assigning authority");
              authority.setText(idParts[i]);
              infoBody.add(authority);
            }
            if (i == 4) {
              MaterialTextBox identifier = new SpiritMaterialTextBox();
              identifier.setLabel("Identifier");
              identifier.setText(idParts[i]);
              infoBody.add(identifier);
            }
            if (i == 5) {
              MaterialTextBox facility = new SpiritMaterialTextBox();
              facility.setLabel("Assigning facility");
              facility.setText(idParts[i]);
              infoBody.add(facility);
            }
          }
          infoItem.add(infoBody);
          
        } else {
          
          infoHeaderText = referencedId;
        }
        
        infoHeader.setText(infoHeaderText);
        
        referencedIdList.add(infoItem);
      }
    } else {
      referencedIdList.setVisible(false);
    }

    ArrayList<CustomSlotClientDto> customSlots = document.getCustomSlotMap();

    // Boxes from the previous document are detached from infoList before the tracking list is
    // reset, so repeated calls do not pile up slot boxes.
    for (MaterialTextBox customSlotBox : customSlotBoxes) {
      customSlotBox.removeFromParent();
    }
    customSlotBoxes.clear();

    if (customSlots != null) {
      Iterator<CustomSlotClientDto> it = customSlots.iterator();

      while (it.hasNext()) {
        CustomSlotClientDto slot = it.next();
        List<String> customSlotValues = slot.getValue();

        if (customSlotValues != null) {
          // One box per value, so a slot with three values yields three boxes sharing a label. The
          // slot name serves as the language key when a language is known, else as the label
          // itself. These boxes are not tracked for relabelling.
          for (String customSlotValue : customSlotValues) {
            // render slot
            MaterialTextBox texBox = new SpiritMaterialTextBox();
            if (this.language != null) {
              texBox.setLabel(this.language.getString(slot.getName()));
            } else {
              texBox.setLabel(slot.getName());
            }
            texBox.setValue(customSlotValue);
            infoList.add(texBox);
            customSlotBoxes.add(texBox);
          }
        }
      }
    }
    
    //submission details
    SubmissionSetClientDto submissionSet = document.getSubmissionSet();
    // Reset first so fields stay empty, not stale, when the submission set, author or institution
    // is missing.
    submissionDate.setText("");
    submissionInstitution.setText("");
    submissionAuthor.setText("");
    if (submissionSet != null) {
      
      submissionDate.setText(DateTimeFormater.formatDateWithTimeZone(DateTimeFormater.convertUTCtoClientTime(submissionSet.getSubmissionTime())));
      
      List<AuthorMetadataClientDto> authors = submissionSet.getAuthor();
      if (authors != null && authors.size() != 0) {
        
        // Only the first author and that author's first institution are displayed.
        List<String> institutionList = authors.get(0).getInstitution();
        if (institutionList != null && institutionList.size() != 0) {
          String xon = institutionList.get(0);
          submissionInstitution.setText(getOrganization(xon));
        }
        
        String xcn = authors.get(0).getPerson();
        submissionAuthor.setText(getPerson(xcn));
      }
    }
    
    // Section visibility follows the constructor flags on every call, independent of the document.
    submissionSetData.setVisible(isSubmissionView);
    documentDetailData.setVisible(isDetailView);
  }

  /**
   * Looks up a Boolean flag by permission name; a missing flag map or a missing key yields false,
   * otherwise the stored value is unboxed.
   */
  private boolean isAllowed(DocumentClientDto document, String meaning) {
    
    if (document.getDocumentFlags() == null) {
      return false;
    }
    
    // meaning not available
    if (document.getDocumentFlags().get(meaning) == null) {
      return false;
    }
    
    return document.getDocumentFlags().get(meaning);
  }
  
  /**
   * Returns the first caret component; if that is empty and there are at least ten components it
   * uses the tenth. Example: "Org^^^^^^^^^1.2.3" gives "Org", while "^^^^^^^^^1.2.3" gives
   * "1.2.3". A null input yields null, which is written into the text box as is.
   */
  private String getOrganization(String xon) {
    
    if (xon == null) {
      return null;
    }
    
    String organization = "";

    String[] organizationParts = xon.split("\\^");
    for (int i=0;i<organizationParts.length;i++) {
      if (i == 0) {
        organization = organizationParts[i];
      }
    }
    
    // fall back to the organization identifier (10th component)
    if (organization.length() == 0 && organizationParts.length >= 10) {
      organization = organizationParts[9];
    }

    return organization;
  }
  
  /**
   * Builds the name from caret positions 1 and 2 joined by a space, then puts position 5 in front.
   * Example: "id^Doe^John^^^Dr" gives "Dr Doe John". Trailing empty components are dropped by the
   * split, so absent positions are simply never reached.
   */
  private String getPerson(String xcn) {
    
    if (xcn == null) {
      return null;
    }
    
    String person = "";
    String[] personParts = xcn.split("\\^");
    for (int i=0;i<personParts.length;i++) {
      if (i == 1) {
        person = personParts[i];
      }
      if (i == 2) {
        if (person.length() == 0) {
          person = personParts[i];
        } else {
          person = person +" "+personParts[i];
        }
      }
      if (i == 5) {
        if (person.length() == 0) {
          person = personParts[i];
        } else {
          person = personParts[i] +" "+person;
        }
      }
    }
    
    return person;
  }
  
  /**
   * Delegates to the metadata widget, which holds the DTO passed in by setDocumentClientDto.
   */
  public DocumentClientDto getDocumentClientDto() {
    return metadata.getDocumentClientDto();
  }

  @Override
  public void onLanguageChange(LanguageEvent languageEvent) {
    // A null event is ignored, leaving the previous language and labels in place.
    if (languageEvent == null)
    {
      return;
    }

    // Stored first so boxes built by later setDocumentClientDto calls use this language.
    this.language = languageEvent.getLanguageProperties();

    // The metadata widget relabels its own fields; this widget does not reach into them.
    metadata.onLanguageChange(languageEvent);

    // Version (if no versioning)
    if (!isVersioning) {
      // With versioning on, the header keeps the version and status text set when the document was
      // loaded.
      collabsibleHeaderVersion.setText(language.getString("document.details.data"));
    }

    // Document details
    collabsibleHeaderDocumentDetailData.setText(language.getString("document.details.technical.data"));

    uuid.setLabel(language.getString("document.details.uuid"));
    uniqueID.setLabel(language.getString("document.details.unique.id"));
    logicalID.setLabel(language.getString("document.details.logical.id"));
    repositoryUID.setLabel(language.getString("document.details.repository.unique.id"));
    homeCommunityID.setLabel(language.getString("document.details.home.community.id"));
    hash.setLabel(language.getString("document.details.hash"));
    size.setLabel(language.getString("document.details.size"));

    creationDate.setLabel(language.getString("document.details.creation.date"));
    serviceStart.setLabel(language.getString("document.details.service.start"));
    serviceStop.setLabel(language.getString("document.details.service.stop"));

    xdsPatientID.setLabel(language.getString("document.details.xds.patient.id"));
    sourceRecordID.setLabel(language.getString("document.details.source.record.id"));

    // Submission details
    collabsibleHeaderSubmissionDetails.setText(language.getString("document.details.submission"));

    submissionDate.setLabel(language.getString("document.details.submission.time"));
    submissionInstitution.setLabel(language.getString("document.details.submission.institution"));
    submissionAuthor.setLabel(language.getString("document.details.submission.author"));

    // Buttons
    deleteButton.setText(language.getString("general.delete"));
    updateButton.setText(language.getString("general.save"));

    backButton.setText(language.getString("general.back"));

    // source record info list
    if (this.textBoxesSourceRecordInfoList != null && !this.textBoxesSourceRecordInfoList.isEmpty()) {
      for (TextBoxWithLanguage currentTextBox : this.textBoxesSourceRecordInfoList) {
        currentTextBox.setLabel(language);
      }
    }
  }
  
  /**
   * Visits only the direct children of each item's body; widgets with read-only support are set,
   * other material widgets are disabled, and anything else is left untouched.
   */
  protected void setChildrenOfCollapsibleItemBodyReadOnly(SpiritMaterialCollapsible collapsible, boolean readOnly) {
    if (collapsible != null && collapsible.getItems() != null && !collapsible.getItems().isEmpty()) {
      for (MaterialCollapsibleItem item: collapsible.getItems()) {
        MaterialCollapsibleBody itemBody = item.getBody();
        if (itemBody != null) {
          for (Widget itemBodyChild: itemBody.getChildrenList()) {
            if (itemBodyChild instanceof HasReadOnly) {
              ((HasReadOnly) itemBodyChild).setReadOnly(readOnly);
            } else if (itemBodyChild instanceof MaterialWidget) {
              ((MaterialWidget) itemBodyChild).setEnabled(!readOnly);
            }
          }
        }
      }
    }
  }
  
  /**
   * Pairs a dynamically built text box with the language key for its label so it can be relabelled
   * later.
   */
  protected class TextBoxWithLanguage {
    protected MaterialTextBox textBox;
    protected String languageKey;

    public TextBoxWithLanguage(MaterialTextBox textBox, String languageKey) {
      super();

      this.textBox = textBox;
      this.languageKey = languageKey;
    }

    /**
     * Event overload that unwraps the language properties and delegates; a null event does
     * nothing.
     */
    public void setLabel(LanguageEvent language) {
      if (language != null) {
        this.setLabel(language.getLanguageProperties());
      }
    }


    /**
     * Skips relabelling when the properties, the box or the key is missing or the key is empty, so
     * the current label stays.
     */
    public void setLabel(LanguageProperties languageProperties) {
      if (languageProperties != null
          && this.textBox != null
          && this.languageKey != null && !this.languageKey.isEmpty()) {

        this.textBox.setLabel(languageProperties.getString(languageKey));
      }
    }
  }
}
