package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdBundleResponse;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdResourceRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSearchRequest;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdSortValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.data.HpdStringValue;
import com.lanbelor.ehr.base.plugin.hpdconsumer.gwt.remoting.client.EhrRS_HpdConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.callback.AsyncCallbackTwoTypes;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.date.SpiritMaterialTimePicker;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassification;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationAuthor;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationDescription;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationEventCode;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationEventCodes;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationMetadata;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlot;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlotValue;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceID;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceIDList;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceIDRelation;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentTemplateSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.UploadMimeType;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.UploadMimeTypes;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.TemplateMetadataResources;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources.DocumentSubmitViewResource;
import com.lanbelor.gwt.module.intercommunication.client.events.consentmanagement.GetPatientConsentEvent;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.fileuploader.MaterialFileUploader;
import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.base.UploadResponse;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.addins.client.fileuploader.events.ErrorEvent;
import gwt.material.design.addins.client.fileuploader.events.TotalUploadProgressEvent;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.events.DragEnterEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.html.Span;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements LanguageListener so its owner can push LanguageEvents; onLanguageChange stores the
 * LanguageProperties that every text-building method in this class reads.
 */
public class TemplateMetadata extends Composite implements LanguageListener
{
  /**
   * Shared by all instances; the constructor calls ensureInjected on its stylesheet before any
   * widget uses the search-result class name.
   */
  protected static TemplateMetadataResources resources =  (TemplateMetadataResources) GWT.create(TemplateMetadataResources.class);
  
  /**
   * Root of the bound template; getRootPanel hands it to the owner.
   */
  @UiField
  MaterialRow rootPanel;
  @UiField
  MaterialPanel previewHeader;
  /**
   * Preview area. Every method here that fills it (setDocumentClientDto, reloadPreview,
   * displayPreviewError) clears it first, so it holds one preview widget at a time.
   */
  @UiField
  MaterialPanel previewContent;
  /**
   * Uploader for further files after the first upload. Its handlers in the constructor drive the
   * isComplete and isUploadError flags and route finished files into onComplete.
   */
  @UiField
  MaterialFileUploader additionalUploader;
  /**
   * Receives the upload icon markup and a caption span in the constructor.
   */
  @UiField
  Div svgImageDocumentUploadPanel;
  
  /**
   * Description section. The constructor shows it, then setPanelVisibility may collapse, expand or
   * hide it according to the classification.
   */
  @UiField
  MaterialColumn descriptionPanel;
  @UiField
  MaterialCollapsibleItem collapsibleDescription;
  @UiField
  MaterialLink collapsibleDescriptionLink;
  /**
   * Row that gets the description section's configured custom slot and reference ID columns.
   * setCustomValues, isValidCustomValue and addCustomValues scan its children by type.
   */
  @UiField
  MaterialRow descriptionRow;
  @UiField
  MaterialColumn creationDateColumn = null;
  /**
   * Its date is combined with creationTime in getDocumentClientDto to form the document creation
   * time.
   */
  @UiField
  SpiritMaterialDatePicker creationDate = null;
  @UiField
  MaterialColumn creationTimeColumn = null;
  @UiField
  SpiritMaterialTimePicker creationTime = null;
  @UiField
  MaterialColumn subjectColumn = null;
  /**
   * Also the document name on submit; its validator requires 1 to 60 non-blank characters after
   * trimming.
   */
  @UiField
  MaterialTextBox subject = null;
  @UiField
  MaterialColumn descriptionColumn = null;
  @UiField
  MaterialTextBox description = null;
  /**
   * Fields marked provided are not created by UiBinder. The constructor builds every one of them
   * before initWidget calls createAndBindUi, which then places the existing instances into the
   * template.
   */
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxEventCode = null;
  
  @UiField
  MaterialColumn authorPanel;
  @UiField
  MaterialCollapsibleItem collapsibleAuthor;
  @UiField
  MaterialLink collapsibleAuthorLink;
  /**
   * Row that gets the author section's custom slot and reference ID columns.
   */
  @UiField
  MaterialRow authorRow;
  @UiField
  MaterialColumn authorInstitutionColumn = null;
  @UiField(provided = true)
  AuthorInstitutionTextBox authorInstitutionTextBox = null;
  @UiField
  MaterialButton authorInstitutionSearchButton = null;
  /**
   * Popup list of HPD organization hits. It is built in the constructor after initWidget and added
   * to authorInstitutionColumn only while shown, so removeFromParent is how it is hidden and the
   * clear in showHPDOrganizations empties it before reuse.
   */
  Div authorInstitutionSearchResult = null;
  /**
   * Toggled by the institution search button. A click on the text box, picking an item or clicking
   * the no-result item sets it back to false.
   */
  boolean isInstitutionSearchResultVisible = false;
  @UiField
  MaterialColumn authorPersonColumn = null;
  @UiField(provided = true)
  AuthorPersonTextBox authorPersonTextBox = null;
  @UiField
  MaterialButton authorPersonSearchButton = null;
  /**
   * Popup list of HPD practitioner hits. It works like authorInstitutionSearchResult and is
   * attached to authorPersonColumn.
   */
  Div authorPersonSearchResult = null;
  boolean isPersonSearchResultVisible = false;
  @UiField
  MaterialColumn authorPersonTitleColumn = null;
  @UiField
  MaterialTextBox authorPersonTitle = null;
  @UiField
  MaterialColumn authorPersonFamilyNameColumn = null;
  @UiField
  MaterialTextBox authorPersonFamilyName = null;
  @UiField
  MaterialColumn authorPersonGivenNameColumn = null;
  @UiField
  MaterialTextBox authorPersonGivenName = null;
  @UiField
  MaterialColumn practiceSettingColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxPracticeSetting = null;
  @UiField
  MaterialColumn healthcareFacilityColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxHealthcareFacility = null;
  
  @UiField
  MaterialColumn metadataPanel;
  @UiField
  MaterialCollapsibleItem collapsibleMetadata;
  @UiField
  MaterialLink collapsibleMetadataLink;
  /**
   * Row that gets the classification section's custom slot and reference ID columns.
   */
  @UiField
  MaterialRow metadataRow;
  @UiField
  MaterialColumn classCodeColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxClassCode = null;
  @UiField
  MaterialColumn typeCodeColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxTypeCode = null;
  @UiField
  MaterialColumn confidentialityColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxConfidentiality = null;
  @UiField
  MaterialColumn mimeTypeColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxMimeType = null;
  @UiField
  MaterialColumn formatCodeColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxFormatCode = null;
  @UiField
  MaterialColumn countryColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxCountry = null;
  @UiField
  MaterialColumn languageColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxLanguage = null;
  @UiField
  MaterialColumn contentTypeCodeColumn = null;
  @UiField(provided = true)
  SpiritValueSetMaterialComboBox listBoxContentTypeCode = null;
  
  /**
   * Footnote label whose text onLanguageChange sets to the required-fields hint.
   */
  @UiField
  MaterialLabel mandatory = null;
  /**
   * Identifier system that showHPDOrganizations compares against each identifier's system value to
   * choose the institution identifier.
   */
  private String hpdOrganizationIdentifierSystem = null;
  /**
   * Coding system that showHPDOrganizations compares against each coding's system value to choose
   * the facility type code.
   */
  private String hpdOrganizationCodingSystem = null;
  /**
   * When true, the combined HPD person search box replaces the separate title, family and given
   * name fields, and getAuthorPerson supplies the submitted person string.
   */
  private boolean isHpdPractitionerSearch = false;
  /**
   * When false, the event code combo box is removed from the layout and getDocumentClientDto
   * writes no event codes.
   */
  private boolean isEventCodeEdit = false;
  
  private DocumentClassification selectedClassification = null;
  private SpiritUserClientDto user = null;
  
  /**
   * Set only through onCloudUpload. Until then it is null: onComplete and the CDA/DICOM callbacks
   * skip the notification, and the remove actions dereference it.
   */
  private MetadataBindingListener metadataBindingListener = null;
  private LanguageProperties language = null;
  
  /**
   * One TemplateDocument per processed upload, in order of arrival. Index 0 fills the form in
   * onUploadComplete, documentCounter indexes it during navigation, and sortByDate reorders it in
   * place.
   */
  private List<TemplateDocument> documentContainer = new ArrayList<TemplateDocument>();
  
  /**
   * Custom slots from the classification itself. getDocumentClientDto adds them to every document
   * before the values typed into slot columns.
   */
  private DocumentCustomSlots fixedCustomSlots = null;
  /**
   * Reference IDs from the classification. getDocumentClientDto adds each one unless the document
   * already carries an equal string.
   */
  private DocumentReferenceIDList fixedReferenceIds = null;
  private DocumentSubmitDestinations documentSubmitDestinations = null;
  private String documentTile = null;
  /**
   * When not empty, setDocumentClassification uses it to overwrite any description taken from the
   * uploaded document.
   */
  private String documentDescription = null;
  private MaterialIcon previousDocument = null;
  private MaterialIcon nextDocument = null;
  /**
   * Index of the document shown in the preview. -1 means no navigation row was built (at most one
   * document), and onButtonRemoveUpload then acts on index 0. onUploadComplete sets it to 0 once
   * there are two or more documents.
   */
  private int documentCounter = -1;
  /**
   * Navigation label showing the current document's file name; it exists only when the navigation
   * row was built.
   */
  private MaterialLabel filename = null;

  /**
   * True once the uploader reports total progress of exactly 100. It decides whether a complete
   * event is handled as a mid-batch file or as the end of the batch.
   */
  private boolean isComplete = false;
  /**
   * Set by the uploader's error handler. While true, complete events are ignored until a click or
   * drag-enter on the uploader resets it.
   */
  private boolean isUploadError = false;
  
  protected SpiritGwtLogger logger = ((ClientFactory)GWT.create(ClientFactory.class)).getLogger();
  
  /**
   * UiBinder interface.
   *
   */
  interface TemplateMetadataUiBinder extends UiBinder<Widget, TemplateMetadata>
  {
  
  }


  /**
   * UiBinder implementation {@link TemplateMetadataUiBinder}.
   *
   */
  private static TemplateMetadataUiBinder uiBinder = GWT.create(TemplateMetadataUiBinder.class);

