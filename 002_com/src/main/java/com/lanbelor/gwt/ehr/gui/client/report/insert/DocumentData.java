/*
 * Builds the document-metadata section of a report insert form: an author tab panel above a
 * two-column grid of labelled inputs for the legal authenticator, title, description,
 * language/country and five coded values. Defaults for the coded values and a flag for mirroring
 * title/description come from the portal configuration when the widget is built. Every user edit
 * calls the registered DocumentDataProvider's setDocumentDataProvider with this widget, so that
 * provider can pull the current values through getDocumentMetadata. The reverse path,
 * setDocumentDataProvider here, pulls another provider's metadata into the widgets. Labels start
 * as fixed text and are replaced with localized strings once a language callback arrives; the
 * stored LanguageProperties and direction are later used for error popups.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.ehr.gui.client.utilities.UserComboBoxTool;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabListener;
import com.lanbelor.gwt.gui.client.widget.tabpanel.SpiritTabWidget;
import com.lanbelor.gwt.language.client.dataobject.Language;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.CountryChangeListener;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.CountryChooser;
import com.lanbelor.gwt.language.client.widget.LanguageChooser;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

/**
 * Acts both as a form and as a DocumentDataProvider, so another provider can read from it or push
 * into it through the same interface.
 */
public class DocumentData extends Grid implements DocumentDataProvider, LanguageChangeListener
{
	/**
	 * Peer that is told about every edit; it is also the source read by setDocumentDataProvider.
	 * It stays null until that method is called, and the change handlers skip the notification
	 * while it is null.
	 */
	private DocumentDataProvider documentDataProvider = null;
	/**
	 * Receives title and description changes only when isDocumentDataForSubmissionSet is true; it
	 * is set from outside through setSubmissionSetDataProvider.
	 */
	private SubmissionSetDataProvider submissionDataProvider = null;
	
	private Label 		labelDocumentData;
	private Label 		labelLegalAuthenticator;
	private Label 		labelTitle;
	private Label 		labelDescription;
	private Label 		labelLanguageCode;
	private Label 		labelClassCode;
	private Label 		labelConfidentialityCode;
	private Label 		labelHealthcareFacilityTypeCode;
	private Label 		labelPracticeSettingCode;
	private Label 		labelTypeCode;
		
	/**
	 * Holds one tab per author; its data-object list becomes the author list of the produced
	 * DocumentClientDto.
	 */
	private AuthorMetadataTabPanel authorTabPanel = null;
	
	// combo boxes
	private SpiritSortableListBox comboLegalAuthenticator;
	
	// text boxes
	private TextBox textTitle;
	private TextBox textDescription;
	
	private CountryChooser 	comboCountry;
	private LanguageChooser	comboLanguage;
	
	// when set, title and description changes are forwarded to the submission set data provider
	private boolean isDocumentDataForSubmissionSet = false;
	
	/**
	 * Code values read from configuration. They are passed as the initial selection of the
	 * value-set list boxes and are re-applied by clearData. They stay null when the configuration
	 * lookup fails.
	 */
	private String defaultClassCode = null;
	private String defaultConfidentialityCode = null;
	private String defaultHealthcareFacilityTypeCode = null;
	private String defaultPracticeSettingCode = null;
	private String defaultTypeCode = null;
	
	private SpiritValueSetListBox comboClassCode;
	private SpiritValueSetListBox comboConfidentialityCode;
	private SpiritValueSetListBox comboHealthcareFacilityTypeCode;
	private SpiritValueSetListBox comboPracticeSettingCode;
	private SpiritValueSetListBox comboTypeCode;
	
