/*
 * Builds the submission-set part of a report insert as a four-row grid: a title header, an author
 * tab panel, a recipient tab panel and a grid holding title, description and content type code. It
 * works as a SubmissionSetDataProvider in both directions. getSubmissionSetMetadata collects the
 * authors, the recipients and the entered fields into a SubmissionSetClientDto, and
 * setSubmissionSetDataProvider copies another provider's metadata into the widgets.
 * isSubmissionSetMetadataComplete checks the three required fields and styles the empty ones.
 * Language callbacks are passed on to both tab panels and also kept for the error popup.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.ehr.gui.client.utilities.SpiritValueSetListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;

public class  SubmissionData extends Grid implements SubmissionSetDataProvider, LanguageChangeListener {

	
	//Reference: SubmissionSetDataProvider
	private SubmissionSetDataProvider submissionSetDataProvider = null;
	
	//Reference: Layout
	private Label labelSubmissionData = null;
	private Label labelTitle = null;
	private Label labelDescription = null;
	private Label labelContentTypeCode = null;
	
	//Reference: Tab-Panels, sub-components
	private AuthorMetadataTabPanel authorTabPanel = null;
	private IntendedRecipientTabPanel recipientTabPanel = null;
	
	//Reference: Textboxes
	private TextBox textTitle = null;
	private TextBox textDescription = null;
	
	//Reference: Comboboxes
	private String defaultContentTypeCode = null;
	private SpiritValueSetListBox comboContentTypeCode = null;
	
	//Reference: Language-Listener
	private HasDirection.Direction direction =  null;
	private LanguageProperties language = null;
	
	public SubmissionData(Configuration portalConfiguration, SpiritOrganisationClientDto[] organisations, SpiritUserClientDto[] users) throws Exception {
		super(4, 1);
        
        //Reference: Configuration Data
        try {
    		// A failing configuration lookup must not stop the widget from being built, so its
    		// error is only printed.
    		this.defaultContentTypeCode = portalConfiguration.getStringValue(new String[] {"Document Insert",
    																					   "Standard Report Insert"}, 
    																		 "Content Type Code");
        } catch(Exception e) {
        	e.printStackTrace();
        }
        
		//Create Header-Layout
        labelSubmissionData = new Label("Submission");
        labelSubmissionData.setStyleName("label_title");
        
        //Create Data-Layout
        labelTitle = createLabel("Title: *");
        labelDescription = createLabel("Description: *");
        labelContentTypeCode = createLabel("TypeCode: *");
        
		//Create Author Tab-Panel
        authorTabPanel = new AuthorMetadataTabPanel(organisations, users);
        // Each panel starts with one tab, giving an author and a recipient to fill in at once.
        authorTabPanel.addTab();
        
        //Create Recipient Tab-Panel
        recipientTabPanel = new IntendedRecipientTabPanel(organisations, users);
        recipientTabPanel.addTab();

        //Create Data-Edit-Components
        textTitle = createTextBox();
        textDescription = createTextBox();
        // defaultContentTypeCode is passed to the list box here and reselected later by clearData.
        comboContentTypeCode = new SpiritValueSetListBox(CSDefinition.XdsCodes, SchemeSetDefinition.ContentTypeCodes, null, defaultContentTypeCode);
        comboContentTypeCode.setWidth("300px");
        
        //Header
        Grid titleGrid = EhrConstants.createTitleGrid("200px", "20px");
        titleGrid.setWidget(0, 0, labelSubmissionData);
        
        //Data
        Grid dataGrid = new Grid(3, 2);
        dataGrid.getCellFormatter().setWidth(0, 0, "200px");
        dataGrid.getCellFormatter().setWidth(0, 1, "300px");
        dataGrid.setWidget(0, 0, labelTitle);
        dataGrid.setWidget(0, 1, textTitle);
        dataGrid.setWidget(1, 0, labelDescription);
        dataGrid.setWidget(1, 1, textDescription);
        dataGrid.setWidget(2, 0, labelContentTypeCode);
        dataGrid.setWidget(2, 1, comboContentTypeCode);
        //Attach
        this.setWidget(0, 0, titleGrid);
		this.setWidget(1, 0, authorTabPanel);
		this.setWidget(2, 0, recipientTabPanel);
		this.setWidget(3, 0, dataGrid);
		
		// Row 0 holds only the header, with a fixed height and top alignment.
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		this.getCellFormatter().setHeight(0, 0, "30px");
	}

	private Label createLabel(String text) {
		Label label = new Label(text);
		label.setStyleName("label_normal_bold");
		return label;
	}
	
	private TextBox createTextBox() {
        TextBox textBox = new TextBox();
        textBox.setMaxLength(128);
        textBox.setWidth("300px");
        return textBox;
    }
	
	public void setUser(SpiritUserClientDto user) {
		// Only the author panel is prefilled with the user; the recipient panel is left as it is.
		authorTabPanel.setUser(user);
	}

	@Override
	public SubmissionSetClientDto getSubmissionSetMetadata() {
		SubmissionSetClientDto submissionDto = new SubmissionSetClientDto();
		
		//Authors
		@SuppressWarnings("unchecked")
		ArrayList<AuthorMetadataClientDto> authors = (ArrayList<AuthorMetadataClientDto>) authorTabPanel.getDataObjectList();
		submissionDto.setAuthor(authors);
		
		//Recipients
		@SuppressWarnings("unchecked")
		ArrayList<IntendedRecipientClientDto> recipients = (ArrayList<IntendedRecipientClientDto>) recipientTabPanel.getDataObjectList();
		submissionDto.setIntendedRecipient(recipients);

		//Title
		submissionDto.setName(getValidStringValue(textTitle.getText()));
		
		//Description
		submissionDto.setDescription(getValidStringValue(textDescription.getText()));
		
		//ContentTypeCode
		try {
			// If reading the selection fails, a popup shows the stack trace using the stored
			// language and direction, and the DTO is still returned without a content type code.
			submissionDto.setContentTypeCode((IHEClassificationClientDto) comboContentTypeCode.getSelectedObject());
		} catch (Exception e) {
			e.printStackTrace();
			new SpiritMessagePopup(true).showError("report.submission.metadata.exception", SpiritMessagePopup.convertStackTraceToString(e), language, direction);
		}
		
		return submissionDto;
	}
	
    public void clearData() {
    	// Rebuilds both tab panels with one fresh tab each rather than emptying the existing tabs,
    	// and restores the configured default content type.
    	clearValidationBorder();
    	authorTabPanel.removeTabs();
    	authorTabPanel.addTab();
    	recipientTabPanel.removeTabs();
    	recipientTabPanel.addTab();
    	textTitle.setText("");
    	textDescription.setText("");
    	comboContentTypeCode.setSelectedValue(defaultContentTypeCode);
    }
	
	/**
	 * Returns the trimmed string if it's not null and not empty. 
	 * Otherwise it returns null.
	 */
	private String getValidStringValue(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		
		return text.trim();
	}

	@Override
	public boolean isSubmissionSetMetadataComplete() {
		// Every check runs even after one fails, so all empty fields are marked at once instead of
		// only the first.
		boolean isComplete = true;
		
		// Old marks are removed first, so a field that has been filled since the last check loses
		// its border.
		clearValidationBorder();
		if (textTitle.getText().trim().length() == 0) {
			textTitle.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		if (textDescription.getText().trim().length() == 0) {
			textDescription.addStyleName("validationFailedBorder");
			isComplete = false;
		}
		// A null value means nothing is selected.
		if (comboContentTypeCode.getSelectedValue() == null) {
			comboContentTypeCode.addStyleName("validationFailedBorder");
			isComplete = false;
		}

		return isComplete;
	}
	
	private void clearValidationBorder() {
		textTitle.removeStyleName("validationFailedBorder");
		textDescription.removeStyleName("validationFailedBorder");
		comboContentTypeCode.removeStyleName("validationFailedBorder");
	}

	@Override
	public void setSubmissionSetDataProvider(SubmissionSetDataProvider provider) {
		// With a null provider, or one that returns null metadata, only the reference is stored
		// and the widgets stay untouched.
		submissionSetDataProvider = provider;
		if (provider == null) {
			return;
		}
		
		SubmissionSetClientDto submissionDto = provider.getSubmissionSetMetadata();
		if (submissionDto == null) {
			return;
		}
		
		//Authors
		if (submissionDto.getAuthor() != null && submissionDto.getAuthor().size() != 0) {
			authorTabPanel.setAuthors(submissionDto.getAuthor());
		}
		
		//Recipients
		if (submissionDto.getIntendedRecipient() != null && submissionDto.getIntendedRecipient().size() != 0) {
			recipientTabPanel.setRecipients(submissionDto.getIntendedRecipient());
		}
		
		//Title
		textTitle.setText(setValidStringValue(submissionDto.getName()));
		
		//Description
		textDescription.setText(setValidStringValue(submissionDto.getDescription()));

		//ContentTypeCode
		setSelectedValue(comboContentTypeCode, submissionDto.getContentTypeCode());
	}
	
	@Override
	public void setDocumentMetadataTitle(String title) {
		textTitle.setText(setValidStringValue(title));
	}
	
	@Override
	public void setDocumentMetadataDescription(String description) {
		textDescription.setText(setValidStringValue(description));
	}
	
	/**
	 * Maps null to an empty string for setText; unlike getValidStringValue, it does not trim.
	 */
	private String setValidStringValue(String value) {
		if (value != null) {
			return value;
		}
		return "";
	}
	
	private void setSelectedValue(SpiritTranslatableListBox combobox, IHEClassificationClientDto classification) {
		if (classification == null) {
			// Without a classification an empty value is selected; otherwise the classification's
			// node representation is used as the item value.
			combobox.setSelectedValue("");
		} else {
			combobox.setSelectedValue(classification.getNodeRepresentation());
		}
	}
	
	/*----------------------------------------------------------------------------------------------------------*/

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		// The direction is stored here and the language in changeLanguage; both are needed for the
		// error popup.
		this.direction = direction;
		authorTabPanel.onLanguageChange(selectedLanguageCode, direction, language);
		recipientTabPanel.onLanguageChange(selectedLanguageCode, direction, language);
		changeLanguage(selectedLanguageCode, language);
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		this.direction = direction;
		authorTabPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		recipientTabPanel.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
		changeLanguage(selectedLanguageCode, language);
	}

	private void changeLanguage(String selectedLanguageCode, LanguageProperties language) {
		this.language = language;
		labelSubmissionData.setText(language.getString("report.submission.header.title"));
		// The " *" suffix keeps the required-field marker that the default texts carry.
		labelTitle.setText(language.getString("report.submission.title") + " *");
		labelDescription.setText(language.getString("report.submission.description") + " *");
		labelContentTypeCode.setText(language.getString("report.submission.content.type.code") + " *");
		
		if (comboContentTypeCode != null) {
			// The list box is given only the language code to translate its own entries.
			comboContentTypeCode.changeLanguage(selectedLanguageCode);
		}
	}
	
	/*----------------------------------------------------------------------------------------------------------*/
}
