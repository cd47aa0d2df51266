package com.lanbelor.gwt.module.documentsubmit.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.cda.gwt.remoting.client.EhrRS_Cda;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.date.SpiritMaterialDatePicker;
import com.lanbelor.gwt.material.date.SpiritMaterialTimePicker;
import com.lanbelor.gwt.material.textbox.SpiritMaterialTextBox;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlot;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlotValue;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceID;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceIDList;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.resources.DocumentMetadataResources;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.events.SelectItemEvent;
import gwt.material.design.addins.client.fileuploader.MaterialFileUploader;
import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.base.UploadResponse;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextArea;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description:
 * Diese Klasse markiert ein Fenster in dem der Benutzer die Metadata eines Documents eingeben kann. 
 * 
 * Nutzungshinweis:
 * Das Fenster besteht aus zwei verschiednen Bereich.
 * - Im Header Bereich kann ein Dokument hochgeladen werden und grundlegende Metadaten, wie zum Beispiels Dokumententyp, 
 *   Einrichtung, Sprache und Dokumentenklasse zugefügt werden.
 * - Im Detail Bereich können weitere Details zum Dokument hinterlegt werden, wie zum Beispiel Titel, Autor und 
 *   Zeitangaben wie Erstellungszeit und Leistungserbringungszeit.
 */
public class DocumentMetadata extends Composite implements LanguageListener  {

	@UiField MaterialRow rootPanel;
	@UiField MaterialColumn                fileColumn              = null; 
	@UiField MaterialFileUploader          documentUploader        = null;
	@UiField MaterialImage                 documentImage           = null;
	@UiField MaterialIcon                  removeDocumentIcon      = null;
	@UiField MaterialLabel                 filename                = null;
	@UiField MaterialCheckBox              moreDetail              = null;
	@UiField MaterialRow	               documentDataPanel       = null;
	@UiField MaterialLabel                 titleAnnotation         = null;
	@UiField MaterialTextBox               subject                 = null;
	@UiField MaterialTextArea              description             = null;
	@UiField MaterialLabel                 titleCreationTimeframe  = null;
	@UiField SpiritMaterialDatePicker      creationDate            = null;
	@UiField SpiritMaterialTimePicker      creationTime            = null;
	@UiField SpiritMaterialDatePicker      startDate               = null;
	@UiField SpiritMaterialTimePicker      startTime               = null;
	@UiField SpiritMaterialDatePicker      stopDate                = null;
	@UiField SpiritMaterialTimePicker      stopTime                = null;
	@UiField MaterialLabel                 titleAuthor             = null;
	@UiField MaterialTextBox               authorName              = null;
	@UiField MaterialTextBox               authorFamily            = null;
	@UiField MaterialTextBox               authorTitel             = null;
	@UiField MaterialTextBox               authorInstitution       = null;
	@UiField MaterialTextBox               authorRole              = null;
	@UiField MaterialLabel                 titleAuthenticator      = null;
	@UiField MaterialTextBox               authenticatorName       = null;
	@UiField MaterialTextBox               authenticatorFamily     = null;
	@UiField MaterialTextBox               authenticatorTitel      = null;
	@UiField MaterialLabel                 titleDocumentCoding     = null;
	@UiField MaterialColumn                dataColumn              = null;
	/**
	 * provided=true boxes are created by this class. They must be assigned before createAndBindUi
	 * runs in the constructor.
	 */
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxEventCode         = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxClassCode         = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxTypeCode          = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxHealthcareFacility= null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxConfidentiality   = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxPracticeSetting   = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxCountry           = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxLanguage          = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxMimeType          = null;
	@UiField(provided=true) SpiritValueSetMaterialComboBox listBoxFormatCode        = null;
	
	private MetadataBindingListener metadataBindingListener   = null;
	private String                  mimetype                  = null;
	private String                  fileID                    = null;
	private String                  fileName                  = null;
	private DocumentClientDto       providedDocument         = null;
	private boolean                 isPdfCdaTransformation    = false;
	private boolean                 isDicomJpgTransformation  = false;
	private boolean                 isEventCodeEdit           = false;
	private boolean                 isTemplateMode            = false;
	private LanguageProperties      language                  = null;
	private DocumentReferenceIDList referenceIDList           = null;
	private SpiritUserClientDto     user                       = null;
	
	private static DocumentMetadataUiBinder uiBinder = GWT.create(DocumentMetadataUiBinder.class);
	
	/**
	 * The metadata of a document shown without a user, custom slots and reference IDs (e.g. in the
	 * document detail).
	 * @param isEventCodeEdit Flag um den Event Code anzuzeigen
	 */
	public DocumentMetadata(boolean isEventCodeEdit) {
		this(null, isEventCodeEdit, null, null);
	}