	/**
	 * Both stay null until onLanguageChange or onLanguageInitialRecieve runs; getDocumentMetadata
	 * passes them to the error popup either way.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;
	
	//---------------------------------------------------------------------------------------------------
	public DocumentData(Configuration portalConfiguration, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception
	{
		// Three rows in one column: header, author tabs, data grid.
		super(3, 1);
	
		//
		// Read configuration
		//
		try
		{
			// All six lookups share one try block. If one throws, the ones after it are skipped
			// and their fields keep their initial null/false values, but construction continues
			// with those values.
			isDocumentDataForSubmissionSet = portalConfiguration.getBooleanValue(new String[] { "Document Insert", "Standard Report Insert" }, "Document data for SubmissionSet");
			
			defaultClassCode = portalConfiguration.getStringValue(new String[] { "Document Insert", "Standard Report Insert" }, "Class Code");
			defaultConfidentialityCode = portalConfiguration.getStringValue(new String[] { "Document Insert", "Standard Report Insert" }, "Confidentiality Code");
			defaultHealthcareFacilityTypeCode = portalConfiguration.getStringValue(new String[] { "Document Insert", "Standard Report Insert" }, "Healthcare Facility");
			defaultPracticeSettingCode = portalConfiguration.getStringValue(new String[] { "Document Insert", "Standard Report Insert" }, "Practice Setting");
			defaultTypeCode = portalConfiguration.getStringValue(new String[] { "Document Insert" , "Standard Report Insert"}, "Type Code");
		}
		catch (Exception e)
		{
			// The exception is only printed, so the form is still built without configured
			// defaults.
			e.printStackTrace();
		}
		
		
		// Document data
		labelDocumentData = new Label("Dokumentendaten ");
		labelDocumentData.setStyleName("label_title");
		labelLegalAuthenticator = createLabel("LegalAuthenticator:");
		labelTitle = createLabel("Title: *");
		labelDescription = createLabel("Description: *");
		labelLanguageCode = createLabel("LanguageCode: *");
		labelClassCode = createLabel("ClassCode: *");
		labelConfidentialityCode = createLabel("ConfidentialityCode: *");
		labelHealthcareFacilityTypeCode = createLabel("HealthcareFacilityCode: *");
		labelPracticeSettingCode = createLabel("PracticeSettingCode: *");
		labelTypeCode = createLabel("TypeCode: *");
		
		// Each tab change below re-notifies the peer provider so authors stay in sync. addTab
		// afterwards starts the panel with one author tab.
		authorTabPanel = new AuthorMetadataTabPanel(organisations, users);
		authorTabPanel.setTabListener(new SpiritTabListener<AuthorMetadataClientDto>() 
		{
			public void onAdd(SpiritTabWidget<AuthorMetadataClientDto> tabWidget) 
			{
			}
			
			public void onRemove(SpiritTabWidget<AuthorMetadataClientDto> tabWidget)
			{
			}
			
			// Only value changes are forwarded; adding or removing a tab does not notify the peer.
			public void onValueChange(SpiritTabWidget<AuthorMetadataClientDto> tabWidget) 
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		authorTabPanel.addTab();
		
		// The legal-authenticator list is filled from the given users. setUser and
		// filterLegalAuthenticator can change its entries later.
		comboLegalAuthenticator = UserComboBoxTool.createComboBox(users, true);
		// This pattern repeats for every input. It hands this widget to the peer's
		// setDocumentDataProvider. If the peer is a DocumentData, it then reads
		// getDocumentMetadata from this widget, copies every field, and points its own provider
		// back here, so later edits on either side flow to the other.
		comboLegalAuthenticator.addChangeHandler(new ChangeHandler() 
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		textTitle = createTextBox();
		textTitle.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
				
				// Mirrors the raw, untrimmed text box value into the submission set. This happens
				// only when configuration enabled it and a submission provider has been set.
				if (isDocumentDataForSubmissionSet && submissionDataProvider != null)
				{
					submissionDataProvider.setDocumentMetadataTitle(textTitle.getValue());
				}
			}
		});
	
		textDescription = createTextBox();
		textDescription.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
				
				if (isDocumentDataForSubmissionSet && submissionDataProvider != null)
				{
					submissionDataProvider.setDocumentMetadataDescription(textDescription.getValue());
				}
			}
		});

		// Creates comboCountry and comboLanguage as a side effect. They must exist before the grid
		// below is filled and before validation or getDocumentMetadata use them.
		Grid languageSelector = createLanguageSelector();

		// Each code list box is built from the XDS code system with its own scheme set,
		// preselecting the configured default. A null default is passed through as is.
		comboClassCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ClassCodes, null, defaultClassCode);
		comboClassCode.setWidth("300px");
		comboClassCode.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		comboConfidentialityCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ConfidentialityCode, null, defaultConfidentialityCode);
		comboConfidentialityCode.setWidth("300px");
		comboConfidentialityCode.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		comboHealthcareFacilityTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode, null, defaultHealthcareFacilityTypeCode);
		comboHealthcareFacilityTypeCode.setWidth("300px");
		comboHealthcareFacilityTypeCode.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		comboPracticeSettingCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.PracticeSettingCode, null, defaultPracticeSettingCode);
		comboPracticeSettingCode.setWidth("300px");
		comboPracticeSettingCode.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		comboTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.TypeCodes, null, defaultTypeCode);
		comboTypeCode.setWidth("300px");
		comboTypeCode.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		// Row 0 of the outer grid shows the section header in its own small grid.
		Grid titleGrid = EhrConstants.createTitleGrid("200px", "20px");
		titleGrid.setWidget(0, 0, labelDocumentData);
		
		// Nine label/input rows; only the first row's cells get explicit widths (200px labels,
		// 300px inputs).
		Grid dataGrid = new Grid(9, 2);
		dataGrid.getCellFormatter().setWidth(0, 0, "200px");
		dataGrid.getCellFormatter().setWidth(0, 1, "300px");
		dataGrid.setWidget(0, 0, labelLegalAuthenticator);
		dataGrid.setWidget(0, 1, comboLegalAuthenticator);
		dataGrid.setWidget(1, 0, labelTitle);
		dataGrid.setWidget(1, 1, textTitle);
		dataGrid.setWidget(2, 0, labelDescription);
		dataGrid.setWidget(2, 1, textDescription);
		dataGrid.setWidget(3, 0, labelLanguageCode);
		dataGrid.setWidget(3, 1, languageSelector);
		dataGrid.setWidget(4, 0, labelClassCode);
		dataGrid.setWidget(4, 1, comboClassCode);
		dataGrid.setWidget(5, 0, labelConfidentialityCode);
		dataGrid.setWidget(5, 1, comboConfidentialityCode);
		dataGrid.setWidget(6, 0, labelHealthcareFacilityTypeCode);
		dataGrid.setWidget(6, 1, comboHealthcareFacilityTypeCode);
		dataGrid.setWidget(7, 0, labelPracticeSettingCode);
		dataGrid.setWidget(7, 1, comboPracticeSettingCode);
		dataGrid.setWidget(8, 0, labelTypeCode);
		dataGrid.setWidget(8, 1, comboTypeCode);
		
		// Order matters for layout: header, then the author panel, then the field grid.
		setWidget(0, 0, titleGrid);
		setWidget(1, 0, authorTabPanel);
		setWidget(2, 0, dataGrid);
		
		// Pins the header to the top of a fixed 30px row.
		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		
		getCellFormatter().setHeight(0, 0, "30px");
	}
	//---------------------------------------------------------------------------------------------------

	private Label createLabel(String text)
	{
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		
		return label;
	}
	//---------------------------------------------------------------------------------------------------
	
	private TextBox createTextBox()
	{
		TextBox textBox = new TextBox();
		// Title and description are limited to 128 characters on input.
		textBox.setMaxLength(128);
		textBox.setWidth("300px");
		
		return textBox;
	}
	//---------------------------------------------------------------------------------------------------
	
	public void filterLegalAuthenticator(String organisation, SpiritUserClientDto[] users)
	{
		// Passes null instead of an empty organisation name; the users array is passed through
		// unchanged in both branches.
		if (organisation == null || organisation.equals(""))
		{
			UserComboBoxTool.updateComboBox(comboLegalAuthenticator, true, null, users);
		}
		else
		{
			UserComboBoxTool.updateComboBox(comboLegalAuthenticator, true, organisation, users);
		}
	}
	//---------------------------------------------------------------------------------------------------

	private Grid createLanguageSelector()
	{
		Grid language_selector = new Grid(1, 2);
		language_selector.setCellPadding(0);
		language_selector.setCellSpacing(0);
		
		// The language chooser is taken from SpiritLanguageChooser instead of being constructed
		// here. Its value feeds the language half of the code, for example "de" in "de-AT".
		comboLanguage = SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getLanguageChooserInstance();
		comboLanguage.addChangeHandler(new ChangeHandler()
		{
			public void onChange(ChangeEvent event)
			{
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});
		
		// The country chooser drives the language chooser: picking a country reloads the language
		// list before the peer is notified.
		comboCountry = SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getCountryChooserInstance();
		comboCountry.addContryChangeListener(new CountryChangeListener()
		{
			public void onCountryChange(Language[] languages)
			{
				// Replaces the language options with the ones for the chosen country. This runs
				// before the notification so the peer reads the updated selection.
				comboLanguage.initLanguage(languages);
				
				if (getDocumentDataProvider() != null)
				{
					getDocumentDataProvider().setDocumentDataProvider(DocumentData.this);
				}
			}
		});

		language_selector.setWidget(0, 0, comboCountry);
		language_selector.setWidget(0, 1, comboLanguage);
		
		return language_selector;
	}
	//---------------------------------------------------------------------------------------------------
	
	public void setUser(SpiritUserClientDto user)
	{
		authorTabPanel.setUser(user);
		
		// The logged-in user is added as an authenticator only if they are flagged as one and are
		// not already listed by XCN value.
		if (!comboLegalAuthenticator.containsValue(user.getXCNFormat()) && user.isLegalAuthenticatorBooleanValue())
		{
			// An empty first entry is added when the list is empty, so the list still offers a
			// blank choice that clearData can return to with index 0.
			if (comboLegalAuthenticator.getItemCount() == 0)
			{
				comboLegalAuthenticator.addItem("","");
			}
			comboLegalAuthenticator.addItem(user.getStringFormat(), user.getXCNFormat());
			comboLegalAuthenticator.sort();
		}
		
		// Preselects the healthcare facility code from the first business category of the user's
		// login organisation. Nothing changes when that array is null or empty.
		if (comboHealthcareFacilityTypeCode != null && user.getLoginOrganisation().getBusinessCategory() != null && user.getLoginOrganisation().getBusinessCategory().length != 0)
		{
			comboHealthcareFacilityTypeCode.setSelectedValue(user.getLoginOrganisation().getBusinessCategory()[0]);
		}
		
		// Preselects the practice setting from the user's own first business category, with the
		// same null/empty guard.
		if (comboPracticeSettingCode != null && user.getBusinessCategory() != null && user.getBusinessCategory().length != 0)
		{
			comboPracticeSettingCode.setSelectedValue(user.getBusinessCategory()[0]);
		}
	}
	//---------------------------------------------------------------------------------------------------
	
	// DocumentDataProvider
	
	public DocumentClientDto getDocumentMetadata()
	{
		DocumentClientDto documentDto = new DocumentClientDto();
		
		// The author list comes straight from the tab panel; nothing here validates it.
		ArrayList<AuthorMetadataClientDto> authors = (ArrayList) authorTabPanel.getDataObjectList();
		documentDto.setAuthor(authors);
		// Each text value goes through getValidStringValue, so blank or whitespace-only input
		// becomes null in the DTO and other text is trimmed.
		documentDto.setLegalAuthenticator(getValidStringValue(comboLegalAuthenticator.getSelectedValue()));
		documentDto.setName(getValidStringValue(textTitle.getText()));
		documentDto.setDescription(getValidStringValue(textDescription.getText()));
		
		// set languageCode
		String countryCode = getValidStringValue(comboCountry.getSelectedValue());
		String languageCode = getValidStringValue(comboLanguage.getSelectedValue());
		// The language code is built as language-country. For example, language "de" and country
		// "AT" give "de-AT". setDocumentDataProvider splits the value again at the first hyphen.
		if (countryCode != null && languageCode != null)
		{
			documentDto.setLanguageCode(languageCode + "-" + countryCode);
		}
		
		// The casts assume each value-set box returns an IHEClassificationClientDto. A failure
		// stops the remaining code assignments, but the partly filled DTO is still returned.
		try
		{
			documentDto.setClassCode((IHEClassificationClientDto)comboClassCode.getSelectedObject());
			
			ArrayList<IHEClassificationClientDto> list = new ArrayList<IHEClassificationClientDto>();
			IHEClassificationClientDto confidentiality = (IHEClassificationClientDto)comboConfidentialityCode.getSelectedObject();
			// The DTO expects a list of confidentiality codes, so the single selection is wrapped
			// in a one-element list.
			list.add(confidentiality);
			documentDto.setConfidentialityCode(list);
			
			documentDto.setHealthcareFacilityCode((IHEClassificationClientDto)comboHealthcareFacilityTypeCode.getSelectedObject());
			documentDto.setPracticeSettingCode((IHEClassificationClientDto)comboPracticeSettingCode.getSelectedObject());
			documentDto.setTypeCode((IHEClassificationClientDto)comboTypeCode.getSelectedObject());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The error popup uses the language and direction from the last language callback;
			// before any callback both are null.
			new SpiritMessagePopup(true).showError("report.document.metadata.exception", SpiritMessagePopup.convertStackTraceToString(e), language, direction);
		}

		return documentDto;
	}
	//---------------------------------------------------------------------------------------------------
	
	private String getValidStringValue(String text)
	{
		// Whitespace-only or null input returns null. For example, "  Report " returns "Report"
		// and "   " returns null.
		if (text == null || text.trim().length() == 0)
		{
			return null;
		}
		
		return text.trim();
	}
	//---------------------------------------------------------------------------------------------------
	
	public boolean isDocumentMetadataComplete() 
	{
		boolean isComplete = true;
				
		// Old red borders are cleared first, so only fields that fail this run are marked.
		clearValidationBorder();
		
		// Every check runs instead of returning early, so all missing fields are highlighted at
		// once. The legal authenticator and authors are not checked, matching the labels without
		// an asterisk.
		if (textTitle.getText().trim().length() == 0)
		{
			textTitle.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (textDescription.getText().trim().length() == 0)
		{
			textDescription.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		// Country, language and the code lists count as missing only when the selected value is
		// null; an empty-string value passes this check.
		if (comboCountry.getSelectedValue() == null)
		{
			comboCountry.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboLanguage.getSelectedValue() == null)
		{
			comboLanguage.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboClassCode.getSelectedValue() == null)
		{
			comboClassCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboConfidentialityCode.getSelectedValue() == null)
		{
			comboConfidentialityCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboHealthcareFacilityTypeCode.getSelectedValue() == null)
		{
			comboHealthcareFacilityTypeCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboPracticeSettingCode.getSelectedValue() == null)
		{
			comboPracticeSettingCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		
		if (comboTypeCode.getSelectedValue() == null)
		{
			comboTypeCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}

		// True only when none of the nine checks added a validation border.
		return isComplete;
	}
	//---------------------------------------------------------------------------------------------------
	
	private void clearValidationBorder()
	{
		textTitle.removeStyleName("validationFailedBorder");
		textDescription.removeStyleName("validationFailedBorder");
		comboCountry.removeStyleName("validationFailedBorder");
		comboLanguage.removeStyleName("validationFailedBorder");
		comboClassCode.removeStyleName("validationFailedBorder");
		comboConfidentialityCode.removeStyleName("validationFailedBorder");
		comboHealthcareFacilityTypeCode.removeStyleName("validationFailedBorder");
		comboPracticeSettingCode.removeStyleName("validationFailedBorder");
		comboTypeCode.removeStyleName("validationFailedBorder");
	}
	//---------------------------------------------------------------------------------------------------
	
	public void setDocumentDataProvider(DocumentDataProvider documentDataProvider) 
	{
		// The provider is stored before anything is read, so later edits here notify it even if it
		// supplies no data.
		this.documentDataProvider = documentDataProvider;
		
		// Passing null only unlinks the peer; the current widget contents are kept.
		if (documentDataProvider == null)
		{
			return;
		}
		
		// Pulls the peer's current metadata and copies it into the widgets. Nothing is copied when
		// the peer returns null.
		DocumentClientDto documentDto = documentDataProvider.getDocumentMetadata();
		if (documentDto == null)
		{
			return;
		}
		
		// An empty or null author list leaves the existing author tabs unchanged instead of
		// clearing them.
		if (documentDto.getAuthor() != null && documentDto.getAuthor().size() != 0)
		{
			authorTabPanel.setAuthors(documentDto.getAuthor());
		}
		
		// Blank authenticators become null, while null title and description become "" because
		// text boxes need a string.
		comboLegalAuthenticator.setSelectedValue(getValidStringValue(documentDto.getLegalAuthenticator()));
		textTitle.setText(setValidStringValue(documentDto.getName()));
		textDescription.setText(setValidStringValue(documentDto.getDescription()));
		
		// the language code is only set when both country and language are selected
		String lc = documentDto.getLanguageCode();
		// Values without a hyphen are ignored and the current country and language are kept. For
		// "de-AT", the language is "de" and the country "AT".
		if (lc != null && lc.indexOf("-") >= 0)
		{
			String countryCode = lc.substring(lc.indexOf("-")+1, lc.length());
			String languageCode = lc.substring(0, lc.indexOf("-"));
			comboCountry.setSelectedValue(countryCode);
			comboLanguage.setSelectedValue(languageCode);
		}
		
		// A null classification selects the "" entry through the helper below; otherwise it
		// selects by the code's node representation.
		setSelectedValue(comboClassCode, documentDto.getClassCode());
		// Only the first confidentiality code is shown; any further entries in the list are
		// ignored, and an empty list leaves the current selection.
		if (documentDto.getConfidentialityCode() != null && documentDto.getConfidentialityCode().size() != 0)
		{
			setSelectedValue(comboConfidentialityCode, documentDto.getConfidentialityCode().get(0));			
		}
		setSelectedValue(comboHealthcareFacilityTypeCode, documentDto.getHealthcareFacilityCode());
		setSelectedValue(comboPracticeSettingCode, documentDto.getPracticeSettingCode());
		setSelectedValue(comboTypeCode, documentDto.getTypeCode());
	}
	//---------------------------------------------------------------------------------------------------
	
	public void setSubmissionSetDataProvider(SubmissionSetDataProvider submissionDataProvider) 
	{
		this.submissionDataProvider = submissionDataProvider;
	}
	//---------------------------------------------------------------------------------------------------
	
	public void clearData()
	{
		clearValidationBorder();
		// Author tabs are rebuilt with one fresh tab, mirroring the constructor.
		authorTabPanel.removeTabs();
		authorTabPanel.addTab();
		// Index 0 is the first entry of the authenticator list; country and language selections
		// are not reset here.
		comboLegalAuthenticator.setSelectedIndex(0);
		textTitle.setText("");
		textDescription.setText("");
		// Code lists return to the configured defaults, which are null when configuration could
		// not be read.
		comboClassCode.setSelectedValue(defaultClassCode);
		comboConfidentialityCode.setSelectedValue(defaultConfidentialityCode);
		comboHealthcareFacilityTypeCode.setSelectedValue(defaultHealthcareFacilityTypeCode);
		comboPracticeSettingCode.setSelectedValue(defaultPracticeSettingCode);
		comboTypeCode.setSelectedValue(defaultTypeCode);
	}
	//---------------------------------------------------------------------------------------------------
	
	private DocumentDataProvider getDocumentDataProvider()
	{
		return documentDataProvider;
	}
	//---------------------------------------------------------------------------------------------------	
	
	private String setValidStringValue(String value)
	{
		// Null becomes the empty string; any other value, including whitespace, is returned
		// unchanged.
		if (value != null)
		{
			return value;
		}
		
		return "";
	}
	//---------------------------------------------------------------------------------------------------	
	
	private void setSelectedValue(SpiritTranslatableListBox combobox, IHEClassificationClientDto classification)
	{
		// Selecting "" stands for no classification, so the box shows no code when the DTO has
		// none.
		if (classification == null)
		{
			combobox.setSelectedValue("");
		}
		else
		{
			combobox.setSelectedValue(classification.getNodeRepresentation());
		}
	}
	//---------------------------------------------------------------------------------------------------	
	
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// Stores the direction for error popups and forwards the change to the author panel before
		// relabelling this section.
		this.direction = direction;
		authorTabPanel.onLanguageChange(selectedLanguageCode, direction, language);
		
		changeLanguage(selectedLanguageCode, language);
	}
	//---------------------------------------------------------------------------------------------------	
	
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language)
	{
		// The initial language delivery is handled exactly like a later language change.
		this.direction = direction;
		authorTabPanel.onLanguageChange(selectedLanguageCode, direction, language);
		
		changeLanguage(selectedLanguageCode, language);
	}
	//---------------------------------------------------------------------------------------------------	
	
	private void changeLanguage(String selectedLanguageCode, LanguageProperties language)
	{
		// Stored for the error popup in getDocumentMetadata.
		this.language = language;
		
		labelDocumentData.setText(language.getString("report.document.header.title"));
		labelLegalAuthenticator.setText(language.getString("report.document.legal.authenticator"));
		// The " *" suffix marks required fields. The legal authenticator label gets none, and
		// isDocumentMetadataComplete does not check it.
		labelTitle.setText(language.getString("report.document.title") + " *");
		labelDescription.setText(language.getString("report.document.description") + " *");
		labelLanguageCode.setText(language.getString("report.document.language") + " *");
		labelClassCode.setText(language.getString("report.document.class.code") + " *");
		labelConfidentialityCode.setText(language.getString("report.document.confidentiality.code") + " *");
		labelHealthcareFacilityTypeCode.setText(language.getString("report.document.healthcare.facility.type.code") + " *");
		labelPracticeSettingCode.setText(language.getString("report.document.practice.setting.code") + " *");
		labelTypeCode.setText(language.getString("report.document.type.code") + " *");
		
		// Each code list re-translates its entries for the newly selected language code.
		comboClassCode.changeLanguage(selectedLanguageCode);
		comboConfidentialityCode.changeLanguage(selectedLanguageCode);
		comboHealthcareFacilityTypeCode.changeLanguage(selectedLanguageCode);
		comboPracticeSettingCode.changeLanguage(selectedLanguageCode);
		comboTypeCode.changeLanguage(selectedLanguageCode);
	}
	//---------------------------------------------------------------------------------------------------	
}
