package com.lanbelor.gwt.ehr.gui.client.report.insert.efa;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.ehr.base.plugin.pap.data.EFAPermission;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-row editor for an EFA consent: header, free-text description and the stakeholder consent
 * grid. Language events are forwarded to that grid.
 */
public class EFAConsentEdit extends Grid implements LanguageChangeListener
{
	/**
	 * the BPPC document
	 */
	private DocumentClientDto bppcDocument = null;
	/**
	 * Header Of the EFAConsent-User-Data
	 */
	private Label labelEFAConsentHeader = null;
	/**
	 * the consent description
	 */
	private TextArea textAreaConsentDescription = null;
	/**
	 * grid to edit the stakeholder consent
	 */
	private EFAConsentGrid consentGrid = null;
	
	
	/**
	 * 
	 * @param portalConfiguration
	 * @param tenHospitalRecipients
	 * @throws Exception
	 */
	public EFAConsentEdit(Configuration portalConfiguration, SpiritOrganisationClientDto[] tenHospitalRecipients) throws Exception
	{
		//has 1 column and 3 rows 
		super(3, 1);
		
		// "Folder" is only shown until a language callback reaches changeLanguage, which
		// overwrites the header with the localised title.
		this.labelEFAConsentHeader = new Label("Folder");
		this.labelEFAConsentHeader.setStyleName("label_title");
		
		//create consent description
		this.textAreaConsentDescription = new TextArea();
		this.textAreaConsentDescription.setSize("900px", "100px");
		//create StakeholderGrid
		this.consentGrid = new EFAConsentGrid(portalConfiguration, tenHospitalRecipients);
		
		//create title grid to handle the header of class
		final Grid gridTitle = EhrConstants.createTitleGrid("200px", "20px");
		gridTitle.setWidget(0, 0, this.labelEFAConsentHeader);
		
		//set widgets in grid
		this.setWidget(0, 0, gridTitle);		//title
		// The rows must stay within the three set by super(3, 1): title in row 0, description in
		// row 1, stakeholder grid in row 2.
		this.setWidget(1, 0, this.textAreaConsentDescription);		//consentDescription
		this.setWidget(2, 0, this.consentGrid);								//stakeholder consent
		
		//adjust cell
		this.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		// Only the title row gets a fixed height and top alignment. The description and
		// stakeholder rows size to their content.
		this.getCellFormatter().setHeight(0, 0, "30px");
	}//end of Constructor

	/**
	 * 
	 * @param textConsentDescription
	 * @param tenStakeholders
	 */
	public void setConsentData(String textConsentDescription, List<EFAPermission> tenStakeholders)
	{
		//set consent description
		this.textAreaConsentDescription.setText(textConsentDescription);
		//set stakeholder grid data
		this.consentGrid.setStakeholder(tenStakeholders);
	}//end of setConsentData

	/**
	 * 
	 * @param tenDocument
	 */
	public void setBppcDocument(DocumentClientDto tenDocument)
	{
		// The document is only kept here for later reads. It is not passed to the stakeholder
		// grid.
		this.bppcDocument = tenDocument;
	}//end of setBppcDocument
	
	/**
	 * 
	 * @return the BPPC document
	 */
	public DocumentClientDto getBPPCDocument()
	{
		return this.bppcDocument;
	}//end of getBPPCDocument

	/**
	 * @return the isMetadataModified() of it's stakeholder-grid
	 */
	public boolean isMetadataModified()
	{
		// Modification, completeness, stakeholders and recipients are all answered by the
		// stakeholder grid. Only the description text is read from this widget.
		return this.consentGrid.isMetadataModified();
	}//end of isMetadataModified
	
	/**
	 * clear all data from widgets
	 */
	public void clearData()
	{
		//clear consent description
		this.textAreaConsentDescription.setText("");
		//clear stakeholder grid data
		this.consentGrid.clearData();
		
		//remove loading image
		this.consentGrid.removeStyleName("progress");
		
	}//end of clearData
	
	/**
	 * GWT calls this each time the grid is attached. setStyleName replaces every style name on the
	 * stakeholder grid with "progress", so the loading image shows until clearData removes that
	 * name again.
	 */
	public void onLoad()
	{
		//show loading image
		this.consentGrid.setStyleName("progress");
	}//end of onLoad
	
	/**
	 * 
	 * @return the text of the handled consent description, which is set by user input
	 */
	public String getConsentDescription()
	{
		return this.textAreaConsentDescription.getText();
	}//end of getConsentDescription
	
	/**
	 * 
	 * @return the stakeholder of the consent grid
	 */
	public List<EFAPermission> getStakeholder()
	{
		return this.consentGrid.getStakeholder();
	}//end of getStakeholder
	
	/**
	 * 
	 * @return a list with the selected recipients
	 */
	public ArrayList<IntendedRecipientClientDto> getRecipients()
	{
		return this.consentGrid.getRecipients();
	}//end of getRecipients
	
	/**
	 * 
	 * @return the isConsentComplete() of it's stakeholder-grid
	 */
	public boolean isConsentComplete()
	{
		return this.consentGrid.isConsentComplete();
	}//end of isConsentComplete
	
	//implementation of LanguageChangeListener
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) 
	{
		//handle the header label
		this.changeLanguage(languageProperties);
		//pass to onLanguageInitialRecieve method of it's stakeholder-grid 
		this.consentGrid.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
	}//onLanguageInitialRecieve

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties languageProperties) 
	{
		//handle the header label
		this.changeLanguage(languageProperties);
		//pass to onLanguageChange method of it's stakeholder-grid 
		this.consentGrid.onLanguageChange(selectedLanguageCode, direction, languageProperties);
	}//onLanguageChange

	/**
	 * 
	 * @param languageProperties
	 */
	private void changeLanguage(LanguageProperties languageProperties)
	{
		// languageProperties must not be null. Both language callbacks reach this line before
		// forwarding to the stakeholder grid.
		this.labelEFAConsentHeader.setText(languageProperties.getString("efa.consent.header.title"));
	}//end of changeLanguage
	
}//end of class EFAConsentEdit