  /**
   * Reads the config and classification into fields, then builds every provided widget before
   * initWidget because UiBinder needs those instances, then configures the bound widgets, applies
   * section visibility and styles, adds the custom columns, wires the HPD search controls and sets
   * up the uploader. The classification's event code settings choose one of three ways to fill the
   * event code box. Throws whatever the classification getters throw.
   */
  public TemplateMetadata(DocumentTemplateSubmitModuleConfig config,
                          boolean isPatientPortalRegistered,
                          DocumentClassification selectedClassification,
                          SpiritUserClientDto user) throws Exception
  {
   
    this.hpdOrganizationIdentifierSystem = config.getHpdOrganizationIdentifierSystem();
    this.hpdOrganizationCodingSystem = config.getHpdOrganizationCodingSystem();
    this.isHpdPractitionerSearch = config.isHpdPractitionerSearch();
    this.isEventCodeEdit = config.isEventCodeEdit();
    this.fixedCustomSlots = selectedClassification.getDocumentCustomSlots();
    this.fixedReferenceIds = selectedClassification.getDocumentReferenceIDList();
    this.documentSubmitDestinations = selectedClassification.getDocumentSubmitDestinations();
    this.documentTile = selectedClassification.getDocumentTitle();
    this.documentDescription = selectedClassification.getDocumentDescription();
    this.selectedClassification = selectedClassification;
    this.user = user;
    
    resources.gss().ensureInjected();
    
    // Without event code settings the box falls back to the full event code value set with no
    // filtering or validator.
    if (selectedClassification.getDocumentClassificationEventCodes() != null) {
      if (selectedClassification.getDocumentClassificationEventCodes().isRequestConsent()) {
        // Consent mode: the box starts with no code system and gets its items only from the
        // GetPatientConsentEvent callback below.
        listBoxEventCode = new SpiritValueSetMaterialComboBox();
        
        // The consent data is requested over the shared event bus. The callback adds the static
        // codes, then the custom ones, each shown by its display text. On failure it only logs,
        // and the box stays empty.
        EventBus eventBus = ((ClientFactory)GWT.create(ClientFactoryImpl.class)).getEventBus();
        eventBus.fireEvent(new GetPatientConsentEvent(new AsyncCallbackTwoTypes<List<IHEClassificationClientDto>,List<IHEClassificationClientDto>>() {
          
          @Override
          public void onSuccess(List<IHEClassificationClientDto> eventCodesStatic, List<IHEClassificationClientDto> eventCodesCustom)
          {
            if (eventCodesStatic != null) {
              for (IHEClassificationClientDto currentEventCode : eventCodesStatic) {
                Code code = new CodeImpl();
                code.setCode(currentEventCode.getNodeRepresentation());
                code.setDisplay(currentEventCode.getValue());
                // Only the first scheme of each classification becomes the coding scheme, so a
                // classification needs at least one schema entry.
                code.setCodingScheme(currentEventCode.getSchema()[0]);
                listBoxEventCode.addItem(code.getDisplay(), code);
              }
            }
            if (eventCodesCustom != null) {
              for (IHEClassificationClientDto currentEventCode : eventCodesCustom) {
                Code code = new CodeImpl();
                code.setCode(currentEventCode.getNodeRepresentation());
                code.setDisplay(currentEventCode.getValue());
                code.setCodingScheme(currentEventCode.getSchema()[0]);
                listBoxEventCode.addItem(code.getDisplay(), code);
              }
            }
          }
          
          @Override
          public void onFailure(Throwable paramThrowable)
          {
            GWT.log("TemplateMetadata-getPatientConsentEventCodes-onFailure", paramThrowable);
          }
        }, true));
      } else {
        // Value-set mode: the full event code set is loaded, and once it is ready the listener
        // cuts it down to the codes the classification lists.
        listBoxEventCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.EventCodes);
        listBoxEventCode.setSpiritValueSetListener(new SpiritValueSetListener() {
          @Override
          public void onInitializationFinished(List<Code> codes)
          {
            try {
              // Keeps a loaded code only if the classification lists it, and drops codes that need
              // patient registration when isPatientPortalRegistered is false. Example: configured
              // A (needs registration) and B, loaded A, B and C, not registered; toKeep becomes
              // [B] and the box is refilled with B alone.
              DocumentClassificationEventCodes eventCodes = selectedClassification.getDocumentClassificationEventCodes();
              List<Code> toKeep = new ArrayList<Code>();
              // Collects the codes flagged as selected in the configuration. They are preselected
              // only when no default event code is configured.
              List<String> selectedCodes = new ArrayList<String>();
              List<DocumentClassificationEventCode> eventCodeList = eventCodes.getDocumentClassificationEventCodes();
              if (eventCodeList != null) {
                for (DocumentClassificationEventCode eventCode : eventCodeList) {
                  String codeValue = eventCode.getEventCode();
                  if (eventCode.isSelected()) {
                    selectedCodes.add(codeValue);
                  }
                  List<Code> comboBoxValues = listBoxEventCode.getValues();
                  for (Code comboBoxValue : comboBoxValues) {
                    if (codeValue.equals(comboBoxValue.getCode())) {
                      if (eventCode.isPatientRegistrationRequired()) {
                        if (isPatientPortalRegistered) {
                          toKeep.add(comboBoxValue);
                        }
                      } else {
                        toKeep.add(comboBoxValue);
                      }
                    }
                  }
                }
                // The box is cleared and refilled so that only kept codes remain. It is left as
                // loaded when the classification gives no code list.
                listBoxEventCode.clear();
                if (toKeep.size() != 0) {
                  for (Code keep : toKeep) {
                    listBoxEventCode.addItem(keep.getDisplay(), keep);
                  }
                }
                // With nothing left to choose the box is disabled and gets the unstarred label.
                // This reads language, which is set only by onLanguageChange; a null there is
                // caught by the catch below.
                if (listBoxEventCode.getValues().isEmpty()) {
                  listBoxEventCode.setEnabled(false);
                  listBoxEventCode.setLabel(language.getString("document.source.eventcode"));
                }
              }
              // A non-empty default event code wins over the codes flagged as selected.
              if (eventCodes.getDefaultEventCode() != null && !eventCodes.getDefaultEventCode().isEmpty()) {
                listBoxEventCode.setSelectedCode(eventCodes.getDefaultEventCode());
              } else if (selectedCodes.size() != 0) {
                listBoxEventCode.setSelectedCodes(selectedCodes);
              }
            } catch (Exception e) {
              // Any exception while filtering is only logged, so the box keeps whatever state it
              // reached.
              GWT.log("", e);
            }
          }
        });
      }
      // The mandatory validator is attached only if the box already has values here; values that
      // arrive later through the callbacks above do not add it. isValid applies the same test when
      // it runs.
      if (selectedClassification.getDocumentClassificationEventCodes() != null &&
          selectedClassification.getDocumentClassificationEventCodes().isMandatory() && !listBoxEventCode.getValues().isEmpty()) {
        listBoxEventCode.addValidator(getListBoxValidator());
      }
    } else {
      listBoxEventCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.EventCodes);
    }
    // Event codes are multi-select, and free-text tags are turned off.
    listBoxEventCode.setTags(false);
    listBoxEventCode.setMultiple(true);
    
    // Each remaining classification box loads its own value set from the XDS code system. The one
    // for content type codes gets no mandatory validator.
    listBoxMimeType = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.MimeTypes);
    listBoxFormatCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes);
    listBoxClassCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes);
    listBoxTypeCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes);
    listBoxHealthcareFacility = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode);
    listBoxConfidentiality = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode);
    listBoxPracticeSetting = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode);
    listBoxCountry = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.Countries);
    listBoxLanguage = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.SpokenLanguage);
    listBoxContentTypeCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ContentTypeCodes);
    
    // Each box gets its own validator instance, because the validator stores the last checked
    // value for its error message.
    listBoxMimeType.addValidator(getListBoxValidator());
    listBoxFormatCode.addValidator(getListBoxValidator());
    listBoxClassCode.addValidator(getListBoxValidator());
    listBoxTypeCode.addValidator(getListBoxValidator());
    listBoxHealthcareFacility.addValidator(getListBoxValidator());
    listBoxConfidentiality.addValidator(getListBoxValidator());
    listBoxPracticeSetting.addValidator(getListBoxValidator());
    listBoxCountry.addValidator(getListBoxValidator());
    listBoxLanguage.addValidator(getListBoxValidator());
    
    authorInstitutionTextBox = new AuthorInstitutionTextBox();
    // Clicking into the text box closes any open result list and resets the visibility flag, so
    // the next search-button click opens a fresh search.
    authorInstitutionTextBox.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event)
      {
        authorInstitutionSearchResult.removeFromParent();
        isInstitutionSearchResultVisible = false;
      }
    });
    authorInstitutionTextBox.addKeyUpHandler(new KeyUpHandler() {
      @Override
      public void onKeyUp(KeyUpEvent event)
      {
        // Stopping propagation keeps these key events from reaching handlers further up the widget
        // tree.
        event.stopPropagation();
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
          // Enter searches with whatever is typed, with no minimum length.
          queryHPDOrganization(authorInstitutionTextBox.getText());
        } else {
          // Any other key drops the stored institution ID so edited text never keeps an ID from an
          // earlier HPD pick or parsed value. The search button is enabled at three or more
          // trimmed characters; "ab " trims to 2 and stays disabled.
          authorInstitutionTextBox.setInstitutionID(null);
          authorInstitutionSearchButton.setEnabled(authorInstitutionTextBox.getText().trim().length() >= 3);
        }
      }
    });
    // The institution is mandatory: null or blank text fails. The stored value lets
    // getInvalidMessage choose its text.
    authorInstitutionTextBox.addValidator(new AbstractValidator<String>("") {
      private String value;
      
      @Override
      public int getPriority() {
        return 0;
      }

      @Override
      public boolean isValid(String value) {
        this.value =value;
        if(value == null || value.trim().length() == 0) {
          return false;
        }
        return true;
      }

      @Override
      public String getInvalidMessage(String key) {
        if(value == null || value.trim().length() == 0) {
          return language.getString("general.field.mandatory");
        }
        return "";
      }
    });
    
    authorPersonTextBox = new AuthorPersonTextBox();
    authorPersonTextBox.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event)
      {
        authorPersonSearchResult.removeFromParent();
        isPersonSearchResultVisible = false;
      }
    });
    authorPersonTextBox.addKeyUpHandler(new KeyUpHandler() {
      @Override
      public void onKeyUp(KeyUpEvent event)
      {
        event.stopPropagation();
        if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ENTER) {
          // For the person search, Enter also needs at least three trimmed characters, the same
          // threshold that enables the button.
          if (authorPersonTextBox.getText().trim().length() >= 3) {
            queryHPDPractitioner(authorPersonTextBox.getText());
          }
        } else {
          authorPersonSearchButton.setEnabled(authorPersonTextBox.getText().trim().length() >= 3);
        }
      }
    });
    
    // Builds the template; every provided field must already be assigned by this point.
    initWidget(uiBinder.createAndBindUi(this));
    
    // No date after the moment the form is built can be picked, and the year list spans 130 years.
    creationDate.setDateMax(new Date());
    creationDate.setYearsToDisplay(130);
    creationDate.addValidator(getDateValidator());
    creationTime.setHour24(true);
    creationTime.addValidator(getTimeValidator());
    subject.addValidator(new AbstractValidator<String>("") {
      private String value;
      
      @Override
      public int getPriority() {
        return 0;
      }

      @Override
      public boolean isValid(String value) {
        this.value =value;
        if(value == null || value.trim().length() == 0) {
          return false;
        }
        // Trimmed length over 60 fails. Example: 61 letters gives the too-long message; only
        // spaces gives the mandatory message.
        if(value.trim().length() > 60) {
          return false;
        }
        return true;
      }

      @Override
      public String getInvalidMessage(String key) {
        if(value == null || value.trim().length() == 0) {
          return language.getString("general.field.mandatory");
        }
        if(value.trim().length() > 60) {
          return language.getString("general.field.input.to.long");
        }
        return "";
      }
    });
    
    
    // Only detached from the layout. The box still exists and still receives language changes and
    // setSelectedCode calls from setDocumentClassification.
    if(!isEventCodeEdit) {
      listBoxEventCode.removeFromParent();
    }
    
    // Each section is made visible first, so setPanelVisibility only has to hide it for visibility
    // 0. A section without classification settings stays visible with no extra columns.
    descriptionPanel.setVisible(true);
    DocumentClassificationDescription classificationDescription = selectedClassification.getDescription();
    if (classificationDescription != null) {
      int descriptionPanelVisibility = classificationDescription.getVisibility();
      setPanelVisibility(collapsibleDescription, descriptionPanel, descriptionPanelVisibility);
      addDocumentCustomSlotsToRow(descriptionRow, classificationDescription.getDocumentCustomSlots());
      addDocumentReferenceIDsToRow(descriptionRow, classificationDescription.getDocumentReferenceIDList());
      // Configured column styles are appended only when the section is not hidden.
      if (descriptionPanelVisibility != 0) {
        appendElementStyleValue(creationDateColumn.getElement(), classificationDescription.getCreationDateStyle());
        appendElementStyleValue(creationTimeColumn.getElement(), classificationDescription.getCreationTimeStyle());
        appendElementStyleValue(subjectColumn.getElement(), classificationDescription.getSubjectStyle());
        appendElementStyleValue(descriptionColumn.getElement(), classificationDescription.getDescriptionStyle());
      }
    }

    authorPanel.setVisible(true);
    DocumentClassificationAuthor classificationAuthor = selectedClassification.getAuthor();
    if (classificationAuthor != null) {
      int authorPanelVisibility = classificationAuthor.getVisibility();
      setPanelVisibility(collapsibleAuthor, authorPanel, authorPanelVisibility);
      addDocumentCustomSlotsToRow(authorRow, classificationAuthor.getDocumentCustomSlots());
      addDocumentReferenceIDsToRow(authorRow, classificationAuthor.getDocumentReferenceIDList());
      if (authorPanelVisibility != 0) {
        appendElementStyleValue(authorInstitutionColumn.getElement(), classificationAuthor.getAuthorInstitutionStyle());
        appendElementStyleValue(authorPersonColumn.getElement(), classificationAuthor.getAuthorPersonStyle());
        // The single author person style is appended to the combined person column and to all
        // three separate name columns.
        appendElementStyleValue(authorPersonTitleColumn.getElement(), classificationAuthor.getAuthorPersonStyle());
        appendElementStyleValue(authorPersonFamilyNameColumn.getElement(), classificationAuthor.getAuthorPersonStyle());
        appendElementStyleValue(authorPersonGivenNameColumn.getElement(), classificationAuthor.getAuthorPersonStyle());
        appendElementStyleValue(practiceSettingColumn.getElement(), classificationAuthor.getPracticeSettingStyle());
        appendElementStyleValue(healthcareFacilityColumn.getElement(), classificationAuthor.getHealthcareFacilityStyle());
      }
    }

    metadataPanel.setVisible(true);
    DocumentClassificationMetadata classificationMetadata = selectedClassification.getMetadata();
    if (classificationMetadata != null) {
      int metadataPanelVisibility = classificationMetadata.getVisibility();
      setPanelVisibility(collapsibleMetadata, metadataPanel, metadataPanelVisibility);
      addDocumentCustomSlotsToRow(metadataRow, classificationMetadata.getDocumentCustomSlots());
      addDocumentReferenceIDsToRow(metadataRow, classificationMetadata.getDocumentReferenceIDList());
      if (metadataPanelVisibility != 0) {
        appendElementStyleValue(classCodeColumn.getElement(), classificationMetadata.getClassCodeStyle());
        appendElementStyleValue(typeCodeColumn.getElement(), classificationMetadata.getTypeCodeStyle());
        appendElementStyleValue(confidentialityColumn.getElement(), classificationMetadata.getConfidentialityStyle());
        appendElementStyleValue(mimeTypeColumn.getElement(), classificationMetadata.getMimeTypeStyle());
        appendElementStyleValue(formatCodeColumn.getElement(), classificationMetadata.getFormatCodeStyle());
        appendElementStyleValue(countryColumn.getElement(), classificationMetadata.getCountryStyle());
        appendElementStyleValue(languageColumn.getElement(), classificationMetadata.getLanguageStyle());
        appendElementStyleValue(contentTypeCodeColumn.getElement(), classificationMetadata.getContentTypeCodeStyle());
      }
    }
    
    this.authorInstitutionSearchResult = new Div();
    // The person result list below reuses this same style class, so both popups look alike.
    this.authorInstitutionSearchResult.addStyleName(resources.gss().authorInstitutionSearchResult());
    this.authorInstitutionSearchResult.addStyleName("search-result z-depth-1");
    
    authorInstitutionSearchButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event)
      {
        // The button toggles: the first click starts a search (the list appears when the response
        // arrives), the next click removes the list.
        isInstitutionSearchResultVisible = !isInstitutionSearchResultVisible;
        if (!isInstitutionSearchResultVisible) {
          authorInstitutionSearchResult.removeFromParent();
        } else {
          queryHPDOrganization(authorInstitutionTextBox.getText());
        }
      }
    });
    
    this.authorPersonSearchResult = new Div();
    this.authorPersonSearchResult.addStyleName(resources.gss().authorInstitutionSearchResult());
    this.authorPersonSearchResult.addStyleName("search-result z-depth-1");
    
    authorPersonSearchButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event)
      {
        isPersonSearchResultVisible = !isPersonSearchResultVisible;
        if (!isPersonSearchResultVisible) {
          authorPersonSearchResult.removeFromParent();
        } else {
          queryHPDPractitioner(authorPersonTextBox.getText());
        }
      }
    });
    
    // HPD mode keeps the combined search box and drops the three name fields; otherwise the
    // combined column goes. The removed text boxes are still read in getDocumentClientDto and stay
    // empty.
    if (isHpdPractitionerSearch) {
      authorPersonTitleColumn.removeFromParent();
      authorPersonFamilyNameColumn.removeFromParent();
      authorPersonGivenNameColumn.removeFromParent();
    } else {
      authorPersonColumn.removeFromParent();
    }
    
    // Upload MIME types from the classification take precedence over those of the module config.
    UploadMimeTypes uploadMimeTypes = selectedClassification.getUploadMimeTypes();
    if (uploadMimeTypes == null) {
      uploadMimeTypes = config.getUploadMimeTypes();
    }
    // Joins the MIME types with commas and strips the trailing one. Example: application/pdf and
    // image/png give "application/pdf,image/png". With no config the string stays empty.
    String acceptedFiles = "";
    if (uploadMimeTypes != null) {
      for (UploadMimeType uploadMimeType: uploadMimeTypes.getUploadMimeTypes()) {
        acceptedFiles = acceptedFiles + uploadMimeType.getMimeType() + ",";
      }
      if (acceptedFiles.length() > 0) {
        acceptedFiles = acceptedFiles.substring(0, acceptedFiles.length() - 1);
      }
      
    }
    // A configured -1, or no upload mime types at all, gives a limit of 1. Any other value is
    // passed on unchanged.
    int maxFileSize = uploadMimeTypes == null || uploadMimeTypes.getMaxFileSizeMB().intValue() == -1 ? 1 : uploadMimeTypes.getMaxFileSizeMB().intValue();
    
    // Uploads post to the LoaderServlet under the module base URL; onComplete parses the body that
    // servlet returns.
    additionalUploader.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
    additionalUploader.setMethod(FileMethod.POST);
    additionalUploader.setMaxFileSize(maxFileSize);
    // The classification's upload quantity caps the number of files, and a quantity of 1 also
    // hides this uploader.
    additionalUploader.setMaxFiles(selectedClassification.getUploadQuantity());
    additionalUploader.setAcceptedFiles(acceptedFiles);
    
    DocumentSubmitViewResource resource = (DocumentSubmitViewResource)GWT.create(DocumentSubmitViewResource.class);
    // The icon's SVG markup from the resource bundle is inserted as HTML, and the negative bottom
    // margin pulls the caption span up under it.
    SafeHtml safeHtmlIconDocumentUpload = SafeHtmlUtils.fromTrustedString(resource.iconDocumentUploadAsText().getText());
    HTML svgImageIconDocumentUpload = new HTML(safeHtmlIconDocumentUpload);
    svgImageIconDocumentUpload.getElement().setAttribute("style", "margin-bottom: -25px;");
    svgImageDocumentUploadPanel.getElement().addClassName("themeFillB");
    svgImageDocumentUploadPanel.add(svgImageIconDocumentUpload);
    // Fixed caption text, not taken from the language properties.
    Span sp = new Span("weitere hochladen");
    sp.setTextColor(Color.WHITE);
    sp.setDisplay(Display.BLOCK);
    svgImageDocumentUploadPanel.add(sp);
    if (selectedClassification.getUploadQuantity() == 1) {
      additionalUploader.setVisible(false);
    }
    
    additionalUploader.addCompleteHandler(new CompleteEvent.CompleteHandler<UploadFile>() {   
      @Override
      public void onComplete(CompleteEvent<UploadFile> event) {
        // While total progress is below 100, each finished file goes to onComplete with a null
        // listener, so it is stored without notifying. Once progress reaches 100, the uploader is
        // reset and the file goes through onCloudUpload with the current listener field, which
        // notifies.
        if (!isComplete && !isUploadError) {
          TemplateMetadata.this.onComplete(event, null);
        }
        if (isComplete && !isUploadError) {
          additionalUploader.reset();
          onCloudUpload(event, metadataBindingListener);
        }
        
      } 
    });
    additionalUploader.addTotalUploadProgressHandler(new TotalUploadProgressEvent.TotalUploadProgressHandler() {
      
      @Override
      public void onTotalUploadProgress(TotalUploadProgressEvent event)
      {
        // Only exactly 100 counts as complete; the flag drops back to false if later progress
        // events report less.
        isComplete = event.getProgress() == 100;        
      }
    });
    additionalUploader.addErrorHandler(new ErrorEvent.ErrorHandler<UploadFile>() {
      
      @Override
      public void onError(ErrorEvent<UploadFile> event)
      {
        // Blocks both branches of the complete handler until the user starts a new upload.
        isUploadError = true;
      }
    });
    additionalUploader.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event)
      {
        // A click or drag-enter starts a new upload round, so both flags are cleared; otherwise a
        // previous error or completion would carry over.
        isUploadError = false;
        isComplete = false;
      }
    });
    additionalUploader.addDragEnterHandler(new DragEnterEvent.DragEnterHandler() {
      @Override
      public void onDragEnter(DragEnterEvent event)
      {
        isUploadError = false;
        isComplete = false;
      }
    });
  }
  
  /**
   * Maps the configured visibility to the panel: 2 expands the collapsible item, 1 collapses it, 0
   * hides the whole column. Any other value changes nothing, and null widgets are skipped.
   */
  protected void setPanelVisibility(MaterialCollapsibleItem collapsibleItem, MaterialColumn panel, int visibility)
  {
    if (visibility == 2) {
      if (collapsibleItem != null) {
        collapsibleItem.expand();
      }
    } else if (visibility == 1) {
      if (collapsibleItem != null) {
        collapsibleItem.collapse();
      }
    } else if (visibility == 0) { 
      if (panel != null) {
        panel.setVisible(false);
      }
    }
  }
  /**
   * Sets the attribute only when the element is present and both name and value are non-blank;
   * otherwise it does nothing.
   */
  protected void setElementAttributeValue(Element element, String attributeName, String attributeValue) {
    if (element != null) {
      if (attributeName == null || attributeName.trim().isEmpty()) {return;}
      if (attributeValue == null || attributeValue.trim().isEmpty()) {return;}
      element.setAttribute(attributeName, attributeValue);
    }
  }
  /**
   * Concatenates the new value onto the current attribute text with no separator. Example: style
   * "width:50%;" plus "color:red;" becomes "width:50%;color:red;", so a configured fragment needs
   * its own semicolons.
   */
  protected void appendElementAttributeValue(Element element, String attributeName, String attributeValue) {
    if (element != null) {
      if (attributeName == null || attributeName.trim().isEmpty()) {return;}
      if (attributeValue == null || attributeValue.trim().isEmpty()) {return;}
      element.setAttribute(attributeName, element.getAttribute(attributeName) + attributeValue);
    }
  }
  /**
   * Used for the per-column styles from the classification; blank styles are ignored by
   * appendElementAttributeValue.
   */
  protected void appendElementStyleValue(Element element, String attributeValue) {
    appendElementAttributeValue(element, "style", attributeValue);
  }

  /**
   * Adds one CustomSlotColumn per configured slot. The later scans of the three rows find these
   * columns by their type.
   */
  protected void addDocumentCustomSlotsToRow(MaterialRow row, DocumentCustomSlots customSlots) {
    if ((row != null) && (customSlots != null)) {
      List<DocumentCustomSlot> listDocumentCustomSlots = customSlots.getDocumentCustomSlots();
      if (listDocumentCustomSlots != null) {
        for (DocumentCustomSlot documentCustomSlot:listDocumentCustomSlots) {
          row.add(new CustomSlotColumn(documentCustomSlot));
        }
      }
    }
  }
  
  /**
   * Adds one CustomReferenceIDColumn per configured reference ID, for the same type-based scans.
   */
  protected void addDocumentReferenceIDsToRow(MaterialRow row, DocumentReferenceIDList referenceIDList) {
    if ((row != null) && (referenceIDList != null)) {
      List<DocumentReferenceID> listDocumentReferenceIDs = referenceIDList.getDocumentReferenceIDs();
      if (listDocumentReferenceIDs != null) {
        for (DocumentReferenceID referenceID: listDocumentReferenceIDs) {
          row.add(new CustomReferenceIDColumn(referenceID));
        }
      }
    }
  }
  
  /**
   * Asks for confirmation before removing the current document. With no navigation row
   * (documentCounter -1) the target is index 0; otherwise it is the document at documentCounter.
   */
  @UiHandler("buttonRemoveUpload")
  void onButtonRemoveUpload(ClickEvent event)
  {
    if (documentCounter == -1) {
      // Dialog title and message are fixed strings with the file name inserted, not taken from the
      // language properties.
      SpiritMaterialWindowConfirmation confirmation = new SpiritMaterialWindowConfirmation("Dokument entfernen", "Wollen Sie das Dokument '" + documentContainer.get(0).getFileName() + "' tatsächlich entfernen?");
      confirmation.setHandlerOnYes(new ActionHandlerSimple()
      {
        @Override
        public void onAction()
        {
          // The listener is told that every upload is gone, with the removed document, before the
          // entry is dropped from the container.
          metadataBindingListener.onRemoveAllUpload(documentContainer.get(0).getDocument());
          if (!documentContainer.isEmpty()) {
            documentContainer.remove(0); 
          }
        } 
      });
      confirmation.open();
    } else {
      SpiritMaterialWindowConfirmation confirmation = new SpiritMaterialWindowConfirmation("Dokument entfernen", "Wollen Sie das Dokument '" + documentContainer.get(documentCounter).getFileName() + "' tatsächlich entfernen?");
      confirmation.setHandlerOnYes(new ActionHandlerSimple()
      {
        @Override
        public void onAction()
        {
          removeUpload();
        }
      });
      confirmation.open(); 
    }
  }
  
  /**
   * Removes the shown document and shows its predecessor, or index 0 if the first one was removed.
   * Example: 3 documents at index 2 leaves index 1 shown; 2 documents at index 0 leaves the
   * remaining one at index 0 with both arrows disabled.
   */
  private void removeUpload()
  {
    DocumentClientDto toRemove = documentContainer.get(documentCounter).getDocument();
    documentContainer.remove(documentCounter);
    documentCounter--;
    if (documentCounter < 0) {
      documentCounter = 0;
    }
    // Removing the last document hands the removed one to onRemoveAllUpload; otherwise the preview
    // switches and onRemoveUpload gets the removed document and the new count.
    if (documentContainer.size() == 0) {
      metadataBindingListener.onRemoveAllUpload(toRemove);
    } else {
      if (documentContainer.size() == 1) {
        previousDocument.setEnabled(false);
        nextDocument.setEnabled(false);
      }
      filename.setText(documentContainer.get(documentCounter).getFileName());
      setDocumentClientDto(documentContainer.get(documentCounter).getDocument(), documentContainer.get(documentCounter).getFileID());
      metadataBindingListener.onRemoveUpload(toRemove, documentContainer.size());
    }
  }

  /**
   * Searches HPD organizations by name, asking only for the name, identifier and type elements,
   * sorted by name. The global loader shows while the call runs. It is switched off on failure or
   * when a non-null response arrives, and the XML bundle's Organization elements then go to
   * showHPDOrganizations.
   */
  private void queryHPDOrganization(String name)
  {
    HpdSearchRequest request = new HpdSearchRequest("Organization", -1);
    request.addParameter("name", new HpdStringValue(name));
    request.setElements("name,identifier,type");
    request.setSortValue(new HpdSortValue("name", true));
    MaterialLoader.progress(true);
    EhrRS_HpdConsumer.Util.getInstance().search(request, new EhrPortalCallback(new AsyncCallback<HpdBundleResponse>() {
      @Override
      public void onSuccess(HpdBundleResponse response)
      {
        if (response != null) {
          MaterialLoader.progress(false);
          TemplateMetadata.this.showHPDOrganizations(XMLParser.parse(response.getBundle()).getElementsByTagName("Organization"));
        }
      }
      
      @Override
      public void onFailure(Throwable e) {
        MaterialLoader.progress(false);
      }
    }));
  }
  
  /**
   * Rebuilds the organization result list from scratch: it is detached and cleared first so
   * results of repeated searches never stack. An empty or null node list gives a single no-result
   * item that only closes the list.
   */
  private void showHPDOrganizations(NodeList organizations)
  {
    this.authorInstitutionSearchResult.removeFromParent();
    this.authorInstitutionSearchResult.clear();
    if ((organizations == null) || (organizations.getLength() == 0)) {
      AuthorInstitutionListItem item = new AuthorInstitutionListItem(null, language.getString("general.hpd.search.no.result"),null,null);
      item.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event)
        {
          TemplateMetadata.this.authorInstitutionSearchResult.removeFromParent();
          TemplateMetadata.this.isInstitutionSearchResultVisible = false;
        }
      });
      this.authorInstitutionSearchResult.add(item);
      this.authorInstitutionColumn.add(this.authorInstitutionSearchResult);
      return;
    }
    for (int i = 0; i < organizations.getLength(); i++) {
      // Organizations with no name element are skipped. The id comes from the value attribute of
      // the first id element and is later used to look up the organization's healthcare service.
      NodeList nl = ((com.google.gwt.xml.client.Element)organizations.item(i)).getElementsByTagName("name");
      if ((nl != null) && (nl.getLength() != 0)) {
        String id = ((com.google.gwt.xml.client.Element)((com.google.gwt.xml.client.Element)organizations.item(i)).getElementsByTagName("id").item(0)).getAttribute("value");
        String authorInstitution = ((com.google.gwt.xml.client.Element)nl.item(0)).getAttribute("value");
        String identifier = null;
        String facility = null;
        // Scans every identifier and keeps the value of one whose system matches
        // hpdOrganizationIdentifierSystem; with several matches the last one wins.
        NodeList identifierList = ((com.google.gwt.xml.client.Element)organizations.item(i)).getElementsByTagName("identifier");
        if (identifierList != null) {
          for (int x = 0; x < identifierList.getLength(); x++) {
            com.google.gwt.xml.client.Element identifierNode = (com.google.gwt.xml.client.Element)identifierList.item(x);
            NodeList system = identifierNode.getElementsByTagName("system");
            if ((system != null) && (system.getLength() != 0) && ((com.google.gwt.xml.client.Element)system.item(0)).getAttribute("value").equals(this.hpdOrganizationIdentifierSystem)) {
              NodeList value = identifierNode.getElementsByTagName("value");
              if ((value != null) && (value.getLength() != 0)) {
                identifier = ((com.google.gwt.xml.client.Element)value.item(0)).getAttribute("value");
              }
            }
          } 
        }
        // Same scan over coding elements for hpdOrganizationCodingSystem, yielding the facility
        // type code; again the last match wins.
        NodeList codingList = ((com.google.gwt.xml.client.Element)organizations.item(i)).getElementsByTagName("coding");
        if (codingList != null) {
          for (int x = 0; x < codingList.getLength(); x++) {
            com.google.gwt.xml.client.Element codingNode = (com.google.gwt.xml.client.Element)codingList.item(x);
            NodeList system = codingNode.getElementsByTagName("system");
            if ((system != null) && (system.getLength() != 0) && ((com.google.gwt.xml.client.Element)system.item(0)).getAttribute("value").equals(this.hpdOrganizationCodingSystem)) {
              NodeList value = codingNode.getElementsByTagName("code");
              if ((value != null) && (value.getLength() != 0)) {
                facility = ((com.google.gwt.xml.client.Element)value.item(0)).getAttribute("value");
              }
            }
          }
        }
        AuthorInstitutionListItem item = new AuthorInstitutionListItem(id, authorInstitution, identifier, facility);
        // Picking an organization fills the text box and institution ID, preselects the healthcare
        // facility when a code was found, starts the practice setting lookup and closes the list.
        item.addClickHandler(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event)
          {
            AuthorInstitutionListItem selectedItem = (AuthorInstitutionListItem)event.getSource();
            TemplateMetadata.this.authorInstitutionTextBox.setText(selectedItem.getText());
            TemplateMetadata.this.authorInstitutionTextBox.setInstitutionID(selectedItem.getInstitutionID());
            if (selectedItem.getFacilityTypeCode() != null) {
              TemplateMetadata.this.listBoxHealthcareFacility.setSelectedCode(selectedItem.getFacilityTypeCode());
            }
            TemplateMetadata.this.queryHPDHealthcareService(selectedItem.getID());
            TemplateMetadata.this.authorInstitutionSearchResult.removeFromParent();
            TemplateMetadata.this.isInstitutionSearchResultVisible = false;
          }
        });
        this.authorInstitutionSearchResult.add(item);
      }
    } 
    // All organizations were skipped for lacking a name, so the no-result item is shown instead of
    // an empty popup.
    if (this.authorInstitutionSearchResult.getWidgetCount() == 0) {
      AuthorInstitutionListItem item = new AuthorInstitutionListItem(null, language.getString("general.hpd.search.no.result"),null,null);
      item.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event)
        {
          TemplateMetadata.this.authorInstitutionSearchResult.removeFromParent();
          TemplateMetadata.this.isInstitutionSearchResultVisible = false;
        }
      });
      this.authorInstitutionSearchResult.add(item);
    }
    this.authorInstitutionColumn.add(this.authorInstitutionSearchResult);
  }

  
  /**
   * Fetches the HealthcareService resources that reference the picked organization, asking only
   * for their category. The loader behaves as in queryHPDOrganization.
   */
  private void queryHPDHealthcareService(String id)
  {
    HpdResourceRequest request = new HpdResourceRequest("HealthcareService", "Organization", id, null);
    request.setElements("category");
    MaterialLoader.progress(true);
    EhrRS_HpdConsumer.Util.getInstance().getResourceReferencedBy(request, new EhrPortalCallback(new AsyncCallback<HpdBundleResponse>() {
      @Override
      public void onSuccess(HpdBundleResponse response)
      {
        if (response != null) {
          MaterialLoader.progress(false);
          TemplateMetadata.this.selectHPDHealthcareService(XMLParser.parse(response.getBundle()).getElementsByTagName("HealthcareService"));
        }
      }
      
      @Override
      public void onFailure(Throwable e) {
        MaterialLoader.progress(false);
      }
    }));
  }
  
  /**
   * Walks to the first code of the first category of the first service and preselects it as
   * practice setting. Any missing level returns early and leaves the current selection as it was.
   */
  private void selectHPDHealthcareService(NodeList healthcareServices)
  {
    if ((healthcareServices == null) || (healthcareServices.getLength() == 0)) { return; }
    NodeList category = ((com.google.gwt.xml.client.Element)healthcareServices.item(0)).getElementsByTagName("category");
    if ((category == null) || (category.getLength() == 0)) { return; }
    NodeList code = ((com.google.gwt.xml.client.Element)category.item(0)).getElementsByTagName("code");
    if ((code == null) || (code.getLength() == 0)) { return; }
    this.listBoxPracticeSetting.setSelectedCode(((com.google.gwt.xml.client.Element)code.item(0)).getAttribute("value"));
  }
  
  /**
   * Searches practitioners whose family name matches the typed text; the response goes to
   * showHPDPractitioners.
   */
  private void queryHPDPractitioner(String name)
  {
    HpdSearchRequest request = new HpdSearchRequest("Practitioner", -1);
    request.addParameter("family", new HpdStringValue(name));
    MaterialLoader.progress(true);
    EhrRS_HpdConsumer.Util.getInstance().search(request, new EhrPortalCallback(new AsyncCallback<HpdBundleResponse>() {
      @Override
      public void onSuccess(HpdBundleResponse response)
      {
        if (response != null) {
          MaterialLoader.progress(false);
          TemplateMetadata.this.showHPDPractitioners(XMLParser.parse(response.getBundle()).getElementsByTagName("Practitioner"));
        }
      }
      
      @Override
      public void onFailure(Throwable e) {
        MaterialLoader.progress(false);
      }
    }));
  }
  
  /**
   * Rebuilds the person result list in the same way as showHPDOrganizations. The no-result item
   * reuses the institution item type with null data, so clicking it only closes the list.
   */
  private void showHPDPractitioners(NodeList practitioners)
  {
    this.authorPersonSearchResult.removeFromParent();
    this.authorPersonSearchResult.clear();
    if ((practitioners == null) || (practitioners.getLength() == 0)) {
      AuthorInstitutionListItem item = new AuthorInstitutionListItem(null, language.getString("general.hpd.search.no.result"),null,null);
      item.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event)
        {
          TemplateMetadata.this.authorPersonSearchResult.removeFromParent();
          TemplateMetadata.this.isPersonSearchResultVisible = false;
        }
      });
      this.authorPersonSearchResult.add(item);
      this.authorPersonColumn.add(this.authorPersonSearchResult);
      return;
    }
    for (int i = 0; i < practitioners.getLength(); i++) {
      NodeList nl = ((com.google.gwt.xml.client.Element)practitioners.item(i)).getElementsByTagName("name");
      // A practitioner needs at least one name element. Family, given, prefix and suffix are each
      // taken from the first matching element anywhere inside the practitioner and stay null when
      // absent.
      if ((nl != null) && (nl.getLength() != 0)) {
        String surname = null;
        String name = null;
        String prefix = null;
        String suffix = null;
        NodeList familyList = ((com.google.gwt.xml.client.Element)practitioners.item(i)).getElementsByTagName("family");
        if ((familyList != null) && (familyList.getLength() != 0)) {
          surname = ((com.google.gwt.xml.client.Element)familyList.item(0)).getAttribute("value");
        }
        NodeList givenList = ((com.google.gwt.xml.client.Element)practitioners.item(i)).getElementsByTagName("given");
        if ((givenList != null) && (givenList.getLength() != 0)) {
          name = ((com.google.gwt.xml.client.Element)givenList.item(0)).getAttribute("value");
        }
        NodeList prefixList = ((com.google.gwt.xml.client.Element)practitioners.item(i)).getElementsByTagName("prefix");
        if ((prefixList != null) && (prefixList.getLength() != 0)) {
          prefix = ((com.google.gwt.xml.client.Element)prefixList.item(0)).getAttribute("value");
        }
        NodeList suffixList = ((com.google.gwt.xml.client.Element)practitioners.item(i)).getElementsByTagName("suffix");
        if ((suffixList != null) && (suffixList.getLength() != 0)) {
          suffix = ((com.google.gwt.xml.client.Element)suffixList.item(0)).getAttribute("value");
        }
        AuthorPersonListItem item = new AuthorPersonListItem(surname, name, prefix, suffix);
        item.addClickHandler(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event)
          {
            // Picking a person fills the visible text and stores the parts, so getAuthorPerson can
            // build the submitted person string from them.
            AuthorPersonListItem selectedItem = (AuthorPersonListItem)event.getSource();
            TemplateMetadata.this.authorPersonTextBox.setText(selectedItem.getText());
            TemplateMetadata.this.authorPersonTextBox.setAuthorPerson(selectedItem.getSurname(),selectedItem.getName(),selectedItem.getPrefix(),selectedItem.getSuffix());
            TemplateMetadata.this.authorPersonSearchResult.removeFromParent();
            TemplateMetadata.this.isPersonSearchResultVisible = false;
          }
        });
        this.authorPersonSearchResult.add(item);
      }
    } 
    if (this.authorPersonSearchResult.getWidgetCount() == 0) {
      AuthorInstitutionListItem item = new AuthorInstitutionListItem(null, language.getString("general.hpd.search.no.result"),null,null);
      item.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event)
        {
          TemplateMetadata.this.authorPersonSearchResult.removeFromParent();
          TemplateMetadata.this.isPersonSearchResultVisible = false;
        }
      });
      this.authorPersonSearchResult.add(item);
    }
    this.authorPersonColumn.add(this.authorPersonSearchResult);
  }
  
  public MaterialRow getRootPanel() {
    return rootPanel;
  }

  /**
   * Required-date check. The value from the last isValid call is kept so getInvalidMessage can
   * tell a missing date (mandatory message) from any other failure.
   */
  private AbstractValidator<Date> getDateValidator()
  {
    return new AbstractValidator<Date>("") {
      Date value = null;

      @Override
      public int getPriority() {
        return 0;
      }

      @Override
      public boolean isValid(Date value) {
        this.value = value;
        if (value == null) {
          return false;
        }
        return true;
      }

      @Override
      public String getInvalidMessage(String key) {
        if (value == null) {
          return language.getString("general.field.mandatory");
        }
        return language.getString("general.field.not.valid");
      }
    };
  }

  /**
   * Same rule as the date validator, applied to the creation time picker.
   */
  private AbstractValidator<Date> getTimeValidator()
  {
    return new AbstractValidator<Date>("") {
      Date value = null;

      @Override
      public int getPriority() {
        return 0;
      }

      @Override
      public boolean isValid(Date value) {
        this.value = value;
        if (value == null) {
          return false;
        }
        return true;
      }

      @Override
      public String getInvalidMessage(String key) {
        if (value == null) {
          return language.getString("general.field.mandatory");
        }
        return language.getString("general.field.not.valid");
      }
    };
  }

  /**
   * A selection is valid only if it is non-empty and its first code is non-null. Example: an item
   * whose Code has no code value fails with the mandatory message.
   */
  private Validator<List<Code>> getListBoxValidator()
  {
    return new AbstractValidator<List<Code>>("") {
      private List<Code> value;

      @Override
      public int getPriority() {
        return 0;
      }

      @Override
      public boolean isValid(List<Code> value) {
        this.value = value;
        if ((value == null) || (value.size() == 0) || (value.get(0).getCode() == null)) { return false; }
        return true;
      }

      @Override
      public String getInvalidMessage(String key) {
        if ((this.value == null) || (this.value.size() == 0) || (this.value.get(0).getCode() == null)) { return language.getString("general.field.mandatory"); }
        return "";
      }
    };
  }
  
  public List<TemplateDocument> getDocumentContainer()
  {
    return documentContainer;
  }

  /**
   * Sorts the live container in place by TemplateDocument's own ordering and returns that same
   * list, so documentCounter and index 0 then refer to the new order.
   */
  public List<TemplateDocument> sortByDate()
  {
   Collections.sort(documentContainer); 
   return documentContainer;
  }

  /**
   * Stores the listener first, so onComplete, the CDA/DICOM callbacks and the remove actions all
   * report to it.
   */
  public void onCloudUpload(CompleteEvent<UploadFile> event, MetadataBindingListener metadataBindingListener)
  {
    this.metadataBindingListener = metadataBindingListener;
    onComplete(event, metadataBindingListener);
   
  }
  
  /**
   * Turns one upload response into a stored TemplateDocument. The body is parsed for fileID,
   * client file name, MIME type and format code, and the MIME type and format code boxes are
   * preselected at once. XML and DICOM files then wait for a server metadata call; other types are
   * stored directly.
   */
  private void onComplete(CompleteEvent<UploadFile> event, MetadataBindingListener metadataBindingListener)
  {
    UploadResponse response = event.getResponse();
    int code = response.getCode();
    // Any response other than 200 is ignored without a message.
    if ((code + "").equals("200") == false)
    {
      return;
    }
    String body = response.getBody();
    String fileID = parseAttributeValue(body, "fileID");
    String fileName = parseAttributeValue(body, "clientFilename");
    // Strips any path with either separator. Example: "C:\docs\scan.pdf" gives "scan.pdf", and
    // "/tmp/b.png" gives "b.png". lastIndexOf returns -1 when no separator is present, so
    // substring(0) leaves the name unchanged.
    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
    fileName = fileName.substring(fileName.lastIndexOf("\\") + 1);
    String mimeType = parseAttributeValue(body, "mimeType");
    String formatcode = parseAttributeValue(body, "formatCode");
    this.listBoxMimeType.setSelectedCode(mimeType);
    this.listBoxFormatCode.setSelectedCode(formatcode);
    // The exact MIME type picks the path: text/xml goes to the CDA binding service,
    // application/dicom to the DICOM one. Each carries the upload context in its callback object.
    if (mimeType.equals("text/xml")) {
      CdaMetadataBindingRq request = new CdaMetadataBindingRq();
      request.setUploadFileID(fileID);
      EhrRS_Cda.Util.getInstance().getCdaMetadataBinding(request, new CDAMetadataRequest(event, fileID, fileName, mimeType));
    } else if (mimeType.equals("application/dicom")) {
      DicomMetadataBindingRq request = new DicomMetadataBindingRq();
      request.setUploadFileID(fileID);
      EhrRS_XdsSource.Util.getInstance().getDicomMetadataBinding(request, new DicomMetadataRequest(event, fileID,  fileName, mimeType));
    } else {
      DocumentClientDto document = new DocumentClientDto();
      document.setMimeType(mimeType);
      // The document name is the file name before its last dot. Example: "report.final.pdf" gives
      // "report.final".
      document.setName(fileName.substring(0, fileName.lastIndexOf(".")));
      // The creation time is the file's last-modified time, or the current time, converted to UTC
      // and formatted as yyyyMMddHHmmss, the same pattern getDocumentClientDto writes.
      if (((UploadFile)event.getTarget()).getLastModified() != null) {
        String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(((UploadFile)event.getTarget()).getLastModified()));
        document.setCreationTime(formatedDate);
      } else {
        String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(new Date()));
        document.setCreationTime(formatedDate);
      }
      documentContainer.add(new TemplateDocument(document, fileID, fileName, mimeType));
      if (metadataBindingListener != null) {
        metadataBindingListener.onMetadataBinding(document, fileID);
      }
    }
  }
  
  /**
   * Returns the quoted value that follows the given attribute name in the upload response body.
   */
  private String parseAttributeValue(String result, String attribute)
  {
    // The first occurrence of the name anywhere in the body is used. It then skips the name plus
    // two characters and reads up to the next double quote. Example: in fileID="42" skipping the
    // name and =" leaves 42" and gives "42".
    if (result.indexOf(attribute) == -1) {
      return null;
    }
    String firstPart = result.substring(result.indexOf(attribute) + attribute.length() + 2);
    return firstPart.substring(0, firstPart.indexOf("\""));
  }
  
  /**
   * Callback for the CDA metadata call. It keeps the upload event, file ID, name and MIME type so
   * the result can be stored as a TemplateDocument with the same fileID the uploader returned.
   */
  class CDAMetadataRequest implements AsyncCallback<CdaMetadataBindingRsp>
  {
    private CompleteEvent<UploadFile> event = null;
    private String fileID = null;
    private String fileName = null;
    private String mimeType = null;

    public CDAMetadataRequest(CompleteEvent<UploadFile> event, String fileID, String fileName, String mimeType)
    {
      this.event = event;
      this.fileID = fileID;
      this.fileName = fileName;
      this.mimeType = mimeType;
    } 

    /**
     * On failure a bare document with only MIME type and extension-less name is stored, so the
     * upload still reaches the container and the listener.
     */
    @Override
    public void onFailure(Throwable caught)
    {
      GWT.log("", caught);
      DocumentClientDto document = new DocumentClientDto();
      document.setMimeType(this.mimeType);
      document.setName(this.fileName.substring(0, this.fileName.lastIndexOf(".")));
      TemplateMetadata.this.documentContainer.add(new TemplateDocument(document, fileID, fileName, mimeType));
      if (TemplateMetadata.this.metadataBindingListener != null) {
        TemplateMetadata.this.metadataBindingListener.onMetadataBinding(document, fileID);
      }
    }

    @Override
    public void onSuccess(CdaMetadataBindingRsp result)
    {
      // An empty result returns without storing anything, so this upload does not appear in
      // documentContainer.
      if ((result == null) || (result.getSrcSubmission() == null) || (result.getSrcSubmission().getDocuments() == null) || (result.getSrcSubmission().getDocuments().size() == 0)) {
        return;
      }
      DocumentClientDto document = (DocumentClientDto)result.getSrcSubmission().getDocuments().get(0);
      document.setMimeType(this.mimeType);
      document.setName(this.fileName.substring(0, this.fileName.lastIndexOf(".")));
      // The server's creation time is kept when present. The fallback formats the file's
      // last-modified or current time directly, without the UTC conversion onComplete applies.
      if ((document.getCreationTime() == null) || (document.getCreationTime().length() == 0)) {
        DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");
        if (((UploadFile)this.event.getTarget()).getLastModified() != null) {
          document.setCreationTime(dateFormater.format(((UploadFile)this.event.getTarget()).getLastModified()));
        } else {
          document.setCreationTime(dateFormater.format(new Date()));
        }
      }
      if ((document.getAuthor() != null) && (document.getAuthor().size() != 0)) {
        if ((((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution() != null) && (((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution().size() != 0)) {
          // The first institution is split on carets: part 0 fills the text box, and part 9
          // becomes the institution ID when there are at least 10 parts. Example:
          // "Clinic^^^^^^^^^X1" has 10 parts, giving "Clinic" and ID "X1".
          String[] institutionParts = ((String)((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution().get(0)).split("\\^");
          TemplateMetadata.this.authorInstitutionTextBox.setText(institutionParts[0]);
          if (institutionParts.length >= 10) {
            TemplateMetadata.this.authorInstitutionTextBox.setInstitutionID(institutionParts[9]);
          }
        }
        if ((((AuthorMetadataClientDto)document.getAuthor().get(0)).getPerson() != null) && (!((AuthorMetadataClientDto)document.getAuthor().get(0)).getPerson().isEmpty())) {
          // Person parts by position: 1 family, 2 given, 4 suffix, 5 title. Java's split drops
          // trailing empty strings, so "^Fam^Giv^^^" has 3 parts and leaves the title unset.
          String[] personParts = ((AuthorMetadataClientDto)document.getAuthor().get(0)).getPerson().split("\\^");
          if (personParts.length >= 2) {
            TemplateMetadata.this.authorPersonFamilyName.setText(personParts[1]);
            TemplateMetadata.this.authorPersonTextBox.setAuthorPerson(personParts[1], null, null, null);
          }
          if (personParts.length >= 3) {
            TemplateMetadata.this.authorPersonGivenName.setText(personParts[2]);
            TemplateMetadata.this.authorPersonTextBox.setAuthorPerson(personParts[1], personParts[2], null, null);
          }
          if (personParts.length >= 6) {
            TemplateMetadata.this.authorPersonTitle.setText(personParts[5]);
            TemplateMetadata.this.authorPersonTextBox.setAuthorPerson(personParts[1], personParts[2], personParts[5],personParts[4]);
          }
        }
      }
      TemplateMetadata.this.documentContainer.add(new TemplateDocument(document, fileID, fileName, mimeType));
      if (TemplateMetadata.this.metadataBindingListener != null) {
        // The listener receives the same document object that was stored, now carrying the
        // upload's MIME type and name.
        TemplateMetadata.this.metadataBindingListener.onMetadataBinding((DocumentClientDto)result.getSrcSubmission().getDocuments().get(0), this.fileID);
      }
    }
  }
  
  /**
   * Callback for the DICOM metadata call. It works like CDAMetadataRequest, but it keeps the
   * document name returned by the service and reads only the author institution, not the person.
   */
  class DicomMetadataRequest implements AsyncCallback<DicomMetadataBindingRsp>
  {
    private CompleteEvent<UploadFile> event = null;
    private String fileID = null;
    private String fileName = null;
    private String mimeType = null;

    public DicomMetadataRequest(CompleteEvent<UploadFile> event, String fileID, String fileName, String mimeType)
    {
      this.event = event;
      this.fileID = fileID;
      this.fileName = fileName;
      this.mimeType = mimeType;
    } 

    /**
     * As in the CDA callback, a failure still stores a bare document so the upload is not lost.
     */
    @Override
    public void onFailure(Throwable caught)
    {
      GWT.log("", caught);
      DocumentClientDto document = new DocumentClientDto();
      document.setMimeType(this.mimeType);
      document.setName(this.fileName.substring(0, this.fileName.lastIndexOf(".")));
      TemplateMetadata.this.documentContainer.add(new TemplateDocument(document, fileID, fileName, mimeType));
      if (TemplateMetadata.this.metadataBindingListener != null) {
        TemplateMetadata.this.metadataBindingListener.onMetadataBinding(document, fileID);
      }
    }

    @Override
    public void onSuccess(DicomMetadataBindingRsp result)
    {
      if ((result == null) || (result.getSrcSubmission() == null) || (result.getSrcSubmission().getDocuments() == null) || (result.getSrcSubmission().getDocuments().size() == 0)) {
        return;
      }
      DocumentClientDto document = (DocumentClientDto)result.getSrcSubmission().getDocuments().get(0);
      document.setMimeType(this.mimeType);
      if ((document.getAuthor() != null) && (document.getAuthor().size() != 0) && 
          (((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution() != null) && (((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution().size() != 0)) {
        String[] institutionParts = ((String)((AuthorMetadataClientDto)document.getAuthor().get(0)).getInstitution().get(0)).split("\\^");
        TemplateMetadata.this.authorInstitutionTextBox.setText(institutionParts[0]);
        if (institutionParts.length >= 10) {
          TemplateMetadata.this.authorInstitutionTextBox.setInstitutionID(institutionParts[9]);
        }
      }
      if ((document.getCreationTime() == null) || (document.getCreationTime().length() == 0)) {
        DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");
        if (((UploadFile)this.event.getTarget()).getLastModified() != null) {
          document.setCreationTime(dateFormater.format(((UploadFile)this.event.getTarget()).getLastModified()));
        } else {
          document.setCreationTime(dateFormater.format(new Date()));
        }
      }
      TemplateMetadata.this.documentContainer.add(new TemplateDocument(document, fileID, fileName, mimeType));
      if (TemplateMetadata.this.metadataBindingListener != null) {
        TemplateMetadata.this.metadataBindingListener.onMetadataBinding((DocumentClientDto)result.getSrcSubmission().getDocuments().get(0), this.fileID);
      }
    }
  }

  /**
   * Expects at least one stored document: fills the preview and form from index 0, builds
   * navigation when there are two or more documents, then applies the user's defaults. Calling it
   * again replaces the earlier navigation row.
   */
  public void onUploadComplete(HashMap<String, String> customSlots, HashMap<String, String> referenceIDList)
  {
    setDocumentClientDto(documentContainer.get(0).getDocument(), documentContainer.get(0).getFileID());
    setDocumentClassification(documentContainer.get(0).getDocument(), customSlots, referenceIDList); 
    // A second child in the header is the navigation row from an earlier call; it is removed so
    // rows never stack.
    if (previewHeader.getWidgetCount() == 2){
      previewHeader.remove(1);
    }
    if (documentContainer.size() > 1) {
      // Navigation starts at the first document with the previous arrow disabled.
      documentCounter = 0;
      previousDocument = new MaterialIcon(IconType.NAVIGATE_BEFORE);
      nextDocument = new MaterialIcon(IconType.NAVIGATE_NEXT);
      filename = new MaterialLabel();
      filename.setTextAlign(TextAlign.CENTER);
      filename.setPadding(5);
      filename.setText(documentContainer.get(documentCounter).getFileName());
      
      previousDocument.setEnabled(false);
      previousDocument.setFloat(Style.Float.LEFT);
      previousDocument.addClickHandler(new ClickHandler()
      {
        @Override
        public void onClick(ClickEvent event)
        {
          // Example with 3 documents: from index 1 the previous arrow goes to 0 and disables
          // itself; the next arrow, going from 1 to 2, disables itself because size equals index +
          // 1. Each step only replaces the preview.
          documentCounter--;
          nextDocument.setEnabled(true);
          if (documentCounter == 0) {
            previousDocument.setEnabled(false);
          }
          filename.setText(documentContainer.get(documentCounter).getFileName());
          setDocumentClientDto(documentContainer.get(documentCounter).getDocument(), documentContainer.get(documentCounter).getFileID());
        }
      });
      nextDocument.setFloat(Style.Float.RIGHT);
      nextDocument.addClickHandler(new ClickHandler()
      {
        @Override
        public void onClick(ClickEvent event)
        {
          documentCounter++;
          previousDocument.setEnabled(true);
          if (documentContainer.size() == (documentCounter + 1)) {
            nextDocument.setEnabled(false);
          }
          filename.setText(documentContainer.get(documentCounter).getFileName());
          setDocumentClientDto(documentContainer.get(documentCounter).getDocument(), documentContainer.get(documentCounter).getFileID());
        }
      });
      MaterialRow naviPanel = new MaterialRow();
      naviPanel.add(previousDocument);
      naviPanel.add(nextDocument);
      naviPanel.add(filename);
      previewHeader.add(naviPanel);
    }
    
    // The institution defaults to the login organisation only when the box is empty. The caret
    // split reads part 0 as name and part 9 as ID, as in the CDA callback.
    if (this.authorInstitutionTextBox.getText().trim().isEmpty() && (this.user != null) && (this.user.getLoginOrganisation() != null)) {
      String[] institutionParts = this.user.getLoginOrganisation().getXONFormat().split("\\^");
      this.authorInstitutionTextBox.setText(institutionParts[0]);
      if (institutionParts.length >= 10) {
        this.authorInstitutionTextBox.setInstitutionID(institutionParts[9]);
      }
    }
    // Name defaults apply only when all three name boxes are empty, using the first entry of each
    // of the user's title, surname and given-name arrays.
    if (this.authorPersonTitle.getText().isEmpty() && this.authorPersonFamilyName.getText().isEmpty() && this.authorPersonGivenName.getText().isEmpty() && (this.user != null)) {
      String family = null;
      String name = null;
      String prefix = null;
      if ((this.user.getTitle() != null) && (this.user.getTitle().length != 0)) {
        prefix = this.user.getTitle()[0];
      }
      if ((this.user.getSurname() != null) && (this.user.getSurname().length != 0)) {
        family = this.user.getSurname()[0];
      }
      if ((this.user.getGivenName() != null) && (this.user.getGivenName().length != 0)) {
        name = this.user.getGivenName()[0];
      }
      if (prefix != null) {
        this.authorPersonTitle.setText(prefix);
      }
      if (family != null) {
        this.authorPersonFamilyName.setText(family);
      }
      if (name != null) {
        this.authorPersonGivenName.setText(name);
      }
      this.authorPersonTextBox.setAuthorPerson(family, name, prefix,null);
    }
    // These run after setDocumentClassification, so when the user has a login role or business
    // category they replace the facility and practice setting taken from the document.
    if ((this.user != null) && (this.user.getLoginRole() != null)) {
      this.listBoxHealthcareFacility.setSelectedCode(this.user.getLoginRole());
    }
    if ((this.user != null) && (this.user.getBusinessCategory() != null) && (this.user.getBusinessCategory().length != 0)) {
      this.listBoxPracticeSetting.setSelectedCode(this.user.getBusinessCategory()[0]);
    }
  }
  
  
  /**
   * Replaces only the preview for the given document; form fields keep their values. The preview
   * URL carries the fileID and MIME type to the LoaderServlet.
   */
  public void setDocumentClientDto(DocumentClientDto document, String fileID)
  {
    String uploadedMimeType = document.getMimeType();
    // Any MIME type containing "image", plus DICOM, is shown as an image. A timestamp parameter
    // makes each URL unique, and a load error swaps in an error label.
    if ((uploadedMimeType.contains("image")) || (uploadedMimeType.equals("application/dicom"))) {
      MaterialImage image = new MaterialImage();
      image.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=filePreview&fileID=" + fileID + "&mimeType=" + uploadedMimeType + "&preventCaching=" + System.currentTimeMillis());
      image.addErrorHandler(new ErrorHandler() {
        
        @Override
        public void onError(com.google.gwt.event.dom.client.ErrorEvent event)
        {
          displayPreviewError(previewContent, language.getString("document.source.template.submit.preview.error"));
        }
      });
      previewContent.clear();
      previewContent.add(image);
    } else if ((uploadedMimeType.equals("application/pdf")) || (uploadedMimeType.equals("text/xml")) || (uploadedMimeType.equals("text/plain")) || (uploadedMimeType.contains("xml"))) {
      Frame fileFrame = new Frame();
      fileFrame.setWidth("100%");
      fileFrame.setHeight("450px");
      fileFrame.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=filePreview&fileID=" + fileID + "&mimeType=" + uploadedMimeType);
      fileFrame.getElement().setId("fileFrame");
      previewContent.clear();
      previewContent.add(fileFrame); 
    } else {
      displayPreviewError(previewContent, language.getString("document.source.template.submit.unknown.fileformat") + " " + uploadedMimeType);
    }
  }
  
  /**
   * Rebuilds only an image preview, appending another timestamp to its URL. Example:
   * "...&preventCaching=100" becomes "...&preventCaching=100&preventCaching=200". Frames and error
   * labels are left as they are.
   */
  public void reloadPreview() {
    if (previewContent.getChildrenList() != null && !previewContent.getChildrenList().isEmpty()) {
      Widget w = previewContent.getWidget(0);
      if (w instanceof MaterialImage) {
        previewContent.clear();
        previewContent.add(new MaterialImage(((MaterialImage)w).getUrl()+"&preventCaching="+System.currentTimeMillis()));
      }
    }
  }

  /**
   * The label's text is set only when language is loaded; otherwise the preview shows an empty
   * label.
   */
  private void displayPreviewError(MaterialPanel previewContent, String error)
  {
    MaterialLabel labelUnknown = new MaterialLabel();
    labelUnknown.setPadding(20);
    labelUnknown.setFontSize("16px");
    if (language != null) {
      labelUnknown.setText(error);
    }
    previewContent.clear();
    previewContent.add(labelUnknown);
  }
  
  /**
   * Copies the document's metadata into the form. A null document does nothing, and each missing
   * field leaves its widget unchanged. The boolean from setSelectedCode is ignored for most boxes.
   */
  public void setDocumentClassification(DocumentClientDto document, HashMap<String, String> customSlots, HashMap<String, String> referenceIDList)
  {
    if (document == null) { return; }
    if ((document.getCreationTime() != null) && (document.getCreationTime().length() != 0)) {
      // The stored UTC creation time is converted to client time for both pickers.
      this.creationDate.setDate(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime()));
      this.creationTime.setValue(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime()));
    }
    if ((document.getDescription() != null) && (document.getDescription().length() != 0)) {
      this.description.setText(document.getDescription());
    }
    // A configured description overrides the one taken from the document.
    if (documentDescription != null && !documentDescription.isEmpty()) {
      description.setText(documentDescription);
    }
    if (document.getTypeCode() != null)
    {
      if (!this.listBoxTypeCode.setSelectedCode(document.getTypeCode().getNodeRepresentation())) {
      }
    }
    if (document.getClassCode() != null)
    {
      if (!this.listBoxClassCode.setSelectedCode(document.getClassCode().getNodeRepresentation())) {
      }
    }
    if ((document.getConfidentialityCode() != null) && (document.getConfidentialityCode().size() != 0))
    {
      if (!this.listBoxConfidentiality.setSelectedCode(((IHEClassificationClientDto)document.getConfidentialityCode().get(0)).getNodeRepresentation())) {
      }
    }
    if (document.getHealthcareFacilityCode() != null) {
      if (!this.listBoxHealthcareFacility.setSelectedCode(document.getHealthcareFacilityCode().getNodeRepresentation())) {
      }
    }
    if (document.getPracticeSettingCode() != null) {
      if (!this.listBoxPracticeSetting.setSelectedCode(document.getPracticeSettingCode().getNodeRepresentation())) {
      }
    }
    if (document.getFormatCode() != null) {
      if (!this.listBoxFormatCode.setSelectedCode(document.getFormatCode().getNodeRepresentation())) {
      }
    }
    if ((document.getEventCode() != null) && (document.getEventCode().size() != 0)) {
      // An event code the box does not know is added as a new item built from its code, display
      // value and first scheme, and then selected.
      for (IHEClassificationClientDto classification : document.getEventCode()) {
        if (!listBoxEventCode.setSelectedCode(classification.getNodeRepresentation())) {
          Code code = new CodeImpl();
          code.setCode(classification.getNodeRepresentation());
          code.setDisplay(classification.getValue());
          code.setCodingScheme(classification.getSchema()[0]);
          listBoxEventCode.addItem(code.getDisplay(), code);
          listBoxEventCode.setSelectedCode(classification.getNodeRepresentation());
        }
      } 
    }
    String languageCountryCode = document.getLanguageCode();
    if (languageCountryCode != null) {
      String[] languageCountry = null;
      // The language code is split on "_" if it has one, else on "-". Example: "de-AT" gives
      // language de and country AT; "en" gives language en and country DE. Three or more parts set
      // neither.
      if (languageCountryCode.contains("_")) {
        languageCountry = document.getLanguageCode().split("_");
      }
      else {
        languageCountry = document.getLanguageCode().split("-");
      }
      if (languageCountry.length == 1) {
        this.listBoxCountry.setSelectedCode("DE");
        this.listBoxLanguage.setSelectedCode(languageCountry[0]);
      } else if (languageCountry.length == 2) {
        this.listBoxCountry.setSelectedCode(languageCountry[1]);
        this.listBoxLanguage.setSelectedCode(languageCountry[0]);
      }
    }
    // Any box still without a selection falls back to country DE and language de.
    if (this.listBoxCountry.getSelectedIndex() == -1) {
      this.listBoxCountry.setSelectedCode("DE");
    }
    if (this.listBoxLanguage.getSelectedIndex() == -1) {
      this.listBoxLanguage.setSelectedCode("de");
    }
    if (!this.listBoxMimeType.setSelectedCode(document.getMimeType())){
    }
    if ((document.getSubmissionSet() != null) && (document.getSubmissionSet().getContentTypeCode() != null)) {
      this.listBoxContentTypeCode.setSelectedCode(document.getSubmissionSet().getContentTypeCode().getNodeRepresentation());
    } else {
      // Without a content type in the submission set, the box's second entry (index 1) is chosen.
      this.listBoxContentTypeCode.setSelectedIndex(1);
    }
    // Pushes the given slot and reference ID values into the custom columns of all three rows.
    List<Widget> childs = this.descriptionRow.getChildrenList();
    setCustomValues(childs, customSlots, referenceIDList);
    childs = this.authorRow.getChildrenList();
    setCustomValues(childs, customSlots, referenceIDList);
    childs = this.metadataRow.getChildrenList();
    setCustomValues(childs, customSlots, referenceIDList);
  }
  
  /**
   * Each custom column picks from the maps the values that match its own slot name or reference
   * ID.
   */
  private void setCustomValues(List<Widget> childs, HashMap<String, String> customSlots, HashMap<String, String> referenceIDList)
  {
    if (childs != null) {
      for (Widget child : childs) {
        if ((child instanceof CustomSlotColumn)) {
          ((CustomSlotColumn)child).setValue(customSlots);
        } else if ((child instanceof CustomReferenceIDColumn)) {
          ((CustomReferenceIDColumn)child).setValue(referenceIDList);
        }
      } 
    }
  }
  
  /**
   * Returns the code of the selected MIME type, or null when nothing is selected.
   */
  public String getSelectedMimeType() {
    if (this.listBoxMimeType.getSingleValue() == null) {
      return null;
    }
    return ((Code)this.listBoxMimeType.getSingleValue()).getCode();
  }

  /**
   * Each validate() call stands left of && so it always runs and every field shows its error at
   * once; only the accumulated result short-circuits. The content type box and the separate name
   * fields are not checked here.
   */
  public boolean isValid()
  {
    boolean isValid = this.creationDate.validate();
    isValid = this.creationTime.validate() && isValid;
    isValid = this.listBoxMimeType.validate() && isValid;
    isValid = this.listBoxFormatCode.validate() && isValid;
    isValid = this.listBoxClassCode.validate() && isValid;
    isValid = this.listBoxTypeCode.validate() && isValid;
    isValid = this.listBoxHealthcareFacility.validate() && isValid;
    isValid = this.listBoxConfidentiality.validate() && isValid;
    isValid = this.listBoxPracticeSetting.validate() && isValid;
    isValid = this.listBoxCountry.validate() && isValid;
    isValid = this.listBoxLanguage.validate() && isValid;
    try {
      // Event codes are checked only when mandatory and the box has values, the same test the
      // constructor uses before attaching the validator. A CodeSystemException skips the check.
      if (selectedClassification.getDocumentClassificationEventCodes() != null &&
          selectedClassification.getDocumentClassificationEventCodes().isMandatory() && !listBoxEventCode.getValues().isEmpty()) {
        isValid = this.listBoxEventCode.validate() && isValid;
      }
    } catch (CodeSystemException e) {
      e.printStackTrace();
    }
    isValid = this.subject.validate() && isValid;
    isValid = this.authorInstitutionTextBox.validate() && isValid;
    
    List<Widget> childs = descriptionRow.getChildrenList();
    isValid = isValidCustomValue(isValid, childs);
    childs = authorRow.getChildrenList();
    isValid = isValidCustomValue(isValid, childs);
    childs = metadataRow.getChildrenList();
    isValid = isValidCustomValue(isValid, childs);
    
    return isValid;
  }

  /**
   * Validates every custom column in the list without stopping at the first failure, and folds the
   * results into the given flag.
   */
  private boolean isValidCustomValue(boolean isValid, List<Widget> childs)
  {
    if (childs != null) {
      for (Widget child : childs) {
        if ((child instanceof CustomSlotColumn)) {
          isValid = ((CustomSlotColumn)child).validate() && isValid;
        } else if ((child instanceof CustomReferenceIDColumn)) {
          isValid = ((CustomReferenceIDColumn)child).validate() && isValid;
        }
      } 
    }
    return isValid;
  }

  /**
   * Applies the same form values to every stored document, in container order, and returns them in
   * a new list.
   */
  public ArrayList<DocumentClientDto> getDocumentClientDtos(DocumentSubmitDestination destination) throws Exception
  {
    ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
    for (TemplateDocument templateDocument : documentContainer) {
      documents.add(getDocumentClientDto(templateDocument, destination));
    }
    return documents;
  }
  
  /**
   * Writes the current form values into templateDocument.getDocument() and returns that object.
   * The creation time, name, description, event codes, custom slots, reference IDs, author,
   * classification codes, language and submission set are all set from the form.
   */
  public DocumentClientDto getDocumentClientDto(TemplateDocument templateDocument, DocumentSubmitDestination destination) throws Exception
  {
    DocumentClientDto documentMetadata = templateDocument.getDocument();
    Date selectedDate = this.creationDate.getDate();
    if (selectedDate != null) {
      // Hours and minutes come from the time picker, and seconds are zeroed. The combined client
      // time is converted to UTC in the yyyyMMddHHmmss pattern.
      if (this.creationTime.getValue() != null) {
        selectedDate.setHours(this.creationTime.getValue().getHours());
        selectedDate.setMinutes(this.creationTime.getValue().getMinutes());
        selectedDate.setSeconds(0);
      }
      String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(selectedDate));
      documentMetadata.setCreationTime(formatedDate);
      if (selectedClassification.isServiceStartStopTime()) {
        documentMetadata.setServiceStartTime(formatedDate);
        // With one document the service stop equals the start. Otherwise the last container
        // entry's creation date is the stop when the chosen date is before it; when it is not, the
        // stop equals the creation time.
        if (documentContainer.size() == 1) {
          documentMetadata.setServiceStopTime(formatedDate);
        } else {
          TemplateDocument td = documentContainer.get(documentContainer.size() - 1);
          Date serviceStopTime = DateTimeFormater.parseDateString(td.getCreationDate());
          if (selectedDate.before(serviceStopTime)) {
            String serviceStopTimeString = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(serviceStopTime));
            documentMetadata.setServiceStopTime(serviceStopTimeString);
          } else {
            documentMetadata.setServiceStopTime(documentMetadata.getCreationTime()); 
          }
        }
      }
    }
    documentMetadata.setName(this.subject.getText());
    documentMetadata.setDescription(this.description.getText());
    if (isEventCodeEdit) {
      List<Code> selectedEventCodes = this.listBoxEventCode.getSelectedValues();
      if ((selectedEventCodes != null) && (selectedEventCodes.size() != 0)) {
        ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
        for (Code eventCode : selectedEventCodes) {
          eventCodes.add(getIHEClassification(eventCode));
        } 
        documentMetadata.setEventCode(eventCodes);
      } else if ((selectedClassification.getDocumentClassificationEventCodes() != null) && (selectedClassification.getDocumentClassificationEventCodes().getLeastEventCode() != null)) {
        ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
        String[] eventCodeParts = selectedClassification.getDocumentClassificationEventCodes().getLeastEventCode().split("\\^");
        if (this.listBoxEventCode.setSelectedCode(eventCodeParts[0])) {
          eventCodes.add(getIHEClassification((Code)this.listBoxEventCode.getSelectedValues().get(0)));
          documentMetadata.setEventCode(eventCodes);
        } else if (eventCodeParts.length == 3) {
          IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
          iheClassification.setNodeRepresentation(eventCodeParts[0]);
          iheClassification.setSchema(new String[] { eventCodeParts[1] });
          iheClassification.setValue(eventCodeParts[2]);
          eventCodes.add(iheClassification);
          documentMetadata.setEventCode(eventCodes);
        }
      }
    }
    
    // Fixed slots come first and the slots typed into columns follow; each becomes a single-value
    // slot.
    ArrayList<CustomSlotClientDto> slots = new ArrayList<CustomSlotClientDto>();
    if (fixedCustomSlots != null && fixedCustomSlots.getDocumentCustomSlots() != null) {
      for (DocumentCustomSlot slot : fixedCustomSlots.getDocumentCustomSlots()) {
        slots.add(createCustomSlot(slot.getKey(), slot.getValue()));
      }
    }
    
    // Reference IDs already on the document are kept and extended. Fixed IDs are added only when
    // no equal string is present, while column values from addCustomValues are appended without
    // that check.
    ArrayList<String> referenceIdList = documentMetadata.getReferenceIdList();
    if (referenceIdList == null) {
      referenceIdList = new ArrayList<String>();
    }
    if (fixedReferenceIds != null && fixedReferenceIds.getDocumentReferenceIDs() != null) {
      for (DocumentReferenceID referenceID: fixedReferenceIds.getDocumentReferenceIDs()) {
        boolean foundReferenceID = false;
        for (String existingReferenceID : referenceIdList) {
          if (existingReferenceID.equals(referenceID.getReferenceID())) {
            foundReferenceID = true;
          }
        }
        if (!foundReferenceID) {
          logger.debug("add fixed referenceID " + referenceID.getReferenceID());
          referenceIdList.add(referenceID.getReferenceID());
        }
      }
    }
    
    List<Widget> childs = descriptionRow.getChildrenList();
    addCustomValues(childs, slots, referenceIdList);
    childs = authorRow.getChildrenList();
    addCustomValues(childs, slots, referenceIdList);
    childs = metadataRow.getChildrenList();
    addCustomValues(childs, slots, referenceIdList);
    
    
    documentMetadata.setCustomSlotMap(slots);
    documentMetadata.setReferenceIdList(referenceIdList);
    
    ArrayList<AuthorMetadataClientDto> authorList = new ArrayList<AuthorMetadataClientDto>();
    AuthorMetadataClientDto author = new AuthorMetadataClientDto();
    String institution = this.authorInstitutionTextBox.getText();
    // Separate fields produce "^family^given^^^title". With all three empty that is "^^^^^", 5
    // characters, so the length test below sets a person only when some part is non-empty.
    // getAuthorPerson's empty result has the same length.
    String person = "^" + this.authorPersonFamilyName.getText() + "^" + this.authorPersonGivenName.getText() + "^^^" + this.authorPersonTitle.getText();
    if (isHpdPractitionerSearch) {
      person = this.authorPersonTextBox.getAuthorPerson();
    }
    if (person.length() > 5) {
      author.setPerson(person);
    }
    // For a destination whose isContextNoebis is true and a user with a login organisation, the
    // institution is that organisation's XON string. A sending-facility reference ID built from
    // the organisation OID is added unless some existing ID already contains the sendingFacility
    // marker.
    if ((destination != null) && (destination.isContextNoebis())) {
      if ((this.user != null) && (this.user.getLoginOrganisation() != null)) {
        logger.debug("create noebis related document author data");
        logger.debug("institution " + this.user.getLoginOrganisation().getXONFormat());
        ArrayList<String> institutionList = new ArrayList<String>();
        institutionList.add(this.user.getLoginOrganisation().getXONFormat());
        author.setInstitution(institutionList);
        String facility = this.user.getLoginOrganisation().getOid() + "^^^&1.2.40.0.10.1.6.1.12.1&ISO^urn:ts-noebis:sendingFacility";
        ArrayList<String> referenceIDList = documentMetadata.getReferenceIdList();
        if ((referenceIDList != null) && (!referenceIDList.isEmpty())) {
          boolean foundFacility = false;
          for (String referenceID: referenceIDList) {
            if (referenceID.contains("urn:ts-noebis:sendingFacility")) {
              logger.debug("contains sendingFacility " + referenceID);
              foundFacility = true;
            }
          }
          if (!foundFacility) {
            logger.debug("add sendingFacility " + facility);
            referenceIDList.add(facility);
          }
        } else {
          referenceIDList = new ArrayList<String>();
          referenceIDList.add(facility);
        }
        documentMetadata.setReferenceIdList(referenceIDList);
      }
    } else if ((destination != null) && (destination.isContextElga())) {
      if ((this.user != null) && (this.user.getLoginOrganisation() != null)) {
        logger.debug("create elga related document author data");
        logger.debug("institution " + this.user.getLoginOrganisation().getXONFormat());
        ArrayList<String> institutionList = new ArrayList<String>();
        institutionList.add(this.user.getLoginOrganisation().getXONFormat());
        author.setInstitution(institutionList);
      }
    } else if (!institution.isEmpty()) {
      logger.debug("create standard document author data");
      ArrayList<String> institutionList = new ArrayList<String>();
      if ((authorInstitutionTextBox.getInstitutionID() != null) && (!authorInstitutionTextBox.getInstitutionID().isEmpty())) {
        // Nine carets put the ID into part 9. Example: "Clinic" with ID "X1" gives
        // "Clinic^^^^^^^^^X1", which the caret splits elsewhere read back as name and ID.
        institution = institution + "^^^^^^^^^" + authorInstitutionTextBox.getInstitutionID();
      }
      logger.debug("institution " + institution);
      institutionList.add(institution);
      author.setInstitution(institutionList);
    }
    // One author entry is always set, even if it has neither person nor institution.
    authorList.add(author);
    documentMetadata.setAuthor(authorList);
    documentMetadata.setPracticeSettingCode(getIHEClassification((Code)this.listBoxPracticeSetting.getSingleValue()));
    documentMetadata.setHealthcareFacilityCode(getIHEClassification((Code)this.listBoxHealthcareFacility.getSingleValue()));
    documentMetadata.setClassCode(getIHEClassification((Code)this.listBoxClassCode.getSingleValue()));
    documentMetadata.setTypeCode(getIHEClassification((Code)this.listBoxTypeCode.getSingleValue()));
    // Confidentiality is a list on the document and is replaced only when a code is selected; the
    // other codes are set even when null.
    if (getIHEClassification((Code)this.listBoxConfidentiality.getSingleValue()) != null) {
      ArrayList<IHEClassificationClientDto> c = new ArrayList<IHEClassificationClientDto>();
      c.add(getIHEClassification((Code)this.listBoxConfidentiality.getSingleValue()));
      documentMetadata.setConfidentialityCode(c);
    }
    documentMetadata.setMimeType(templateDocument.getMimeType());
    documentMetadata.setFormatCode(getIHEClassification((Code)this.listBoxFormatCode.getSingleValue()));
    // Language and country are joined with "-", the form setDocumentClassification splits on.
    // Example: de and AT give "de-AT".
    documentMetadata.setLanguageCode(((Code)this.listBoxLanguage.getSingleValue()).getCode() + "-" + ((Code)this.listBoxCountry.getSingleValue()).getCode());
    documentMetadata.setLoaderUri(templateDocument.getFileID());
    SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
    submissionSet.setContentTypeCode(getIHEClassification((Code)this.listBoxContentTypeCode.getSingleValue()));
    documentMetadata.setSubmissionSet(submissionSet);
    
    
    logger.debug("documentMetadata " + documentMetadata);
    return documentMetadata;
  }
  
  /**
   * Collects non-empty values from the custom columns. A reference ID column adds its own
   * filled-in value followed by its filled-in related IDs.
   */
  private void addCustomValues(List<Widget> childs, ArrayList<CustomSlotClientDto> slots, ArrayList<String> referenceIdList)
  {
    if (childs != null) {
      for (Widget child : childs) {
        if ((child instanceof CustomSlotColumn)) {
          if (((CustomSlotColumn)child).getValue() != null && !((CustomSlotColumn)child).getValue().isEmpty()) {
            slots.add(createCustomSlot(((CustomSlotColumn)child).getSlotName(), ((CustomSlotColumn)child).getValue()));
          }
        } else if ((child instanceof CustomReferenceIDColumn)) {
          if (((CustomReferenceIDColumn)child).getValue() != null && !((CustomReferenceIDColumn)child).getValue().isEmpty()) {
            referenceIdList.add(((CustomReferenceIDColumn)child).getValue());
            List<String> relatedReferenceIDs = ((CustomReferenceIDColumn)child).getRelations();
            if (relatedReferenceIDs != null) {
              referenceIdList.addAll(relatedReferenceIDs);
            }
          }
        }
      } 
    }
  }
  
  /**
   * Wraps one value in a single-element list, the shape CustomSlotClientDto expects.
   */
  private CustomSlotClientDto createCustomSlot(String key, String value)
  {
    ArrayList<String> values = new ArrayList<String>();
    values.add(value);
    CustomSlotClientDto customSlot = new CustomSlotClientDto();
    customSlot.setName(key);
    customSlot.setValue(values);
    return customSlot;
  }

  /**
   * Returns null for no selection or a code without a value, so callers can pass an unselected box
   * directly. Only the single coding scheme is copied as schema.
   */
  private IHEClassificationClientDto getIHEClassification(Code code)
  {
    if (code == null || code.getCode() == null) {
      return null;
    }
    
    IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
    iheClassification.setNodeRepresentation(code.getCode());
    iheClassification.setValue(code.getDisplay());
    iheClassification.setSchema(new String[] { code.getCodingScheme() });
    return iheClassification;
  }

  /**
   * Stores the language properties and relabels every widget. A trailing " *" marks mandatory
   * fields. Each value-set box is also switched to the event's language code.
   */
  @Override
  public void onLanguageChange(LanguageEvent event)
  {
    language = event.getLanguageProperties();
    collapsibleDescriptionLink.setText(language.getString("document.source.template.step.title.metadata"));
    collapsibleAuthorLink.setText(language.getString("document.source.author"));
    collapsibleMetadataLink.setText(language.getString("document.source.classification"));

    listBoxEventCode.changeLanguage(event.getLanguageCode());
    listBoxMimeType.changeLanguage(event.getLanguageCode());
    listBoxFormatCode.changeLanguage(event.getLanguageCode());
    listBoxClassCode.changeLanguage(event.getLanguageCode());
    listBoxTypeCode.changeLanguage(event.getLanguageCode());
    listBoxHealthcareFacility.changeLanguage(event.getLanguageCode());
    listBoxConfidentiality.changeLanguage(event.getLanguageCode());
    listBoxPracticeSetting.changeLanguage(event.getLanguageCode());
    listBoxCountry.changeLanguage(event.getLanguageCode());
    listBoxLanguage.changeLanguage(event.getLanguageCode());
    listBoxContentTypeCode.changeLanguage(event.getLanguageCode());
    
    creationDate.setLabel(language.getString("document.details.creation.date") + " *");
    creationDate.setPlaceholder(language.getString("general.date.format"));
    creationDate.onLanguageChange(event);
    creationTime.setPlaceholder(language.getString("document.details.creation.time") + " *");
    subject.setLabel(language.getString("document.source.subject") + " *");
    description.setLabel(language.getString("document.source.description"));
    // The event code label gets a star only when the classification makes it mandatory. A
    // CodeSystemException falls back to the plain label.
    try {
      if(selectedClassification.getDocumentClassificationEventCodes() != null &&
          selectedClassification.getDocumentClassificationEventCodes().isMandatory()){
        listBoxEventCode.setLabel(language.getString("document.source.eventcode") + " *");
      }
      else{
        listBoxEventCode.setLabel(language.getString("document.source.eventcode"));
      }
    } catch (CodeSystemException e) {
      listBoxEventCode.setLabel(language.getString("document.source.eventcode"));
    }
    listBoxMimeType.setLabel(language.getString("document.source.mimetype") + " *");
    listBoxFormatCode.setLabel(language.getString("document.source.formatcode") + " *");
    listBoxClassCode.setLabel(language.getString("document.source.classcode") + " *");
    listBoxTypeCode.setLabel(language.getString("document.source.typecode") + " *");
    listBoxHealthcareFacility.setLabel(language.getString("document.source.facility") + " *");
    listBoxConfidentiality.setLabel(language.getString("document.source.confidentiality") + " *");
    listBoxPracticeSetting.setLabel(language.getString("document.source.practicesetting") + " *");
    listBoxCountry.setLabel(language.getString("document.source.country") + " *");
    listBoxLanguage.setLabel(language.getString("document.source.language") + " *");
    authorInstitutionTextBox.setLabel(language.getString("document.source.author.institution") + " *");
    authorPersonTitle.setLabel(language.getString("patient.degree"));
    authorPersonFamilyName.setLabel(language.getString("patient.surname"));
    authorPersonGivenName.setLabel(language.getString("patient.givenname"));
    mandatory.setText(language.getString("general.info.text.required.fields"));
    authorInstitutionSearchButton.setTooltip(language.getString("general.hpd.search"));
  }

  protected static native String getBrowserLanguage();

  /**
   * Text box that carries an institution ID alongside its text. Key presses other than Enter clear
   * the ID, an HPD pick or caret-split institution string sets it, and the standard author path
   * appends it to the institution string.
   */
  private class AuthorInstitutionTextBox extends MaterialTextBox {
    private String institutionID = null;
    
    public AuthorInstitutionTextBox()
    {

    }
    
    public void setAuthorInstitution(String institutionName, String institutionID) {
      this.setText(institutionName);
      setInstitutionID(institutionID); 
    }
    public void setInstitutionID(String institutionID) 
    {
      this.institutionID = institutionID;
    }
    
    public String getInstitutionID()
    {
      return this.institutionID;
    }

    public String getInstitutionName()
    {
      return super.getText();
    }
  
  }
  
  /**
   * Search result link. id is the HPD resource id used for the healthcare service lookup;
   * institutionID and facilityTypeCode come from the system-matched identifier and coding and may
   * be null.
   */
  private class AuthorInstitutionListItem extends MaterialLink {
    private String id = null;
    private String institutionID = null;
    private String facilityTypeCode = null;

    public AuthorInstitutionListItem(String id, String institutionName, String institutionID, String facilityTypeCode)
    {
      super(institutionName);
      this.setID(id);
      this.setInstitutionID(institutionID);
      this.setFacilityTypeCode(facilityTypeCode);
      this.setBorder("none");
      this.setPadding(15.0D);
    }
    
    public void setID(String id) 
    {
      this.id = id;
    }
    
    public String getID()
    {
      return this.id;
    }
    
    public void setInstitutionID(String institutionID) 
    {
      this.institutionID = institutionID;
    }
    
    public String getInstitutionID()
    {
      return this.institutionID;
    }
    
    public void setFacilityTypeCode(String facilityTypeCode) 
    {
      this.facilityTypeCode = facilityTypeCode;
    }
    
    public String getFacilityTypeCode()
    {
      return this.facilityTypeCode;
    }
  }
  
  /**
   * Person box that keeps the name parts apart from its visible text. setAuthorPerson builds the
   * display from non-empty parts; getAuthorPerson builds the caret string for submission.
   */
  private class AuthorPersonTextBox extends MaterialTextBox {
    private String surname = null;
    private String name = null;
    private String prefix = null;
    private String suffix = null;
    
    public AuthorPersonTextBox() {
      
    }
    
    public void setAuthorPerson(String surname, String name, String prefix, String suffix) {
      this.surname = surname;
      this.name = name;
      this.prefix = prefix;
      this.suffix = suffix;
      // Example: prefix "Dr", surname "Fam", name "Giv", suffix "Sx" display as "Dr Fam Giv, Sx";
      // null or empty parts and their separators are left out.
      String person = "";
      if ((prefix != null) && (!prefix.isEmpty())) {
        person = prefix + " ";
      }
      if ((surname != null) && (!surname.isEmpty())) {
        person = person + surname + " ";
      }
      if ((name != null) && (!name.isEmpty())) {
        person = person + name;
      }
      if ((suffix != null) && (!suffix.isEmpty())) {
        person = person + ", " + suffix;
      }
      this.setText(person);
    }
    
    /**
     * Builds "^surname^name^^suffix^prefix", with null parts left empty. Example:
     * "^Fam^Giv^^Sx^Dr"; with nothing set the result is "^^^^^".
     */
    public String getAuthorPerson()
    {
      String person = "^";
      if (this.surname != null) {
        person = person + this.surname;
      }
      person = person + "^";
      if (this.name != null) {
        person = person + this.name;
      }
      person = person + "^^";
      if (this.suffix != null) {
        person = person + this.suffix;
      }
      person = person + "^";
      if (this.prefix != null) {
        person = person + this.prefix;
      }
      return person;
    }
  }
  
  /**
   * Result link for one practitioner. Its text is built with the same rule as
   * AuthorPersonTextBox.setAuthorPerson, and it keeps the parts for copying into the person box.
   */
  private class AuthorPersonListItem extends MaterialLink {
    private String surname = null;
    private String name = null;
    private String prefix = null;
    private String suffix = null;

    public AuthorPersonListItem(String surname, String name, String prefix, String suffix)
    {
      this.setSurname(surname);
      this.setName(name);
      this.setPrefix(prefix);
      this.setSuffix(suffix);
      this.setBorder("none");
      this.setPadding(15.0D);
      String person = "";
      if ((prefix != null) && (!prefix.isEmpty())) {
        person = prefix + " ";
      }
      if ((surname != null) && (!surname.isEmpty())) {
        person = person + surname + " ";
      }
      if ((name != null) && (!name.isEmpty())) {
        person = person + name;
      }
      if ((suffix != null) && (!suffix.isEmpty())) {
        person = person + ", " + suffix;
      }
      this.setText(person);
    }
    
    public void setSurname(String surname)
    {
      this.surname = surname;
    }
    
    public String getSurname()
    {
      return this.surname;
    }

    public void setName(String name) 
    {
      this.name = name;
    }
    
    public String getName()
    {
      return this.name;
    }
    
    public void setPrefix(String prefix) 
    {
      this.prefix = prefix;
    }
    
    public String getPrefix()
    {
      return this.prefix;
    }
    
    public void setSuffix(String suffix)
    {
      this.suffix = suffix;
    }
    
    public String getSuffix()
    {
      return this.suffix;
    }
  }

  /**
   * Column for one configured custom slot: a combo box when the slot lists values, a text box
   * otherwise. Grid sizes 12, 12 and 6 go to MaterialColumn, and the slot's style is appended to
   * the column's inline style.
   */
  class CustomSlotColumn extends MaterialColumn {
    private CustomSlotTextBox textBox = null;
    private CustomSlotComboBox comboBox = null;

    public CustomSlotColumn(DocumentCustomSlot slot)
    {
      super(12, 12, 6);
      this.setPaddingRight(5.0D);
      this.setPaddingLeft(5.0D);
      if ((slot.getDocumentCustomSlotValues() != null) && (!slot.getDocumentCustomSlotValues().isEmpty())) {
        this.comboBox = new CustomSlotComboBox(slot);
        add(this.comboBox);
      } else {
        this.textBox = new CustomSlotTextBox(slot);
        add(this.textBox);
      }
      if (slot.getStyle() != null) {
        getElement().setAttribute("style", getElement().getAttribute("style") + slot.getStyle());
      }
    }
    
    /**
     * The constructor always creates exactly one of the two inputs, so the final false is reached
     * only if neither exists.
     */
    public boolean validate()
    {
      if (this.textBox != null) {
        return this.textBox.validate();
      }
      if (this.comboBox != null) {
        return this.comboBox.validate();
      }
      return false;
    }
    
    public String getValue()
    {
      if (this.textBox != null) {
        return (String)this.textBox.getValue();
      }
      if (this.comboBox != null) {
        return (String)this.comboBox.getSingleValue();
      }
      return null;
    }

    public String getSlotName()
    {
      if (this.textBox != null) {
        return this.textBox.getSlotName();
      }
      if (this.comboBox != null) {
        return this.comboBox.getSlotName();
      }
      return null;
    }

    /**
     * Goes through every key and, for the one equal to this slot's name, puts its value into the
     * text box or selects it in the combo box.
     */
    public void setValue(HashMap<String, String> slotValues)
    {
      if (slotValues != null) {
        Iterator<String> slotNames = slotValues.keySet().iterator();
        while (slotNames.hasNext())
        {
          String slotName = (String)slotNames.next();
          if ((this.textBox != null) && (this.textBox.getSlotName().equals(slotName))) {
            this.textBox.setValue((String)slotValues.get(slotName));
          } else if ((this.comboBox != null) && (this.comboBox.getSlotName().equals(slotName)))
            this.comboBox.setSingleValue((String)slotValues.get(slotName));
        }
      }
    }
  }
  
  /**
   * Free-text slot input. It is labelled with the slot label or, when that is null, the slot key;
   * mandatory slots get a star and a non-blank validator.
   */
  class CustomSlotTextBox extends SpiritMaterialTextBox
  {
    private String slotName = null;
    
    public CustomSlotTextBox(DocumentCustomSlot slot) {
      this.slotName = slot.getKey();
      if (slot.getLabel() != null) {
        setLabel(slot.getLabel());
      } else {
        setLabel(this.slotName);
      }
      if (slot.isMandatory()) {
        setLabel(getLabel() + " *");
        addValidator(new AbstractValidator<String>("")
        {
          private String value;

          @Override
          public int getPriority() {
            return 0;
          }

          @Override
          public boolean isValid(String value) {
            this.value = value;
            if ((value == null) || (value.trim().length() == 0)) {
              return false;
            }
            return true;
          }

          @Override
          public String getInvalidMessage(String key) {
            if ((this.value == null) || (this.value.trim().length() == 0)) {
              return language.getString("general.field.mandatory");
            }
            return "";
          }
        });
      }
    }
    
    public String getSlotName()
    {
      return this.slotName;
    }
  }
  
  /**
   * Choice slot input. An empty first item means no choice, and the last value marked preselected
   * is chosen initially.
   */
  class CustomSlotComboBox extends SpiritMaterialComboBox<String>
  {
    private String slotName = null;
    
    public CustomSlotComboBox(DocumentCustomSlot slot) {
      this.slotName = slot.getKey();
      if (slot.getLabel() != null) {
        this.setLabel(slot.getLabel());
      } else {
        this.setLabel(this.slotName);
      }
      String preSelected = null;
      addItem("","");
      for (DocumentCustomSlotValue value : slot.getDocumentCustomSlotValues()) {
        if (value.isPreSelected()) {
          preSelected = value.getKey();
        }
        if ((value.getLabel() != null) && (!value.getLabel().isEmpty())) {
          addItem(value.getLabel(),value.getKey());
        } else {
          addItem(value.getKey(), value.getKey());
        }
      }
      if (preSelected != null) {
        setSingleValue(preSelected);
      }
      if (slot.isMandatory()) {
        setLabel(getLabel() + " *");
        addValidator(new AbstractValidator<List<String>>("")
        {
          private List<String> value;

          @Override
          public int getPriority() {
            return 0;
          }

          @Override
          public boolean isValid(List<String> value) {
            this.value = value;
            // The empty first item yields "", so leaving it selected fails the mandatory check.
            if ((value == null) || (value.isEmpty()) || (value.get(0).isEmpty())) { 
              return false; 
            }
            return true;
          }

          @Override
          public String getInvalidMessage(String key) {
            if ((this.value == null) || (this.value.isEmpty()) || (this.value.get(0).isEmpty())) { 
              return language.getString("general.field.mandatory");
            }
            return "";
          }
        });
      }
    }
    
    public String getSlotName()
    {
      return this.slotName;
    }
  }

  /**
   * Column for one configured reference ID with a single text box, laid out like CustomSlotColumn.
   */
  class CustomReferenceIDColumn extends MaterialColumn {
    private ReferenceIDTextBox textBox = null;

    public CustomReferenceIDColumn(DocumentReferenceID referenceID)
    {
      super(12, 12, 6);
      setPaddingRight(5.0D);
      setPaddingLeft(5.0D);
      this.textBox = new ReferenceIDTextBox(referenceID);
      add(this.textBox);
      if (referenceID.getStyle() != null) {
        getElement().setAttribute("style", getElement().getAttribute("style") + referenceID.getStyle());
      }
    }
    
    public boolean validate()
    {
      return this.textBox.validate();
    }
    
    public String getValue()
    {
      return this.textBox.getValue();
    }

    public List<String> getRelations()
    {
      return this.textBox.getRelations();
    }

    public void setValue(HashMap<String, String> refIDValues)
    {
      if (refIDValues != null) {
        Iterator<String> refIDValueKeys = refIDValues.keySet().iterator();
        while (refIDValueKeys.hasNext())
        {
          String refIDValueKey = (String)refIDValueKeys.next();
          // Matching is by containment: any key that occurs inside this reference ID's template
          // fills the box, and with several matches the last one processed wins.
          if ((this.textBox != null) && (this.textBox.getRefID().contains(refIDValueKey))) {
            this.textBox.setValue((String)refIDValues.get(refIDValueKey));
          }
        }
      }
    }
  }
  
  /**
   * Text box whose typed text is placed into a configured reference ID template to produce the
   * submitted reference ID.
   */
  class ReferenceIDTextBox extends SpiritMaterialTextBox
  {
    private DocumentReferenceID referenceID = null;
    
    public ReferenceIDTextBox(DocumentReferenceID referenceID) {
      this.referenceID = referenceID;
      setLabel(referenceID.getLabel());
      if (referenceID.isMandatory()) {
        setLabel(getLabel() + " *");
        addValidator(new AbstractValidator<String>("")
        {
          private String value;

          @Override
          public int getPriority() {
            return 0;
          }

          @Override
          public boolean isValid(String value) {
            this.value = value;
            if ((value == null) || (value.trim().length() == 0)) {
              return false;
            }
            return true;
          }

          @Override
          public String getInvalidMessage(String key) {
            if ((this.value == null) || (this.value.trim().length() == 0)) {
              return language.getString("general.field.mandatory");
            }
            return "";
          }
        });
      }
    }
    
    /**
     * Returns null when no relations are configured; otherwise each related template is filled
     * with this box's text, and empty results are skipped.
     */
    public List<String> getRelations()
    {
      List<DocumentReferenceIDRelation> relatedReferenceIDList = this.referenceID.getDocumentReferenceIDRelation();
      if (relatedReferenceIDList == null) {
        return null;
      }
      List<String> relatedReferenceIDValueList = new ArrayList<String>();
      for (DocumentReferenceIDRelation relatedReferenceID : relatedReferenceIDList) {
        String relatedReferenceIDValue = getValue(relatedReferenceID.getReferenceID());
        if ((relatedReferenceIDValue != null) && (!relatedReferenceIDValue.isEmpty())) {
          relatedReferenceIDValueList.add(relatedReferenceIDValue);
        }
      }
      return relatedReferenceIDValueList;
    }
    
    public String getRefID()
    {
      return this.referenceID.getReferenceID();
    }
    
    /**
     * Empty or blank text gives "" so addCustomValues skips it; otherwise the own template is
     * filled in.
     */
    public String getValue()
    {
      String value = super.getText();
      if ((value == null) || (value.trim().length() == 0)) {
        return "";
      }
      return getValue(this.referenceID.getReferenceID());
    }

    private String getValue(String id)
    {
      String value = super.getText();
      id = id.replace("Identifier", value);
      if (user.getLoginOrganisation().getEncounterAssigningAuthority() != null) {
        id = id.replace("encounterAssigningAuthority", user.getLoginOrganisation().getEncounterAssigningAuthority());
      }
      if (user.getLoginOrganisation().getVisitAssigningAuthority() != null) {
        id = id.replace("visitAssigningAuthority", user.getLoginOrganisation().getVisitAssigningAuthority());
      }
      id = id.replace("AssigningAuthority", user.getLoginOrganisation().getOid());
      return id;
    }
  }

  /**
   * Schedules a one-shot timer that focuses the subject box 500 ms later instead of at once.
   */
  public void focus() {
    if (subject != null) {
      Timer t = new Timer() {
        public void run() {
          subject.setFocus(true);   
        }
      };
      t.schedule(500);
    }
  }
}