	/**
	 * Ereugt ein neues GUI um die Metadaten des Documents zu bearbeiten
	 * @param isEventCodeEdit Flag um den Event Code anzuzeigen
	 * @param customSlots     Zusätzliche Custom Slots, die vor dem Benutzer angezeigt werden sollen
	 * @param referenceIDList Liste mit zusätzlichen Reference IDs, die vor dem Benutzer angezeigt werden sollen
	 */
	public DocumentMetadata(SpiritUserClientDto user, boolean isEventCodeEdit, DocumentCustomSlots customSlots, DocumentReferenceIDList referenceIDList) {
		this.user            = user;
		this.isEventCodeEdit = isEventCodeEdit;
		this.referenceIDList = referenceIDList;

		// Value Sets
		// --------------------------------------------------------------------------------------------------------
		listBoxEventCode    = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.EventCodes);
		listBoxEventCode.setTags(false); listBoxEventCode.setMultiple(true);
		listBoxMimeType    = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.MimeTypes);
		listBoxFormatCode  = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.FormatCodes);
		listBoxClassCode   = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes);
		listBoxTypeCode    = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes);
		listBoxHealthcareFacility = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode);
		listBoxConfidentiality    = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode);
		listBoxPracticeSetting    = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode);
		listBoxCountry            = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.Countries);
		listBoxLanguage           = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.SpokenLanguage);

		// Was wird bei der Valide angezeigt...
		listBoxMimeType.addValidator(getListBoxValidator());
		listBoxFormatCode.addValidator(getListBoxValidator());
		listBoxClassCode.addValidator(getListBoxValidator());
		listBoxTypeCode.addValidator(getListBoxValidator());
		listBoxHealthcareFacility.addValidator(getListBoxValidator());
		listBoxConfidentiality.addValidator(getListBoxValidator());
		listBoxPracticeSetting.addValidator(getListBoxValidator());
		listBoxCountry.addValidator(getListBoxValidator());
		listBoxLanguage.addValidator(getListBoxValidator());
		
		String browserLanguage = getBrowserLanguage();
		if (browserLanguage != null) {
			// Splits browser locales such as "de-AT" or "en_US" into language and country. A value
			// without a separator sets only the language.
			if (browserLanguage.indexOf("-") != -1) {
				String[] lc = browserLanguage.split("-");
				// The selection is deferred until the value set has loaded.
				listBoxLanguage.setSelectedCodeAfterLoading(lc[0]);
				listBoxCountry.setSelectedCodeAfterLoading(lc[1]);
			} else if (browserLanguage.indexOf("_") != -1) {
				String[] lc = browserLanguage.split("_");
				listBoxLanguage.setSelectedCodeAfterLoading(lc[0]);
				listBoxCountry.setSelectedCodeAfterLoading(lc[1]);
			} else {
				listBoxLanguage.setSelectedCodeAfterLoading(browserLanguage);
			}
		}

		// Grund GUI
		// --------------------------------------------------------------------------------------------------------
		initWidget(uiBinder.createAndBindUi(this));
		// Dates cannot lie after the moment this widget is built, and the picker offers 130 years
		// back.
		creationDate.setDateMax(new Date());
		creationDate.setYearsToDisplay(130);
		startDate.setDateMax(new Date());
		startDate.setYearsToDisplay(130);
		stopDate.setDateMax(new Date());
		stopDate.setYearsToDisplay(130);
		subject.addValidator(new AbstractValidator<String>("") {
			private String value;
			@Override
			public int getPriority() {return 0;}
			@Override
			public boolean isValid(String value) {
				this.value = value;
				if (value == null || value.trim().length() ==0) return false;
				// The subject is mandatory and may hold at most 60 characters after trimming.
				if (value.trim().length() > 60) return false;
				return true;
			}
			@Override
			public String getInvalidMessage(final String key) {
				if (value == null || value.trim().length() ==0) 
					return language.getString("general.field.mandatory");
				if (value.trim().length() > 60) 
					return language.getString("general.field.input.to.long");
				return "";
			}
		});
		description.addValidator(new AbstractValidator<String>("") {
			private String value;
			@Override public int getPriority() {return 0;}
			@Override
			public boolean isValid(String value) {
				this.value = value;
				if (value == null || value.trim().length() ==0) return true;
				// The description may be empty. Only more than 120 trimmed characters are
				// rejected.
				if (value.trim().length() > 120) return false;
				return true;
			}
			@Override
			public String getInvalidMessage(final String key) {
				if (value == null || value.trim().length() ==0) return   language.getString("general.field.mandatory");
				if (value.trim().length() > 120) return language.getString("general.field.input.to.long");
				return "";
			}
		});
		documentImage.setResource(DocumentMetadataResources.INSTANCE.iconOther()); // ggf. ein Standard
		// Stays hidden until an upload completes or a DTO is set.
		documentDataPanel.setVisible(false);
		documentUploader.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
		documentUploader.setMethod(FileMethod.POST);
		removeDocumentIcon.setIconType(IconType.CLEAR);
		removeDocumentIcon.setVisible(false);
		
		// Wird ein "PDF->CDA Transformation vorgenommen?"
		listBoxFormatCode.addSelectionHandler(new SelectItemEvent.SelectComboHandler<Code>() {
			// ---------------------------------------------------------------------------------
			@Override
			public void onSelectItem(SelectItemEvent<Code> event) {
				// The dialog is offered only for an uploaded PDF when exactly one format code is
				// selected and its classification is "IS_CDA". Any other selection, including a
				// second IS_CDA choice while the flag is already set, lands in the else branch and
				// clears the flag.
				if (mimetype           != null                                 &&
					mimetype.equals("application/pdf")                         &&
					event              != null                                 &&
					event.getSelectedValues()           != null               && 
					event.getSelectedValues().size()    == 1                  &&
					event.getSelectedValues().get(0).getClassification() != null &&
					event.getSelectedValues().get(0).getClassification().equals("IS_CDA") &&
					!isPdfCdaTransformation) {
					askForCdaLevel1Transformation();
				} else {
					isPdfCdaTransformation = false;
				}
			} // onSelectItem
			// ---------------------------------------------------------------------------------
		});
		
		// Wird ein "Dicom->JPEG Transformation vorgenommen?"
		listBoxMimeType.addSelectionHandler(new SelectItemEvent.SelectComboHandler<Code>() {
			// ---------------------------------------------------------------------------------
			@Override
			public void onSelectItem(SelectItemEvent<Code> event) {
				if (mimetype           != null                                &&
					mimetype.equals("application/dicom")                      &&
					event              != null                                &&
					event.getSelectedValues()           != null              && 
					event.getSelectedValues().size()    == 1                 &&
					event.getSelectedValues().get(0).getCode().equals("image/jpeg") &&
					!isDicomJpgTransformation) {
					askForJpgTransformation();
				} else {
					// Any mime type selection other than the DICOM to JPEG case clears both
					// transformation flags. A PDF to CDA choice is therefore dropped once the mime
					// type changes.
					isPdfCdaTransformation     = false;
					isDicomJpgTransformation   = false;
				}
			} // onSelectItem
			// ---------------------------------------------------------------------------------
		});
		
		// Without event code editing the box is taken out of the layout. Otherwise the
		// neighbouring boxes get a fixed height.
		if (!isEventCodeEdit) {
			listBoxEventCode.removeFromParent();
		} else {
			listBoxPracticeSetting    .setHeight("71px");
			listBoxHealthcareFacility .setHeight("71px");
		}
		
		// Details bearbeiten? => unnötigen Kram entfernen
		moreDetail.setVisible(false);
		
		// Wird ein "Zusatz CustomSlot" vorgegeben?
		if (customSlots != null) {
			List<DocumentCustomSlot> slotList = customSlots.getDocumentCustomSlots();
			if (slotList != null) {
				for (DocumentCustomSlot slot : slotList) {
					// Custom columns are appended to documentDataPanel. Filling, validating and
					// reading later find them there by type.
					documentDataPanel.add(new CustomSlotColumn(slot));
				} // for
			} // if (slotList != null)
		} // if (customSlots != null) 
		
		// Wird ein "ReferenceID" vorgegeben?
		if (referenceIDList != null) {
			List<DocumentReferenceID> referenceIDs = referenceIDList.getDocumentReferenceIDs();
			if (referenceIDs != null) {
				for (DocumentReferenceID referenceID : referenceIDs) 
					documentDataPanel.add(new CustomReferenceIDColumn(referenceID));
			} // if (referenceIDs != null)
		} // if (referenceIDList != null) 
		
		creationTime   .setHour24(true); creationTime   .setAutoClose(true);
		startTime      .setHour24(true); startTime      .setAutoClose(true);
		stopTime       .setHour24(true); stopTime       .setAutoClose(true);
		// Institution and role are filled only from a DTO, never typed in. setReadOnly keeps them
		// locked.
		authorInstitution.setReadOnly(true);
		authorRole       .setReadOnly(true);
	} // DocumentMetadata

	public MaterialRow getRootPanel() {
		return rootPanel;
	}

	/**
	 * Validator für SpiritMaterialComboBox (Listbox)
	 * @return Das Validator Objekt
	 */
	private Validator<List<Code>> getListBoxValidator() {
		return new AbstractValidator<List<Code>>("") {
			// ----------------------------------
			private List<Code> value;
			@Override 
			public int getPriority() 	{return 0;}
			@Override
			public boolean isValid(List<Code> value) {
				this.value = value;
				// Only the first selected code is checked. An empty list or a null code in the
				// first entry counts as not filled.
				if (value == null || value.size() == 0 || value.get(0).getCode() == null) return false;
				return true;
			} // isValid
			// ----------------------------------
			@Override
			public String getInvalidMessage(final String key) {
				if (value == null || value.size() == 0 || value.get(0).getCode() == null) return language.getString("general.field.mandatory");
				return "";
			} // getInvalidMessage
		}; // new AbstractValidator<List<Code>
	} // getListBoxValidator
	// ----------------------------------------------------------------------------------------------------------------------

	/**
	 * Das Document wird entfernt, falls dies gewünscht wird
	 */
	@UiHandler("removeDocumentIcon")
	void removeDocumentIcon(ClickEvent event) {
		// Detaches the whole widget from its parent. The entered values stay in the object.
		removeFromParent();
	} // removeDocumentIcon

	/**
	 * Diese Methode wird aufgerufen, wenn das Document im Cloudupload aufgerufen werden soll
	 * @param event
	 * @param metadataBindingListener
	 */
	public void onCloudUpload(CompleteEvent<UploadFile> event, MetadataBindingListener metadataBindingListener) {
		this.metadataBindingListener = metadataBindingListener;
		// The listener must be stored before onComplete, which notifies and clears it.
		onComplete(event);
	} // onCloudUpload
	
	/**
	 * Deisie Methode wird aufgerufen wenn der Uploader ein neues File angerichtet hat.
	 * @param event Das Event welches analyisert werden soll
	 */
	@UiHandler("documentUploader")
	void onComplete(CompleteEvent<UploadFile> event) {
		// Response erzeugen und auf Fehler prüfen
		// ----------------------------------------------
		UploadResponse response = event.getResponse();
		int code = response.getCode();
		// A non-200 code returns early without touching the GUI.
		if (!(code+"").equals("200")) return;
		String body = response.getBody();

		// Anpassen des GUI
		documentDataPanel.setVisible(true);
		filename.setFontSize(12, Style.Unit.PX);
		
		// Daten auslesen und setzen (FileID, FileName, ...)
		fileID    = parseAttributeValue(body,"fileID");
		fileName  = parseAttributeValue(body,"clientFilename");
		// Strips any path with either separator, in this order. Example: "C:\\docs\\report.pdf"
		// becomes "report.pdf", and "a/b/c.txt" becomes "c.txt".
		fileName  = fileName.substring(fileName.lastIndexOf("/")+1);
		fileName  = fileName.substring(fileName.lastIndexOf("\\")+1);
	    filename.setText(fileName);
	    if (fileName.length()>30) {
	    	filename.setTooltip(fileName);
	    	// Dateiendung beibehalten, sofern vorhanden
	    	String extension = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf("."),fileName.length()) : "";
	    	// Names over 30 characters keep the first 25, then "..", then the extension. A
	    	// 40-character name ending in ".pdf" becomes 25 + 2 + 4 = 31 characters. The full name
	    	// stays in the tooltip, while fileName holds the shortened form from here on.
	    	fileName = fileName.substring(0,25) + ".."+extension;
	    	filename.setText(fileName);
	    }
	    mimetype = parseAttributeValue(body,"mimeType");
	    String formatcode = parseAttributeValue(body,"formatCode");
    	listBoxMimeType.setSelectedCode(mimetype);
    	listBoxFormatCode.setSelectedCode(formatcode);
    	createDocumentIcon(mimetype, null);
    	// The creation time defaults to the moment the upload completes.
    	Date now = new Date();
	    creationDate.setDate(now);
	    creationTime.setValue(now);
	    
	    // Wird ein weiterer Services benötigt? (CDA Hydrator, DICOM Konvertierung)
	    // --------------------------------------------------------------------------------------------------------
		if ("text/xml".equals(mimetype)) {
			CdaMetadataBindingRq request = new CdaMetadataBindingRq();
			request.setUploadFileID(fileID);
			EhrRS_Cda.Util.getInstance().getCdaMetadataBinding(request, new CDAMetadataRequest());
		} else if ("application/dicom".equals(mimetype)) {
			DicomMetadataBindingRq request = new DicomMetadataBindingRq();
			request.setUploadFileID(fileID);
			EhrRS_XdsSource.Util.getInstance().getDicomMetadataBinding(request,new DicomMetadataRequest());
		} 
		
		DocumentClientDto document = new DocumentClientDto();
		if (mimetype != null) document.setMimeType(mimetype);
		if (user != null) {
			String xcnUser = user.getXCNFormat();
			// Requires the user to have a login organisation. Its XON string becomes the sole
			// institution of the default author.
			String xonOrganization = user.getLoginOrganisation().getXONFormat();
			AuthorMetadataClientDto authorMetadata = new AuthorMetadataClientDto();
			authorMetadata.setPerson(xcnUser);
			ArrayList<String> institutionList = new ArrayList<String>();
			institutionList.add(xonOrganization);
			authorMetadata.setInstitution(institutionList);
			ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto>();
			authors.add(authorMetadata);
			document.setAuthor(authors);
			// Called with isAddingNonExistingCode=false, so the defaults only select codes already
			// in the lists. It also makes this DTO the providedDocument.
			setDocumentClientDto(document,false,true);
		}
		// The listener fires at most once per registration and is cleared right after. For CDA and
		// DICOM documents it is notified by the asynchronous binding callbacks instead, and only
		// when the binding returns a document.
		if (metadataBindingListener != null && !"text/xml".equals(mimetype) && !"application/dicom".equals(mimetype)) {
			metadataBindingListener.onMetadataBinding(document,fileID);
			metadataBindingListener = null;
		} // if
	} // onComplete
	
	/**
	 * Ein Paramter aus einemm XML Anstring verarbeiten
	 * @param result       Der XML String aus dem der Wert entnommen werden soll
	 * @param parameter    Der Paramtername, dessen Wert entnommen werden soll
	 * @return             der Wert des Parameters
	 */
	private String parseAttributeValue(String result, String parameter) {
		// Returns null when the name does not occur in the body at all.
		if (result.indexOf(parameter) == -1) return null;
		// Skips the name plus two characters, i.e. the '=' and the opening quote, and reads up to
		// the next quote. Example: for fileID="abc" the cut starts at 'a' and returns "abc". The
		// first occurrence of the name anywhere in the body is used.
		String firstPart = result.substring(result.indexOf(parameter)+parameter.length()+2);
		return firstPart.substring(0,firstPart.indexOf("\""));
	} // parseAttributeValue

	/**
	 * Dieses Icon wird selection. Orientierung daran welche Mime-Type als Parameter übergeben wird
	 * @param documentMimeType Der MimeType aus dem das Icon ermittelt wtiel
	 */
	private void createDocumentIcon(String documentMimeType, DocumentClientDto document) {
		documentImage.setVisible(true);
		removeDocumentIcon.setVisible(true);
		// Order matters. Exact matches come before substring matches, and "dicom" is tested before
		// "image" and "xml". For example, "image/svg+xml" gets the image icon, not the CDA icon.
		if (documentMimeType == null) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconOther());
		} else if (documentMimeType.equals("application/pdf")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconPdf());
		} else if (documentMimeType.equals("application/dicom") || documentMimeType.contains("dicom")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconDicom());
		} else if (documentMimeType.equals("text/plain")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconText());
		} else if (documentMimeType.equals("image/jpeg") || documentMimeType.contains("image")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconImage());
		} else if (documentMimeType.equals("text/xml") || documentMimeType.contains("xml")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconCda());
		} else if (documentMimeType.equals("application/msexcel")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconExcel());
		} else if (documentMimeType.equals("application/msword")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconWord());
		} else if (documentMimeType.equals("application/msppt")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconPowerpoint());
		} else if (documentMimeType.equals("application/pkcs7")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconEncrypted());
		} else if (documentMimeType.contains("video/")) {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconVideo());
		} else {
			documentImage.setResource(DocumentMetadataResources.INSTANCE.iconOther());
		} // if
		
	} // createDocumentIcon

	/**
	 * Diese Inner Klasse verbindet sich mit dem Webserive von CDA
	 * um die Document Attribute auzlesen (Autor. Typecode und Event
	 */
	
	class CDAMetadataRequest implements AsyncCallback<CdaMetadataBindingRsp> {

		public CDAMetadataRequest () { providedDocument = null; } // CDAMetadataRequest
		/**
		 * On failure no DTO is kept, so getDocumentClientDto builds a fresh DocumentClientDto
		 * instead of reusing the upload defaults.
		 */
		@Override public void onFailure(Throwable caught) { providedDocument = null; } // onFailure
		
		@Override
		public void onSuccess(CdaMetadataBindingRsp result) {
			if (result == null || result.getSrcSubmission() == null || 
				result.getSrcSubmission().getDocuments() == null   || 
				result.getSrcSubmission().getDocuments().size() == 0) return;
			// Only the first document of the submission is used. The same object is handed to the
			// listener.
			setDocumentClientDto (result.getSrcSubmission().getDocuments().get(0),true,true);
			if (metadataBindingListener != null) {
				metadataBindingListener.onMetadataBinding(result.getSrcSubmission().getDocuments().get(0),fileID);
				metadataBindingListener = null;
			}
		} // onSuccess
		
	} // class CDAMetadataRequest

	/**
	 * Diese Inner Klasse verbindet sich mit dem Webserive für DICOM
	 * um die Document Attribute auzlesen
	 */
	
	class DicomMetadataRequest implements AsyncCallback<DicomMetadataBindingRsp> {

		public DicomMetadataRequest () { providedDocument = null; } // DicomMetadataRequest
		@Override public void onFailure(Throwable caught) { providedDocument = null; } // onFailure
		
		@Override
		public void onSuccess(DicomMetadataBindingRsp result) {
			if (result == null || result.getSrcSubmission() == null || 
				result.getSrcSubmission().getDocuments() == null   || 
				result.getSrcSubmission().getDocuments().size() == 0) return;
			setDocumentClientDto (result.getSrcSubmission().getDocuments().get(0),true,false);
			if (metadataBindingListener != null) {
				metadataBindingListener.onMetadataBinding(result.getSrcSubmission().getDocuments().get(0),fileID);
				metadataBindingListener = null;
			}
		} // onSuccess
		
	} // class DicomMetadataRequest
	

	public void setDocumentClientDto (DocumentClientDto document, DocumentSelectionEvent.DocumentSelectionEventMode mode) {
		setDocumentClientDto(document,true,true);
		// The fields are filled first, then the mode removes controls.
		setDocumentSelectionEventMode(mode);
	} // setDocumentClientDto
	
	/**
	 * Mittels dieser Steuerungsparameters soll beschrieben werden ob die Informaiton für einen operativen Gebrauch besser oder für allgemeine Informaions-zwecke
	 * optimiert werden sollen
	 * @param mode Ob Detail oder Update
	 */
	public void setDocumentSelectionEventMode (DocumentSelectionEvent.DocumentSelectionEventMode mode) {
		// Detail modes remove the detail toggle and the remove icon and disable re-upload. Update
		// only removes the remove icon.
		if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.Detail) || mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.DetailDelete)) {
			moreDetail           .removeFromParent();
			removeDocumentIcon.removeFromParent();
			documentUploader  .setEnabled(false);
		} else if (mode.equals(DocumentSelectionEvent.DocumentSelectionEventMode.Update)) {
			removeDocumentIcon.removeFromParent();
		} // if
	} // setDocumentSelectionEventMode
	
	/**
	 * Schaltet in den Template-Modus: die Details werden ausgeblendet und können über "moreDetail" eingeblendet werden.
	 * @param isRemovePossible Ob das Dokument entfernt bzw. neu hochgeladen werden darf
	 */
	public void setDocumentTemplateMode (boolean isRemovePossible) {
		// Template mode also stops unknown codes from being added in setDocumentClientDto and
		// enables the red unknown-format label.
		isTemplateMode           = true;
		if (!isRemovePossible) {
			removeDocumentIcon.removeFromParent();
			documentUploader  .setEnabled(false);
		}
		moreDetail.setVisible(true);
		// Details start collapsed. getDocumentClientDto expands them on validation errors.
		moreDetail.setValue(false); dataColumn.setVisible(false); 
	} // setDocumentTemplateMode
	
	/** 
	 * Führt die Details Anszeige aus
	 * @param event Das Event welches behandelt werden soll
	 */
	@UiHandler("moreDetail")
	void moreDetail(ClickEvent event) {
		dataColumn.setVisible(moreDetail.getValue());
	} // moreDetail

	/**
	 * Füllt die Felder mit den Information der Übergebenen DocumentClientDto Information
	 * @param document                Das zu verarbeitende Objekt
	 * @param isAddingNonExistingCode Sollen Codes in der Drop down-Liste hin-zugefügt werden, wenn sie noch nicht existieren
	 * @param isAddingAuthor          Sind zusaätzlich die Authoren-Information gewünscht (optional!)
	 */
	public void setDocumentClientDto(DocumentClientDto document, boolean isAddingNonExistingCode, boolean isAddingAuthor) {
		// A null DTO is ignored, and the previous providedDocument stays in place.
		if (document == null) return;
		// The passed object itself becomes the base of getDocumentClientDto, which writes the form
		// values into this same instance and returns it. Fields the form does not show are kept
		// that way.
		providedDocument = document;

		// Prüfung der Date bzw. Zeitfelder
		// --------------------------------------------
		documentDataPanel.setVisible(true);
		if (document.getCreationTime() != null) {
			// Stored times are UTC and are shown in client time.
			creationDate.setDate(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime()));
			creationTime.setValue(DateTimeFormater.convertUTCtoClientTime(document.getCreationTime()));
		}
		if (document.getServiceStartTime() != null) {
			startDate.setDate(DateTimeFormater.convertUTCtoClientTime(document.getServiceStartTime()));
			startTime.setValue(DateTimeFormater.convertUTCtoClientTime(document.getServiceStartTime()));
		}
		if (document.getServiceStopTime() != null) {
			stopDate.setDate(DateTimeFormater.convertUTCtoClientTime(document.getServiceStopTime()));
			stopTime.setValue(DateTimeFormater.convertUTCtoClientTime(document.getServiceStopTime()));
		}
		// Datei Informationen setzen
		// --------------------------------------------
		if (document.getName() != null)        subject.setText(document.getName());
		if (document.getDescription() != null) description.setText(document.getDescription());
		
		// Prüfung der Autoren
		// --------------------------------------------
		if (document.getAuthor() != null && document.getAuthor().size() != 0) {
			AuthorMetadataClientDto authorMetadata = document.getAuthor().get(0);
			String xcnUser = authorMetadata.getPerson();
			if (xcnUser != null) {
				// XCN components split on '^': index 1 is the family name, 2 the given name, 4 the
				// title, and 5 or 6 serve as title only while it is still empty. Example:
				// "^Muster^Max^^^^Dr.^" gives Muster, Max and title "Dr." from index 6.
				// String.split drops trailing empty parts, so fields past the last filled
				// component keep their previous text.
				String[] personParts = xcnUser.split("\\^");
				for (int i=0; i< personParts.length; i++) {
					if      (i == 1) authorFamily.setText(personParts[i]);
					else if (i == 2) authorName.setText(personParts[i]);
					else if (i == 4) authorTitel.setText(personParts[i]);
					else if (i == 5) {
						if (authorTitel.getText().trim().isEmpty()) authorTitel.setText(personParts[i]);
					} else if (i == 6) {
						if (authorTitel.getText().trim().isEmpty()) authorTitel.setText(personParts[i]);
					} // if
				} // for
			} // if
			if (authorMetadata.getInstitution() != null && !authorMetadata.getInstitution().isEmpty()) {
				// Only the first XON component of the first institution is shown, e.g. "Klinik
				// A^^^^" shows "Klinik A".
				String[] organizationParts = authorMetadata.getInstitution().get(0).split("\\^");
				authorInstitution.setText(organizationParts[0]);
			}
			if (authorMetadata.getRole() != null && !authorMetadata.getRole().isEmpty()) {
				authorRole.setText(authorMetadata.getRole().get(0));
			}
		}
		
		// Ist ein Legale Authenticator vorhanden
		// --------------------------------------------
		if (document.getLegalAuthenticator() != null) {
			String xcnUser = document.getLegalAuthenticator();
			if (xcnUser != null) {
				String[] personParts = xcnUser.split("\\^");
				for (int i=0; i< personParts.length; i++) {
					if      (i == 1) authenticatorFamily.setText(personParts[i]);
					else if (i == 2) authenticatorName.setText(personParts[i]);
					else if (i == 4) authenticatorTitel.setText(personParts[i]);
					else if (i == 5) {
						if (authenticatorTitel.getText().trim().isEmpty()) authenticatorTitel.setText(personParts[i]);
					} else if (i == 6) {
						if (authenticatorTitel.getText().trim().isEmpty()) authenticatorTitel.setText(personParts[i]);
					} // if
				} // for
			} // if
		}
		// Value-Sets setzen
		// --------------------------------------------
		if (document.getTypeCode() != null && !listBoxTypeCode.setSelectedCode(document.getTypeCode().getNodeRepresentation())) {
			// In template mode, unknown type, class, confidentiality, facility and practice codes
			// are not added, so their validators fail until the user picks a listed one. Format,
			// event, mime, language and country codes are still added.
			if (isAddingNonExistingCode && !isTemplateMode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getTypeCode().getValue());
				newCode.setCode(document.getTypeCode().getNodeRepresentation());
				newCode.setCodingScheme(document.getTypeCode().getSchema()[0]);
				listBoxTypeCode.addItem(document.getTypeCode().getValue(),newCode);
				listBoxTypeCode.setSelectedCode(document.getTypeCode().getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getClassCode() != null && !listBoxClassCode.setSelectedCode(document.getClassCode().getNodeRepresentation())) {
			if (isAddingNonExistingCode && !isTemplateMode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				listBoxClassCode.setSpiritValueSetListener(new SpiritValueSetListener() {
					@Override
					public void onInitializationFinished(List<Code> codes) {
					}});
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getClassCode().getValue());
				newCode.setCode(document.getClassCode().getNodeRepresentation());
				newCode.setCodingScheme(document.getClassCode().getSchema()[0]);
				listBoxClassCode.addItem(document.getClassCode().getValue(),newCode);
				listBoxClassCode.setSelectedCode(document.getClassCode().getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getConfidentialityCode() != null && document.getConfidentialityCode().size() != 0 && 
			!listBoxConfidentiality.setSelectedCode(document.getConfidentialityCode().get(0).getNodeRepresentation())) {
			if (isAddingNonExistingCode && !isTemplateMode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getConfidentialityCode().get(0).getValue());
				newCode.setCode(document.getConfidentialityCode().get(0).getNodeRepresentation());
				newCode.setCodingScheme(document.getConfidentialityCode().get(0).getSchema()[0]);
				listBoxConfidentiality.addItem(document.getConfidentialityCode().get(0).getValue(),newCode);
				listBoxConfidentiality.setSelectedCode(document.getConfidentialityCode().get(0).getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getHealthcareFacilityCode() != null && !listBoxHealthcareFacility.setSelectedCode(document.getHealthcareFacilityCode().getNodeRepresentation())) {
			if (isAddingNonExistingCode  && !isTemplateMode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getHealthcareFacilityCode().getValue());
				newCode.setCode(document.getHealthcareFacilityCode().getNodeRepresentation());
				newCode.setCodingScheme(document.getHealthcareFacilityCode().getSchema()[0]);
				listBoxHealthcareFacility.addItem(document.getHealthcareFacilityCode().getValue(),newCode);
				listBoxHealthcareFacility.setSelectedCode(document.getHealthcareFacilityCode().getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getPracticeSettingCode() != null && !listBoxPracticeSetting.setSelectedCode(document.getPracticeSettingCode().getNodeRepresentation())) {
			if (isAddingNonExistingCode && !isTemplateMode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getPracticeSettingCode().getValue());
				newCode.setCode(document.getPracticeSettingCode().getNodeRepresentation());
				newCode.setCodingScheme(document.getPracticeSettingCode().getSchema()[0]);
				listBoxPracticeSetting.addItem(document.getPracticeSettingCode().getValue(),newCode);
				listBoxPracticeSetting.setSelectedCode(document.getPracticeSettingCode().getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getFormatCode() != null && !listBoxFormatCode.setSelectedCode(document.getFormatCode().getNodeRepresentation())) {
			if (isAddingNonExistingCode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getFormatCode().getValue());
				newCode.setCode(document.getFormatCode().getNodeRepresentation());
				newCode.setCodingScheme(document.getFormatCode().getSchema()[0]);
				listBoxFormatCode.addItem(document.getFormatCode().getValue(),newCode);
				listBoxFormatCode.setSelectedCode(document.getFormatCode().getNodeRepresentation());
			}
		} // setSelectedCode
		if (document.getEventCode() != null && document.getEventCode().size() != 0) {
			for (IHEClassificationClientDto classification : document.getEventCode()) {
				// Event codes are selected one after another into the multi-select box. A missing
				// one is added with its value as display text.
				if (!listBoxEventCode.setSelectedCode(classification.getNodeRepresentation()) && isAddingNonExistingCode) {
					Code code = new CodeImpl();
					code.setCode(classification.getNodeRepresentation());
					code.setDisplay(classification.getValue());
					code.setCodingScheme(classification.getSchema()[0]);
					listBoxEventCode.addItem(code.getDisplay(),code);
					listBoxEventCode.setSelectedCode(classification.getNodeRepresentation());
				}
			} // for
		} // if

		// Sprach-Code setzen
		String   languageCountryCode = document.getLanguageCode();
		if (languageCountryCode != null) {
			String[] languageCountry = null;
			// Underscore wins over hyphen. "de-AT" gives language "de" and country "AT". A bare
			// "de" leaves the country untouched. A three-part code gives length 3, so only the
			// language is set.
			if (languageCountryCode.contains("_")) {
				languageCountry   = document.getLanguageCode().split("_");
			} else {
				languageCountry   = document.getLanguageCode().split("-");
			}
			// Country and language are added even when isAddingNonExistingCode is false, using an
			// empty coding scheme, so both always end up selected.
			if (languageCountry.length == 2 && !listBoxCountry.setSelectedCode(languageCountry[1])) {
				CodeImpl newCountryCode = new CodeImpl();
				newCountryCode.setValue(languageCountry[1]);
				newCountryCode.setCode(languageCountry[1]);
				newCountryCode.setCodingScheme("");
				// Land muss auf jeden Fall gesetzt werden!
				listBoxCountry.addItem(languageCountry[1],newCountryCode);
				listBoxCountry.setSelectedCode(languageCountry[1]);
			}
			if (!listBoxLanguage.setSelectedCode(languageCountry[0])) {
				CodeImpl newLanguageCode = new CodeImpl();
				newLanguageCode.setValue(languageCountry[0]);
				newLanguageCode.setCode(languageCountry[0]);
				newLanguageCode.setCodingScheme("");
				// Sprache muss auf jeden Fall gesetzt werden!
				listBoxLanguage.addItem(languageCountry[0],newLanguageCode);
				listBoxLanguage.setSelectedCode(languageCountry[0]);
			}
		} // if languageCountryCode != null 
		
		// --------------------------------------------
		createDocumentIcon(document.getMimeType(), document);
		if (!listBoxMimeType.setSelectedCode(document.getMimeType())) {  
			if (isAddingNonExistingCode) {
				// Der Code muss in die Liste mit aufgenommen werden.
				// Wenn der Code schon in der Liste vorhanden ist, so wird er übergangen und es werden keine Duplikate erzeugt
				CodeImpl newCode = new CodeImpl();
				newCode.setValue(document.getMimeType());
				newCode.setCode(document.getMimeType());
				newCode.setCodingScheme("");
				listBoxMimeType.addItem(document.getMimeType(),newCode);
				listBoxMimeType.setSelectedCode(document.getMimeType());
			}
			// Only in template mode does a mime type that cannot be selected mark the file label
			// red with the unknown format.
			if(isTemplateMode && listBoxMimeType.getSingleValue() == null){
				filename.setText(filename.getText() + " unknown file format " + document.getMimeType() + "!");
				filename.setTextColor(Color.RED);
			}
		} else  {
			// A matching mime type resets the label to the possibly shortened fileName and clears
			// an earlier red warning.
			filename.setText(fileName);
			filename.setTextColor(Color.BLACK);
		}
		 
		// Zus. Listen bearbeiten
		// -------------------------------------------
		ArrayList<CustomSlotClientDto> customSlots = document.getCustomSlotMap();
		ArrayList<String>              referenceIDs = document.getReferenceIdList();
		// Custom slot and reference ID values are routed to the columns added in the constructor,
		// recognised by type.
		List<Widget> childs = documentDataPanel.getChildrenList();
		if (childs != null) {
			for (Widget child : childs) {
				if (child instanceof CustomSlotColumn)          ((CustomSlotColumn) child).setValue(customSlots);
				else if (child instanceof CustomReferenceIDColumn) ((CustomReferenceIDColumn) child).setValue(referenceIDs);
			}; // if (child instanceof CustomSlotColumn)
		} // if
	} // setDocumentClientDto

	/** 
	 * Mimetype des Document, Zuerst den ausgewählten Code bestimmen und dann diesen Code abrufen!
	 * @return Mimetype des ausgewählten Dokuments.
	 */
	public String getSelectedMimeType () {
		// Returns null when no mime type is selected.
		if (listBoxMimeType.getSingleValue() == null) return null;
		else return listBoxMimeType.getSingleValue().getCode();
	}
	
	/**
	 * Liest die Metadaten aus dem GUI für einen andere DocumentHandling Information verfügbar
	 * @return DTO mit allen zusätzlichen Metadata Information eines Documentes 
	 */
	public DocumentClientDto getDocumentClientDto() {

		// 1.) Validate
		boolean isValid = true;
		// Each validate() stands left of "&& isValid" so it always runs and shows its own message.
		// With isValid first, the first failure would short-circuit and hide the errors of all
		// later fields.
		isValid = listBoxMimeType.validate() && isValid;
		isValid = listBoxFormatCode.validate() && isValid;
		isValid = listBoxClassCode.validate() && isValid;
		isValid = listBoxTypeCode.validate() && isValid;
		isValid = listBoxHealthcareFacility.validate() && isValid;
		isValid = listBoxConfidentiality.validate() && isValid;
		isValid = listBoxPracticeSetting.validate() && isValid;
		isValid = listBoxCountry.validate() && isValid;
		isValid = listBoxLanguage.validate() && isValid;
		isValid = subject.validate() && isValid;
		isValid = description.validate() && isValid;
		List<Widget> childs = documentDataPanel.getChildrenList();
		if (childs != null) {
			for (Widget child : childs) {
				if (child instanceof CustomSlotColumn)            isValid = ((CustomSlotColumn) child).validate() && isValid;
				else if (child instanceof CustomReferenceIDColumn)isValid = ((CustomReferenceIDColumn) child).validate() && isValid;
			}; // if (child instanceof CustomSlotColumn)
		} // if
		// In template mode the hidden details are expanded so the failing fields and their
		// messages become visible.
		if (!isValid) {
			if(isTemplateMode) {
				moreDetail.setValue(true);
				dataColumn.setVisible(true);
			}
			// Fehlerhaft => keine Daten zurückgeben
			return null;
		} // if (!isValid)
		
		// 2.) Document Metadata vollständig auslesen
		DocumentClientDto documentMetadata = null;
		// Reusing providedDocument keeps every attribute the form does not edit. Only the setters
		// below overwrite values.
		if (providedDocument != null) documentMetadata = providedDocument;
		else                         documentMetadata  = new DocumentClientDto();
		
		Date date = creationDate.getDate();
		if (date != null) {
			Date time=creationTime.getValue();
			if (time != null) {
				// The time picker's hours, minutes and seconds are written into the date picker's
				// Date object. Without a time, the date keeps its own time of day.
				date.setHours(time.getHours());
				date.setMinutes(time.getMinutes());
				date.setSeconds(time.getSeconds());
			}
			// Converted back to UTC, mirroring the UTC-to-client conversion on load, and written
			// as a 14-digit yyyyMMddHHmmss string.
			String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(date));
			documentMetadata.setCreationTime(formatedDate);
		}
		date = startDate.getDate();
		if (date != null) {
			Date time = startTime.getValue();
			if (time != null) {
				date.setHours(time.getHours());
				date.setMinutes(time.getMinutes());
				date.setSeconds(time.getSeconds());
			}
			String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(date));
			documentMetadata.setServiceStartTime(formatedDate);
		}
		date = stopDate.getDate();
		if (date != null) {
			Date time = stopTime.getValue();
			if (time != null) {
				date.setHours(time.getHours());
				date.setMinutes(time.getMinutes());
				date.setSeconds(time.getSeconds());
			}
			String formatedDate = DateTimeFormat.getFormat("yyyyMMddHHmmss").format(DateTimeFormater.convertClientTimeToUTC(date));
			documentMetadata.setServiceStopTime(formatedDate);
		}
		documentMetadata.setName(subject.getText());
		documentMetadata.setDescription(description.getText());
		if (documentMetadata.getAuthor() != null && documentMetadata.getAuthor().size() != 0) {
			if (!authorFamily.getText().trim().isEmpty() || !authorName.getText().trim().isEmpty() || !authorTitel.getText().trim().isEmpty()) {
				String family = ""; String name = ""; String title = "";
				String xcnUser = documentMetadata.getAuthor().get(0).getPerson();
				if (xcnUser != null) {
					String[] personParts = xcnUser.split("\\^");
					for (int i=0; i< personParts.length; i++) {
						if      (i == 1) family = personParts[i];
						else if (i == 2) name = personParts[i];
						else if (i >= 4 && i <= 6 && title.trim().isEmpty()) title = personParts[i];
					} // for
				} // if
				// Names are compared trimmed and ignoring case. "muster" against an existing
				// "Muster" therefore keeps the original XCN string untouched.
				if (!authorFamily.getText().trim().equalsIgnoreCase(family) || !authorName.getText().trim().equalsIgnoreCase(name) || !authorTitel.getText().trim().equalsIgnoreCase(title.trim())) 
					documentMetadata.getAuthor().get(0).setPerson("^"+authorFamily.getText().trim()+"^"+authorName.getText().trim()+"^^^^"+authorTitel.getText().trim()+"^");
				
			} else  
				documentMetadata.getAuthor().get(0).setPerson("");
		} else {
			// Without an existing author, a new one is created only if at least one of the three
			// fields has text.
			if (authorFamily.getText().trim().isEmpty() && authorName.getText().trim().isEmpty() && authorTitel.getText().trim().isEmpty()) {
				// wenn alles leer, so gibt es keinen Autor
			} else {
				AuthorMetadataClientDto authorMetadata = new AuthorMetadataClientDto();
				authorMetadata.setPerson("^"+authorFamily.getText().trim()+"^"+authorName.getText().trim()+"^^^^"+authorTitel.getText().trim()+"^");
				ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto>();
				authors.add(authorMetadata);
				documentMetadata.setAuthor(authors);
			}
		} // if
		// Unlike the author, an existing legal authenticator is left unchanged when all three
		// fields are empty. It is never cleared here.
		if (!authenticatorFamily.getText().trim().isEmpty() || !authenticatorName.getText().trim().isEmpty() || !authenticatorTitel.getText().trim().isEmpty()) {
			String family = ""; String name = ""; String title = "";
			String xcnUser = documentMetadata.getLegalAuthenticator();
			if (xcnUser != null) {
				String[] personParts = xcnUser.split("\\^");
				for (int i=0; i< personParts.length; i++) {
					if      (i == 1) family = personParts[i];
					else if (i == 2) name = personParts[i];
					else if (i >= 4 && i <= 6 && title.trim().isEmpty()) title = personParts[i];
				} // for
			} // if
			if (!authenticatorFamily.getText().trim().equalsIgnoreCase(family) || !authenticatorName.getText().trim().equalsIgnoreCase(name) || !authenticatorTitel.getText().trim().equalsIgnoreCase(title.trim())) 
				documentMetadata.setLegalAuthenticator("^"+authenticatorFamily.getText().trim()+"^"+authenticatorName.getText().trim()+"^^^^"+authenticatorTitel.getText().trim()+"^");
		} // if
		
		// Mime type, language and country are read without null checks. They rely on the
		// validators above, which reject an empty selection or a null first code.
		documentMetadata.setMimeType(listBoxMimeType.getSingleValue().getCode());
		documentMetadata.setFormatCode(getIHEClassification(listBoxFormatCode.getSingleValue()));
		// Always written with a hyphen, e.g. "de-AT", whatever separator the loaded code used.
		documentMetadata.setLanguageCode(listBoxLanguage.getSingleValue().getCode()+"-"+listBoxCountry.getSingleValue().getCode());
		documentMetadata.setPracticeSettingCode(getIHEClassification(listBoxPracticeSetting.getSingleValue()));
		documentMetadata.setHealthcareFacilityCode(getIHEClassification(listBoxHealthcareFacility.getSingleValue()));
		documentMetadata.setClassCode(getIHEClassification(listBoxClassCode.getSingleValue()));
		documentMetadata.setTypeCode(getIHEClassification(listBoxTypeCode.getSingleValue()));
		ArrayList<IHEClassificationClientDto> c = new ArrayList<IHEClassificationClientDto>();
		// Always a one-element list, replacing any confidentiality list the provided DTO had.
		c.add(getIHEClassification(listBoxConfidentiality.getSingleValue())); 
		documentMetadata.setConfidentialityCode(c);
		
		// Without event code editing the box is removed from the layout, and the provided DTO's
		// event codes stay untouched.
		if (isEventCodeEdit) {
			List<Code> selectedEventCodes = listBoxEventCode.getSelectedValues();
			if (selectedEventCodes != null) {
				ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
				for (Code eventCode : selectedEventCodes) eventCodes.add(getIHEClassification(eventCode)); 
				documentMetadata.setEventCode(eventCodes);
			}
		} // if EventCode wurde editiert!
		
		documentMetadata.setLoaderUri(fileID);
		// Handling type 1 marks PDF to CDA, 2 marks DICOM to JPEG. When the PDF flag is set it
		// takes precedence. With neither flag set, the type is left as it was in providedDocument.
		if (isPdfCdaTransformation)        documentMetadata.setDocHandlingType(1); 
		else if (isDicomJpgTransformation) documentMetadata.setDocHandlingType(2);

		// 3.) Custom Slots und Reference IDs an das Dto übertragen
		ArrayList<CustomSlotClientDto> customSlots = documentMetadata.getCustomSlotMap();
		if (customSlots == null) { documentMetadata.setCustomSlotMap(new ArrayList<CustomSlotClientDto>()); 
		 customSlots = documentMetadata.getCustomSlotMap(); }
		ArrayList<String>              referenceIDList = documentMetadata.getReferenceIdList();
		if (referenceIDList == null) { documentMetadata.setReferenceIdList(new ArrayList<String>()); 
		 referenceIDList = documentMetadata.getReferenceIdList(); }
		if (childs != null) {
			for (Widget child : childs) {
				if (child instanceof CustomSlotColumn) {
					for (CustomSlotClientDto customSlot : customSlots) {
						if (customSlot.getName().equals(((CustomSlotColumn) child).getSlotName())) {
							// The break is required. Removing from an ArrayList and then
							// continuing the for-each loop throws a
							// ConcurrentModificationException. Only the first slot with this name
							// is removed.
							customSlots.remove(customSlot);
							break; // ok nur einer
						}
					} // slot Suchen
					// The old slot is removed first and re-added only when the field has text, so
					// clearing the field drops the slot from the DTO.
					if (((CustomSlotColumn) child).getValue()!= null && !((CustomSlotColumn) child).getValue().isEmpty()) 
						customSlots.add(createCustomSlot(((CustomSlotColumn) child).getSlotName(),((CustomSlotColumn) child).getValue()));
				} // if (child instanceof CustomSlotColumn)
				else if (child instanceof CustomReferenceIDColumn) {
					for (String referenceID : referenceIDList) {
						// Matches by the technical part held since setValue. While no stored value
						// has been set, getID() is null, nothing is removed and the new value is
						// only appended.
						if (((CustomReferenceIDColumn) child).getID() != null && referenceID.contains(((CustomReferenceIDColumn) child).getID())) {
							referenceIDList.remove(referenceID);
							break; // ok nur einmal
						}
					} // slot Suchen
					if (((CustomReferenceIDColumn) child).getValue()!= null && !((CustomReferenceIDColumn) child).getValue().isEmpty()) 
						referenceIDList.add(((CustomReferenceIDColumn) child).getValue());
				}
			}; // if (child instanceof CustomSlotColumn)
		} // if
		
		// Rückgabe
		return documentMetadata;
	} // getDocumentClientDto
	
	/**
	 * Erzeugt ein CustomSlotClientDto
	 * @param key  Key Wert als String
	 * @param value Entsprechender Value
	 * @return      Das Dto
	 */
	private CustomSlotClientDto createCustomSlot(String key, String value) {
		// A custom slot always carries exactly one value.
		ArrayList<String> values = new ArrayList<String>();
		values.add(value);
		CustomSlotClientDto customSlot = new CustomSlotClientDto();
		customSlot.setName(key);
		customSlot.setValue(values);
		return customSlot;
	} // createCustomSlot

	/**
	 * Liste das ausgewählte Code in das DTO Object um
	 * @param code Code welches umgelistet werden soll
	 * @return Das IHE Object
	 */
	private IHEClassificationClientDto getIHEClassification(Code code) {
		// A missing selection or code yields null, so the DTO field is set to null rather than to
		// an empty classification.
		if (code == null || code.getCode() == null) return null;
		IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
		iheClassification.setNodeRepresentation(code.getCode());
		iheClassification.setValue(code.getDisplay());
		// A one-element schema array. The loading code reads schema[0] from it.
		iheClassification.setSchema(new String[] { code.getCodingScheme() });
		return iheClassification;
	} // getIHEClassification
	
	/**
	 * Fragt nach ob ein CDA Level 1 Transformation gewünscht ist
	 */
	private void askForCdaLevel1Transformation() {
		final MaterialWindow window = new MaterialWindow();
        // This is a static call, so it applies class-wide and not just to this window.
        MaterialWindow.setOverlay(true);
        MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
        mi.setMarginLeft(10);
        window.getToolbar().add(mi);
        window.setTitle(language.getString("document.source.pdf.to.cda"));
        MaterialLabel label = new MaterialLabel();
        label.setMargin(10);
        label.setFontSize("1.2em");
        label.setText(language.getString("document.source.pdf.to.cda.question"));
        MaterialDialogFooter footer = new MaterialDialogFooter();
        footer.setTextAlign(TextAlign.CENTER);
        MaterialButton buttonOk = new MaterialButton(language.getString("general.ok"));
        buttonOk.setMargin(10);
        buttonOk.setBackgroundColor(Color.BLUE);
        buttonOk.setTextColor(Color.WHITE);
        buttonOk.setWaves(WavesType.LIGHT);
        buttonOk.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				window.close();
				// On OK the mime type stays application/pdf and only the icon shows CDA. The
				// transformation is recorded solely in isPdfCdaTransformation.
				listBoxMimeType.setSelectedCode("application/pdf");
				createDocumentIcon("text/xml", null);
				isPdfCdaTransformation = true;
			}});
        MaterialButton buttonCancel = new MaterialButton(language.getString("general.cancel"));
        buttonCancel.setMargin(10);
        buttonCancel.setBackgroundColor(Color.WHITE);
        buttonCancel.setTextColor(Color.BLUE);
        buttonCancel.setWaves(WavesType.LIGHT);
        buttonCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				window.close();
				listBoxMimeType.setSelectedCode("application/pdf");
				createDocumentIcon("application/pdf", null);
				isPdfCdaTransformation = false;
			}});
        footer.add(buttonOk);
        footer.add(buttonCancel);
        window.add(label);
        window.add(footer);
        window.open();
	}
	
	/**
	 * Fragt nach ob eine DICOM->JPEG Transformation gewünscht ist
	 */
	private void askForJpgTransformation() {
		final MaterialWindow window = new MaterialWindow();
        MaterialWindow.setOverlay(true);
        MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
        mi.setMarginLeft(10);
        window.getToolbar().add(mi);
        window.setTitle(language.getString("document.source.dicom.to.jpg"));
        MaterialLabel label = new MaterialLabel();
        label.setMargin(10);
        label.setFontSize("1.2em");
        label.setText(language.getString("document.source.dicom.to.jpg.question"));
        MaterialDialogFooter footer = new MaterialDialogFooter();
        footer.setTextAlign(TextAlign.CENTER);
        MaterialButton buttonOk = new MaterialButton(language.getString("general.ok"));
        buttonOk.setMargin(10);
        buttonOk.setBackgroundColor(Color.BLUE);
        buttonOk.setTextColor(Color.WHITE);
        buttonOk.setWaves(WavesType.LIGHT);
        buttonOk.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				window.close();
				// On OK the mime type itself switches to image/jpeg, unlike the PDF case, where it
				// stays unchanged.
				listBoxMimeType.setSelectedCode("image/jpeg");
				createDocumentIcon("image/jpeg", null);
				isDicomJpgTransformation = true;
			}});
        MaterialButton buttonCancel = new MaterialButton(language.getString("general.cancel"));
        buttonCancel.setMargin(10);
        buttonCancel.setBackgroundColor(Color.WHITE);
        buttonCancel.setTextColor(Color.BLUE);
        buttonCancel.setWaves(WavesType.LIGHT);
        buttonCancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				window.close();
				listBoxMimeType.setSelectedCode("application/dicom");
				createDocumentIcon("application/dicom", null);
				isDicomJpgTransformation = false;
			}});
        footer.add(buttonOk);
        footer.add(buttonCancel);
        window.add(label);
        window.add(footer);
        window.open();
	}
	
	@Override
	public void onLanguageChange(LanguageEvent event) {
		// Validator messages and dialogs read language. They rely on this having run at least once
		// before they are used.
		language = event.getLanguageProperties();
		titleAnnotation        .setText(language.getString("document.annotation"));
		titleCreationTimeframe .setText(language.getString("document.creation.timeframe"));
		titleAuthor            .setText(language.getString("document.created.by"));
		titleAuthenticator     .setText(language.getString("document.legal.authenticator"));
		titleDocumentCoding    .setText(language.getString("document.coding"));
		
		listBoxEventCode        .changeLanguage(event.getLanguageCode());
		listBoxMimeType         .changeLanguage(event.getLanguageCode());
		listBoxFormatCode       .changeLanguage(event.getLanguageCode());
		listBoxClassCode        .changeLanguage(event.getLanguageCode());
		listBoxTypeCode         .changeLanguage(event.getLanguageCode());
		listBoxHealthcareFacility.changeLanguage(event.getLanguageCode());
		listBoxConfidentiality  .changeLanguage(event.getLanguageCode());
		listBoxPracticeSetting  .changeLanguage(event.getLanguageCode());
		listBoxCountry          .changeLanguage(event.getLanguageCode());
		listBoxLanguage         .changeLanguage(event.getLanguageCode());
		
		creationDate    .setLabel(language.getString("document.details.creation.date"));
		creationDate    .setPlaceholder(language.getString("general.date.format"));
		creationDate    .setDateFormatDisplay(language.getString("general.date.format"));
		creationDate.onLanguageChange(event);
		startDate       .setLabel(language.getString("document.details.service.start"));
		startDate       .setPlaceholder(language.getString("general.date.format"));
		startDate       .setDateFormatDisplay(language.getString("general.date.format"));
		startDate.onLanguageChange(event);
		stopDate        .setLabel(language.getString("document.details.service.stop"));
		stopDate        .setPlaceholder(language.getString("general.date.format"));
		stopDate        .setDateFormatDisplay(language.getString("general.date.format"));
		stopDate.onLanguageChange(event);
		creationTime    .setCancelText(language.getString("general.close"));
		startTime       .setCancelText(language.getString("general.close"));
		stopTime        .setCancelText(language.getString("general.close"));
		
		// " *" marks exactly the fields whose validators reject empty input.
		subject         .setLabel(language.getString("document.source.subject")+ " *");
		description     .setLabel(language.getString("document.source.description"));
		listBoxEventCode .setLabel(language.getString("document.source.eventcode"));
		listBoxMimeType        .setLabel(language.getString("document.source.mimetype")+ " *");
		listBoxFormatCode      .setLabel(language.getString("document.source.formatcode")+ " *");
		listBoxClassCode       .setLabel(language.getString("document.source.classcode")+ " *");
		listBoxTypeCode        .setLabel(language.getString("document.source.typecode")+ " *");
		listBoxHealthcareFacility.setLabel(language.getString("document.source.facility")+ " *");
		listBoxConfidentiality  .setLabel(language.getString("document.source.confidentiality")+ " *");
		listBoxPracticeSetting  .setLabel(language.getString("document.source.practicesetting")+ " *");
		listBoxCountry          .setLabel(language.getString("document.source.country")+ " *");
		listBoxLanguage          .setLabel(language.getString("document.source.language")+ " *");
		
		
		authorFamily.setLabel(language.getString("patient.surname"));
		authorName   .setLabel(language.getString("patient.givenname"));
		authorTitel  .setLabel(language.getString("patient.degree"));
		authorInstitution.setLabel(language.getString("document.source.author.institution"));
		authorRole       .setLabel(language.getString("document.source.author.role"));
		authenticatorFamily  .setLabel(language.getString("patient.surname"));
		authenticatorName    .setLabel(language.getString("patient.givenname"));
		authenticatorTitel   .setLabel(language.getString("patient.degree"));
		
		moreDetail      .setText(language.getString("document.source.more.detail"));
	} // onLanguageChange
	
	/**
	 * Setzt alle Felder auf readOnly bzw. editierbar
	 * @param isReadOnly Gibt an ob gesetzt werden soll
	 */
	public void setReadOnly(boolean isReadOnly) {
		creationTime        .setReadOnly(isReadOnly);
		subject             .setReadOnly(isReadOnly);
		description         .setReadOnly(isReadOnly);
		listBoxEventCode    .setReadOnly(isReadOnly);
		listBoxPracticeSetting  .setReadOnly(isReadOnly);
		listBoxHealthcareFacility.setReadOnly(isReadOnly);
		listBoxClassCode        .setReadOnly(isReadOnly);
		listBoxTypeCode         .setReadOnly(isReadOnly);
		listBoxConfidentiality  .setReadOnly(isReadOnly);
		listBoxMimeType         .setReadOnly(isReadOnly);
		listBoxFormatCode       .setReadOnly(isReadOnly);
		listBoxCountry          .setReadOnly(isReadOnly);
		listBoxLanguage         .setReadOnly(isReadOnly);
		
		creationDate        .setReadOnly(isReadOnly);
		creationTime        .setReadOnly(isReadOnly);
		startDate           .setReadOnly(isReadOnly);
		startTime           .setReadOnly(isReadOnly);
		stopDate            .setReadOnly(isReadOnly);
		stopTime            .setReadOnly(isReadOnly);
		
		authorFamily        .setReadOnly(isReadOnly);
		authorName          .setReadOnly(isReadOnly);
		authorTitel         .setReadOnly(isReadOnly);
		// Institution and role stay read-only regardless of isReadOnly.
		authorInstitution   .setReadOnly(true);
		authorRole          .setReadOnly(true);
		authenticatorFamily .setReadOnly(isReadOnly);
		authenticatorName   .setReadOnly(isReadOnly);
		authenticatorTitel  .setReadOnly(isReadOnly);
		List<Widget> inputWidget = null;
		// Each custom column holds its input box as its first child, so only that child is
		// checked.
		for (Widget currentWidget : documentDataPanel.getChildrenList()) {
			if (currentWidget instanceof MaterialColumn) {
				inputWidget = ((MaterialColumn) currentWidget).getChildrenList();
				if (inputWidget != null && !inputWidget.isEmpty() && inputWidget.get(0) instanceof CustomSlotTextBox)
					((CustomSlotTextBox) inputWidget.get(0)).setReadOnly(isReadOnly);
				else if (inputWidget != null && !inputWidget.isEmpty() && inputWidget.get(0) instanceof CustomSlotComboBox)
					((CustomSlotComboBox) inputWidget.get(0)).setReadOnly(isReadOnly);
				else if (inputWidget != null && !inputWidget.isEmpty() && inputWidget.get(0) instanceof ReferenceIDTextBox)
					((ReferenceIDTextBox) inputWidget.get(0)).setReadOnly(isReadOnly);
			}
		}
	} // setReadOnly
	
	/**
	 * Ermittelt die aktuelle Spracheinstellung des Browsers
	 * @return Die Sprache des Browsers
	 */
	protected static native String getBrowserLanguage() /*-{
	return navigator.userLanguage     ||
	       navigator.systemLanguage   ||
	       navigator.browserLanguage  ||
	       navigator.language;
	}-*/;

	/**
	 * Diese Klasse stellt ein Column für einen Custom Slot dar. 
	 * Darin enthalten sind die Labels für die Slots und beim Upload bzw. Detailierter Anzeige ein Feld 
	 */
	class CustomSlotColumn extends MaterialColumn {

		private CustomSlotTextBox textBox      = null;
		private CustomSlotComboBox comboBox    = null;
		
		/**
		 * Ertellt das UI für den Custom Slot
		 * @param slot Definition des Custom Slots
		 */
		public CustomSlotColumn(DocumentCustomSlot slot) {
			// Small, medium and large widths on the 12-column grid: a full row, half a row and a
			// quarter row.
			super(12,6,3);
			setPaddingRight(5);
			setPaddingLeft(5);
			// A slot without predefined values gets a free text box. Otherwise it gets a combo box
			// of those values.
			if (slot.getDocumentCustomSlotValues() == null || slot.getDocumentCustomSlotValues().isEmpty()) {
				textBox = new CustomSlotTextBox(slot);
				add(textBox);
			} else {
				comboBox = new CustomSlotComboBox(slot);
				add(comboBox);
			}
			// The configured style is appended after the padding, so for the same property it
			// overrides the padding.
			if (slot.getStyle() != null)
				getElement().setAttribute("style", getElement().getAttribute("style") + slot.getStyle());
		} // CustomSlotColumn

		/**
		 * Prüft den Input des TextFeldes. Falls ein Feld nicht gefüllt ist, so soll eine Fehlermeldung erscheinen
		 * @return true wenn die Eingabe ok ist
		 */
		public boolean validate() {
			if (textBox != null) return textBox.validate();
			else if (comboBox != null) return comboBox.validate();
			return false;
		} // validate
		
		// ------------------------------------------------------------------------------------
		public String getValue()         { 
			if (textBox != null) return textBox.getValue(); 
			else if (comboBox != null) return comboBox.getSingleValue(); 
			else return null;
		} // getValue
		public String getSlotName()     { 
			if (textBox != null) return textBox.getSlotName();
			else if (comboBox != null) return comboBox.getSlotName();
			else return null; 
		} // getSlotName
		/** Setzt den Wert des Slots - es werden die Value Slots für den Namen gesucht -> daher unbedingt Unique! */
		public void setValue(List<CustomSlotClientDto> slotValues) {
			if (slotValues != null) {
				for (CustomSlotClientDto slotValue : slotValues) {
					String slotName = slotValue.getName();
					// Matched by slot name. The last matching entry wins, and only its first value
					// is used.
					if (textBox != null && textBox.getSlotName().equals(slotName)) {
						textBox.setValue(slotValue.getValue().get(0));
					} else if (comboBox != null && comboBox.getSlotName().equals(slotName)) {
						comboBox.setSingleValue(slotValue.getValue().get(0));
					}
				}
			} // if
		} // setValue
	} // class CustomSlotColumn
	
	/**
	 * Diese Klasse stellt eine TexBox für einen Custom Slot dar.
	 * Jede TextBox enhält eine kompakte Darstellung der gesamten Information für bessere Vollständigkeit.
	 */
	class CustomSlotTextBox extends SpiritMaterialTextBox {

		private String slotName  = null;
		
		/**
		 * Erzeugt eine CustomSlotTextBox
		 * @param slot Definition dieses CustomSlot
		 */
		public CustomSlotTextBox(DocumentCustomSlot slot) {
			slotName = slot.getKey();
			if (slot.getLabel() != null) {
				setLabel(slot.getLabel());
			} else {
				setLabel(slotName);
			}
			if (slot.isMandatory()) {
				// The " *" is added after the label is set, so it follows either the configured
				// label or the key.
				setLabel(getLabel() + " *");
				addValidator(new AbstractValidator<String>("") {
					private String value;
					@Override
					public int getPriority() {return 0;}
					@Override
					public boolean isValid(String value) {
						this.value = value;
						if (value == null || value.trim().length() ==0) return false;
						return true;
					}
					@Override
					public String getInvalidMessage(final String key) {
						if (value == null || value.trim().length() ==0) return language.getString("general.field.mandatory");
						return "";
					}
				});
			}
		} // CustomSlotTextBox

		public String getSlotName() {
			return slotName;
		}
	} // class CustomSlotTextBox
	
	/**
	 * Diese Klasse stellt eine ComboBox für einen Custom Slot dar.
	 * Jede ComboBox enhält eine kompakte Darstellung der gesamten Information für bessere Vollständigkeit.
	 */
	class CustomSlotComboBox extends SpiritMaterialComboBox<String> {

		private String slotName  = null;
		
		/**
		 * Erzeugt eine CustomSlotComboBox
		 * @param slot Definition dieses CustomSlot
		 */
		public CustomSlotComboBox(DocumentCustomSlot slot) {
			slotName = slot.getKey();
			if (slot.getLabel() != null) {
				setLabel(slot.getLabel());
			} else {
				setLabel(slotName);
			}
			String preSelected = null;
			// The blank first item lets no value be chosen. The mandatory validator rejects it as
			// an empty string.
			addItem("", ""); // Leerer Eintrag
			for (DocumentCustomSlotValue value : slot.getDocumentCustomSlotValues()) {
				// If several values are marked preselected, the last one wins.
				if (value.isPreSelected()) preSelected = value.getKey();
				if (value.getLabel() != null && !value.getLabel().isEmpty()) 
					addItem(value.getLabel(), value.getKey()); // Items welche angezeigt werden und somit ausgwählt werden
				else 
					addItem(value.getKey(), value.getKey()); // Auch ohne Label
			}
			if (preSelected != null) setSingleValue(preSelected);
			if (slot.isMandatory()) {
				setLabel(getLabel() + " *");
				addValidator(new AbstractValidator<List<String>>("") {
					private List<String> value;
					@Override
					public int getPriority() {return 0;}
					@Override
					public boolean isValid(List<String> value) {
						this.value = value;
						if (value == null || value.isEmpty()) return false;
						if (value.get(0).isEmpty()) return false;
						return true;
					}
					@Override
					public String getInvalidMessage(final String key) {
						if (value == null || value.isEmpty() || value.get(0).isEmpty()) return language.getString("general.field.mandatory");
						return "";
					}
				});
			}
		} // CustomSlotComboBox

		public String getSlotName() {
			return slotName;
		}
	} // class CustomSlotComboBox
	
	/**
	 * Diese Klasse stellt ein Column für einen Reference ID dar. 
	 * Darin enthalten sind die Labels für die ReferenceIDs und beim Upload bzw. Detailierter Anzeige ein Feld 
	 */
	class CustomReferenceIDColumn extends MaterialColumn {

		private ReferenceIDTextBox textBox      = null;
		
		/**
		 * Ertellt das UI für die Reference ID
		 * @param referenceID Definition der Reference ID
		 */
		public CustomReferenceIDColumn (DocumentReferenceID referenceID) {
			super(12,6,3);
			setPaddingRight(5);
			setPaddingLeft(5);
			textBox = new ReferenceIDTextBox(referenceID);
			add(textBox);
			if (referenceID.getStyle() != null)
				getElement().setAttribute("style", getElement().getAttribute("style") + referenceID.getStyle());
		} // CustomReferenceIDColumn

		/**
		 * Prüft den Input des TextFeldes. Falls ein Feld nicht gefüllt ist, so soll eine Fehlermeldung erscheinen
		 * @return true wenn die Eingabe ok ist
		 */
		public boolean validate() {
			return textBox.validate();
		} // validate
		
		// ------------------------------------------------------------------------------------
		public String getValue()         { 
			return textBox.getValue(); 
		} // getValue
		public String getID()            { 
			return textBox.getID(); 
		}
		/** Setzt den Wert des Slots - es werden die Value Slots für den Namen gesucht -> daher unbedingt Unique! */
		public void setValue(List<String> refIDValues) {
			if (refIDValues != null) {
				for (String refIDValue : refIDValues) {
					// Matches the part of the configured reference ID from its last '^' onwards.
					// For "X^Y", every stored value containing "^Y" is taken, and the last one
					// wins.
					if (refIDValue.contains(textBox.getRefID().substring(textBox.getRefID().lastIndexOf("^"), textBox.getRefID().length())))
						textBox.setValue(refIDValue);
				}
			} // if
		} // setValue
	} // class CustomReferenceIDColumn
	
	/**
	 * Diese Klasse stellt eine TexBox für eine Reference ID dar.
	 * Jede TextBox enhält eine kompakte Darstellung der gesamten Information für bessere Vollständigkeit.
	 */
	class ReferenceIDTextBox extends SpiritMaterialTextBox {

		private DocumentReferenceID referenceIDConfiguration = null;
		private String referenceIDValue                      = null;
		private String referenceIDPart                       = null;
		
		/**
		 * Erzeugt eine RefrenceIDTextBox
		 * @param referenceIDConfiguration Definition dieser ReferenceID
		 */
		public ReferenceIDTextBox(DocumentReferenceID referenceIDConfiguration) {
			this.referenceIDConfiguration = referenceIDConfiguration;
			setLabel(referenceIDConfiguration.getLabel());
			if (referenceIDConfiguration.isMandatory()) {
				setLabel(getLabel() + " *");
				addValidator(new AbstractValidator<String>("") {
					private String value;
					@Override
					public int getPriority() {return 0;}
					@Override
					public boolean isValid(String value) {
						this.value = value;
						if (value == null || value.trim().length() ==0) return false;
						return true;
					}
					@Override
					public String getInvalidMessage(final String key) {
						if (value == null || value.trim().length() ==0) return language.getString("general.field.mandatory");
						return "";
					}
				});
			}
		} // ReferenceIDTextBox

		/**
		 * Der Value wird gesplittet um die ReferenceID Informaton zu extrahieren
		 * @param referenceID Der gespeicherte Value, bestehend aus ID und allen Angaben
		 */
		@Override
		public void setValue(final String referenceID) {
			// The stored value must contain '^'. Example: "123^^^&x" shows "123" and keeps "^^^&x"
			// as the technical part.
			referenceIDValue = referenceID.substring(0,referenceID.indexOf("^"));
			referenceIDPart  = referenceID.substring(referenceID.indexOf("^"),referenceID.length());
			super.setValue(referenceIDValue);
		} // setValue
		
		/**
		 * Liefert die Technischen Parameter zurück ^^^^^^^^^&
		 * @return Teschischer String der ReferenceID zurück
		 */
		public String getID () {
			return referenceIDPart;
		} // getID
		
		/**
		 * Liefert die Information mit Platzhalter für UserObjekt und Organisation zurück
		 * @return Teschischer String der ReferenceID zurück
		 */
		public String getRefID () {
			return referenceIDConfiguration.getReferenceID();
		} // getRefID
		
		/**
		 * Liefert alles zurück - Value und Techn. Parameter
		 * @return Gesamten String der ReferenceID zurück
		 */
		@Override
		public String getValue ( ) {
			String value = getText();
			// Empty input returns "", which getDocumentClientDto treats as no reference ID.
			if (value == null || value.trim().length() ==0) return "";
			// A value loaded from a DTO keeps its stored technical part. Otherwise the configured
			// template is filled in.
			if (referenceIDPart != null) return value+referenceIDPart;
			else {
				String id = getRefID();
				
				// "Identifier" is replaced first by the entered text. The two specific authority
				// placeholders must go before the generic one, because both contain
				// "AssigningAuthority". Otherwise "encounterAssigningAuthority" would become
				// "encounter" followed by the organisation OID.
				id = id.replace("Identifier", value);
				
				//before any others!
				if (user.getLoginOrganisation().getEncounterAssigningAuthority() != null)
					id = id.replace("encounterAssigningAuthority", user.getLoginOrganisation().getEncounterAssigningAuthority());
				if (user.getLoginOrganisation().getVisitAssigningAuthority() != null)
					id = id.replace("visitAssigningAuthority", user.getLoginOrganisation().getVisitAssigningAuthority());
				// Replaces every remaining "AssigningAuthority" with the organisation OID,
				// including in templates where the specific authorities were null.
				id = id.replace("AssigningAuthority", user.getLoginOrganisation().getOid());
				
				return id;
			}
		} // getValue
	} // class ReferenceIDTextBox

	// ----------------------------------------------------------------------------------------------------------------------
	interface DocumentMetadataUiBinder extends UiBinder<Widget, DocumentMetadata> {
	} // DocumentMetadataUiBinder
	// ----------------------------------------------------------------------------------------------------------------------
}
