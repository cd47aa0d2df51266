/*
 * Shows a GWT form for a single payer entry of a document section: a policy id, a coverage type, a
 * health plan id and name, and three person sub-forms for the coverage payer, the policy member
 * and the policy subscriber. Each constructor builds the widgets in init, the second then fills
 * them from an existing data section, and only then sets the section status. When entries are
 * requested, getEntry reads the widgets into a new Payer and runs validateEntry on it, which also
 * marks invalid labels and writes messages into the validation area. Adding, editing and removing
 * separate entries all throw, so the section works with one payer at a time. Language events
 * relabel the fields and are passed on to the person sub-forms.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.HealthPlan;
import com.lanbelor.cda.base.data.entry.Payer;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub.PersonSection;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

public class PayersSection
		extends EntrySection<Payer>
		implements SpiritPushListener
{
	/**
	 * Every label key is built from this prefix; for example "policy.id" becomes the key
	 * "section.payers.policy.id".
	 */
	private static 	String					strLabelPrefix = "section.payers.";
	/**
	 * Appended to the labels of the two fields that validateEntry marks with a style when they are
	 * empty, policy id and coverage type.
	 */
	private static	String					strRequiredFlag = " *";
	
	private Label							lblPolicyId;
	private TextBox							tbxPolicyId;
	private Label							lblCoverageType;
	/**
	 * Its selected value is read back with a cast to ConceptDescriptor in getEntry and in
	 * hasContent.
	 */
	private SValueSetComboConceptDescriptor	cbxCoverageType;
	private PersonSection					objCoveragePayer;			
	private PersonSection					objPolicyMember;		
	private PersonSection					objPolicySubscriber;
	private Label							lblHealthplanId;
	private TextBox							tbxHealthplanId;
	private Label							lblHealthplan;
	private TextArea						txtHealthplan;
	/**
	 * Receives the HTML list of missing persons built by validateEntry, and is emptied by
	 * clearComponents.
	 */
	private HTML							htmlValidation;
	private Button 							btnClear;


	public PayersSection(
			boolean bolRequiredSection)
		throws Exception
	{
		// Starts from a new, empty data section, so the form opens blank.
		super("section.payers", bolRequiredSection, new com.lanbelor.cda.base.data.section.PayersSection());
		init();
		initSectionStatus();
	}
	

	public PayersSection(
			boolean 						bolRequiredSection,
			com.lanbelor.cda.base.data.section.PayersSection	objPayersSection)
		throws Exception
	{
		super("section.payers", bolRequiredSection, objPayersSection);
		init();
		// Must follow init, because setSectionEntries writes into the widgets that init creates.
		setSectionEntries(objPayersSection.getEntryList());
		initSectionStatus();
	}
	
	
	private void init() throws Exception
	{
		// Until a language arrives the label shows the raw key plus the flag,
		// "section.payers.policy.id *"; changeLanguage replaces it with the translated text.
		lblPolicyId = new Label(strLabelPrefix + "policy.id" + strRequiredFlag);
		tbxPolicyId = ComponentUtilities.createTextBox(strLabelPrefix + "policyid");
		lblCoverageType = new Label(strLabelPrefix + "coverageType" + strRequiredFlag );
		cbxCoverageType = FormsComboBoxUtilities.createCoverageTypeCombobox(true);
		
		objCoveragePayer = new PersonSection("coverage.payer");
		objPolicyMember = new PersonSection("policy.member");
		objPolicySubscriber = new PersonSection("policy.subscriber");
		
		lblHealthplanId = new Label(strLabelPrefix + "healthplan.id");
		tbxHealthplanId = ComponentUtilities.createTextBox(strLabelPrefix + "healthplan.id");
		lblHealthplan = new Label(strLabelPrefix + "healthplan");
		txtHealthplan = ComponentUtilities.createTextArea(strLabelPrefix + "healthplan");
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");

		
		/*
		 * Button Bar
		 */
		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event) {
				  try
						{
					  	// Clearing can throw, and the handler cannot pass a checked exception on,
					  	// so any failure is shown in an error popup instead.
					  	PayersSection.this.clearComponents();
						}
					catch (Exception e)
						{
							e.printStackTrace();
							new SpiritMessagePopup(true).showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
						}
			  }
		});
		
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnClear);
		
		// Policy id and health plan id go in the left column, coverage type and health plan name
		// in the right column, the three person sub-forms span the centre, and validation text
		// sits beside the clear button.
		pnlSection.addLeft(lblPolicyId, tbxPolicyId);
		pnlSection.addRight(lblCoverageType, cbxCoverageType);
		pnlSection.addLeft(lblHealthplanId, tbxHealthplanId);
		pnlSection.addRight(lblHealthplan, txtHealthplan);
		pnlSection.addCenter(objCoveragePayer);
		pnlSection.addCenter(objPolicyMember);
		pnlSection.addCenter(objPolicySubscriber);
		pnlSection.addLeft(htmlValidation);
		pnlSection.addRight(pnlButtonPanel);
	}


	@Override
	public void setSectionEntries(
			List<Payer>	objPayerList)
		throws Exception
	{
	      // Only a list with exactly one payer fills the form; a null, empty or longer list leaves
	      // every field as it is.
	      Payer objPayer = objPayerList != null && objPayerList.size() == 1 
	      			       ? objPayerList.get(0)
	      			       : null;

		  if (objPayer != null)
		     {
		    	 tbxPolicyId.setText(objPayer.getPolicyId().getRoot());
		    	 cbxCoverageType.setSelectedCustom(objPayer.getCoverageType());
		    	 if (objPayer.getHealthPlan() != null)
		    	 {
		    		 // A health plan without an id leaves the id box empty, while the health plan
		    		 // name is copied either way.
		    		 tbxHealthplanId.setText(objPayer.getHealthPlan().getId() != null ? objPayer.getHealthPlan().getId().getRoot() : "");
		    		 txtHealthplan.setText(objPayer.getHealthPlan().getName());
		    	 }
		     }
	}

	
	@Override
	protected Payer getEntry()
		throws Exception
	{
        String strPolicyId = tbxPolicyId.getText();
        String strHealthplanId = tbxHealthplanId.getText();
        String strHealthplan = txtHealthplan.getText();
        ConceptDescriptor objCoverageType = (ConceptDescriptor)cbxCoverageType.selectedCustom();
        MedicalPerson objCoveragePayer = this.objCoveragePayer.getPerson();
        MedicalPerson objPolicySubscriber = this.objPolicySubscriber.getPerson();
        MedicalPerson objPolicyMember = this.objPolicyMember.getPerson();
        Payer objPayer;
        
        // Tags the coverage payer person with the concept "PAYOR" before it is stored on the
        // Payer.
        if (objCoveragePayer != null)
        	objCoveragePayer.setCode(new ConceptDescriptor("PAYOR"));
        	
        objPayer = new Payer();
        objPayer.setPolicyId(new Identifier(strPolicyId));
        objPayer.setCoverageType(objCoverageType);
//		 --- HealthPlan ---

        objPayer.setHealthPlan(new HealthPlan(new Identifier(strHealthplanId), strHealthplan));
        objPayer.setCoveragePayer(objCoveragePayer);
        objPayer.setPolicySubscriber(objPolicySubscriber);
        objPayer.setPolicyMember(objPolicyMember);
        
        // Validation has side effects, since it restyles labels and rewrites the validation area,
        // so every call of getEntry refreshes those marks.
        if (validateEntry(objPayer))
        	return objPayer;
        else
        	return null;
	}

	
	/**
	 * Entry check
	 */
	@Override
	public boolean validateEntry(
			Payer objPayer)
		throws Exception
	{
		// Each check runs even after an earlier one fails, so every problem is shown at once
		// rather than only the first.
		boolean				bolIsValid = true;
		String				strValidationResult = "";
		
		/*
		 * Check PolicyId
		 */
		if (objPayer.getPolicyId() != null && objPayer.getPolicyId().hasValue())
			lblPolicyId.removeStyleName("header6_invalid");
		else
		{
			// addStyleName adds the mark next to the label's other style names, and removeStyleName
			// takes the mark away again once the field is valid.
			lblPolicyId.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		
		/*
		 * Check Coverage Type
		 */

		if (objPayer.getCoverageType() != null && objPayer.getCoverageType().hasValue())
			lblCoverageType.removeStyleName("header6_invalid");
		else
		{
			lblCoverageType.addStyleName("header6_invalid");
			bolIsValid = false;
		}
		
		// Missing persons have no label of their own to mark, so they are reported as text lines
		// instead; the subscriber is not checked here.
		if (objPayer.getCoveragePayer() == null || !objPayer.getCoveragePayer().hasValue())
		{
			strValidationResult += "&nbsp;&nbsp;&nbsp;* no coverage payer<br/>";
			bolIsValid = false;
		}
		
		if (objPayer.getPolicyMember() == null || !objPayer.getPolicyMember().hasValue())
		{
			strValidationResult += "&nbsp;&nbsp;&nbsp;* no policy member<br/>";
			bolIsValid = false;
		}
		
		// Always overwrites the area, so an entry that passes clears the messages left by an
		// earlier failed check.
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}
	
	
	private void clearStyles()
		throws Exception
	{
		lblPolicyId.removeStyleName("header6_invalid");
		lblCoverageType.removeStyleName("header6_invalid");
	}

	
	@Override
	protected void addEntry(
			Payer	objPayer,
			boolean bolIsUpdate, 
			boolean bolIsEditable)
		throws Exception
	{
		// The section holds a single payer edited in place, so separate entry operations are
		// rejected.
		throw new Exception("Method not supported.");
	}

		
	@Override
	protected boolean editEntry(
			String strId)
		throws Exception
	{
		throw new Exception("Method not supported.");
	}
	
	
	@Override
	protected boolean removeEntry(
			String strId)
		throws Exception
	{
		throw new Exception("Method not supported.");
	}
	
	
	@Override
	protected List<Entry> getEntryList()
			throws Exception
	{
		// Holds exactly one element, which is null when getEntry rejects the entry.
		ArrayList<Entry>	objList = new ArrayList<Entry>();
		 
		  objList.add(getEntry());
		  return objList;
	}
	
	
	@Override
	public void clearComponents()
		throws Exception
	{
		tbxPolicyId.setText("");
		tbxHealthplanId.setText("");
		txtHealthplan.setText("");
		cbxCoverageType.setSelectedCustom(null);
		objCoveragePayer.reset();
		objPolicyMember.reset();
		objPolicySubscriber.reset();
		htmlValidation.setHTML("");
		
			// Enables the clear button again after every clear.
			btnClear.setEnabled(true);
			
		// Recalculates the status of the now-empty section, after which clearStyles removes any
		// invalid marks left on the labels.
		changeSectionStatus();
		clearStyles();
	}
	
	
	@Override
	public void reset()
		throws Exception
	{
		// Empties the payer list of the underlying data section before the widgets are cleared, so
		// both agree that the section is empty.
		if (objSection.getEntryList() != null)
			objSection.getEntryList().clear();
		
		clearComponents();
	}
	
	
	/**
	 * Click handler for push buttons
	 */	
	public void onClick(
			SpiritTooltipPushButton objPushButton)
		throws Exception
	{
		String		strButtonAction = objPushButton.getAction();
		
		// removeEntry and editEntry throw in this class, so both of these actions also end in an
		// exception; for "edit" the form has already been cleared by then.
		if (strButtonAction.equals("remove"))
		     removeEntry(objPushButton.getId());
		
		else if (strButtonAction.equals("edit"))
		     {
		    	 clearComponents();
		    	 editEntry(objPushButton.getId());
		     }
		 else
		    	 throw new Exception("Button action '" + strButtonAction + "' is not supported.");
	}
	
		
	@Override
	public void onStatusContextSelect(
			String strItem)
	{
		// Do nothing.
	}
	
		
	@Override
	public boolean hasContent()
	{
		// Content means all three are set: a non-blank policy id, a coverage type that has a
		// value, and content in the coverage payer sub-form. The member and subscriber sub-forms
		// are not consulted.
		String				strPolicyId = tbxPolicyId.getText().trim();
		ConceptDescriptor	objCoverageType = null;
		
		try
			{
				// A failure while reading the combo box is swallowed and leaves the coverage type
				// null, so hasContent then returns false instead of throwing.
				objCoverageType = (ConceptDescriptor)cbxCoverageType.selectedCustom();
			}
		catch (Exception e1)
			{
			}
				
		
		if (strPolicyId != null && !strPolicyId.equals(""))
		{
			if (objCoverageType != null && objCoverageType.hasValue())
			{
				if (objCoveragePayer.hasContent() == false)
					return false;
				else
					return true;
			}
			else
				return false;
		}
		else
			return false;
	}


	public void onLanguageInitialRecieve(
			String 						  strLanguageExtension, 
			HasDirection.Direction		  objDirection, 
			LanguageProperties			objLanguageProperties)
	{
		objCoveragePayer.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		objPolicyMember.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		objPolicySubscriber.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}
	
	
	@Override
	public void onLanguageChange(
			String 						  strLanguageExtension, 
			HasDirection.Direction		  objDirection, 
			LanguageProperties			objLanguageProperties)
	{
		// The sub-forms are given the same initial-receive call here as on first load.
		objCoveragePayer.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		objPolicyMember.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		objPolicySubscriber.onLanguageInitialRecieve(strLanguageExtension, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
		
		// Runs after changeLanguage, so the text passed in is the newly translated coverage type
		// label, flag suffix included.
		cbxCoverageType.changeLanguage(strLanguageExtension, objLanguageProperties.getInternalMap(), lblCoverageType.getText());
	}
	
	
	@Override
	protected void changeLanguage(
			LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		// Only the two fields checked by validateEntry get the required flag; the health plan
		// labels stay unflagged.
		lblPolicyId.setText(objLanguageProperties.getString(strLabelPrefix + "policy.id") + strRequiredFlag);
		lblCoverageType.setText(objLanguageProperties.getString(strLabelPrefix + "coverageType") + strRequiredFlag);
		lblHealthplanId.setText(objLanguageProperties.getString(strLabelPrefix + "healthplan.id"));
		lblHealthplan.setText(objLanguageProperties.getString(strLabelPrefix + "healthplan"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
