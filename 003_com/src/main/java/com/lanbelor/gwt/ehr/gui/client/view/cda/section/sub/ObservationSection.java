/*
 * Records observations in a GWT form section. A problem combo, an observation value combo and a
 * start date are built into an Observation. Once it passes validation, it is shown as a row in an
 * entry table and stored in a map keyed by the row id that the table returns. The add button
 * either appends a new row with a fresh random identifier or, while strEditId is non-empty,
 * replaces the edited row and keeps its old identifier. Edit and remove actions come back from the
 * table's push buttons through onClick. getObservationList and hasContent read only the map, so
 * table and map must always be changed together.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section.sub;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritInputPanel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//TODO refactor this class

public class ObservationSection extends SubSectionBase implements SpiritPushListener
{
	// DATA STRUCTURE FOR SAVED OBSERVATIONS
	private HashMap<String, Observation> objObservationMap = new HashMap<String, Observation>();
	
	// COMPONENTS DATA
	private static String strLabelPrefix = "subsection.observation.";
	/**
	 * Appended to the problem and observation labels in changeLanguage; the date label gets no
	 * flag because validateEntry does not check the date.
	 */
	private static String strRequiredFlag = " *";
	
	// STATUS PROPERTIES
	private String strEditId = "";
	
	// COMPONENTS
	private SpiritEntryTable tblOverview;
	private SpiritInputPanel pnlInputPanel;
	private Label lblProblem;
	private SValueSetComboConceptDescriptor cbxProblem;
	private Label lblDateFrom;
	private DateBox datDateFrom;
	private Label lblObservation;
	private SValueSetComboValue cbxObservation;
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;
	
	
	public ObservationSection() throws Exception
	{
		super("subsection.observation");
		init();
	}
	
	
	/**
	 * init must run before setData, because setData writes rows into tblOverview, which init
	 * creates.
	 */
	public ObservationSection(ArrayList<Observation> objObservationList) throws Exception
	{
		super("subsection.observation");
		init();
		setData(objObservationList);	
	}
	

	
	// GENERATE VISUALIZATION COMPONENTS AND FILL IT WITH DATA
	private void init() throws Exception
	{
		// CREATE ENTRY TABLE COMPONENT
		tblOverview = new SpiritEntryTable(this, getTableHeader());
		
		// CREATE INPUT COMPONENTS
		pnlInputPanel = new SpiritInputPanel();
		// The label shows the raw key until changeLanguage replaces it with the translated text.
		lblProblem = new Label(strLabelPrefix+"problem");
		cbxProblem = FormsComboBoxUtilities.createProblemCombobox(false); 
		lblObservation = new Label(strLabelPrefix+"observation");
		cbxObservation = FormsComboBoxUtilities.createObservationCombobox(true);
		lblDateFrom = new Label(strLabelPrefix+"dateFrom");
		datDateFrom = new DateBox();
		// The same date-time mapper later formats the effective time in getTableEntry, so picker
		// and table share one date format.
		this.getDateTimeMapper().setDateTimeFormat(datDateFrom);
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try
				{
					// Both buttons stay disabled while the entry is handled; clearComponents
					// re-enables them on success, and the else branch or the catch block does so
					// on failure.
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);
					
					// check if all input field are ok
					Object objObservation = getEntry();
					if(validateEntry(objObservation))
					{
						boolean bolIsUpdate = false;
						// Update mode comes only from strEditId, which editEntry sets and
						// clearComponents or removeEntry empty again.
						if(strEditId != null && !strEditId.equals(""))
							bolIsUpdate = true;
						
						// add entry
						addEntry(objObservation, bolIsUpdate);
						
						// reset fields
						clearComponents();
					}
					else
					{
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SpiritMessagePopup objMessagePopup =  new SpiritMessagePopup(true);
					// Inside the anonymous handler, this is the ClickHandler instance, so the
					// message names that inner class.
					objMessagePopup.showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}
		});
		
		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try
				{
					clearComponents();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					SpiritMessagePopup objMessagePopup =  new SpiritMessagePopup(true);
					objMessagePopup.showError("Error clearing component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		// ADD INPUT COMPONENTS TO SECTION
		pnlInputPanel.getElement().getStyle().setFloat(Style.Float.LEFT);
		// The 52% input panel floats left and the 48% table floats right, so the two sit side by
		// side.
		pnlInputPanel.setWidth("52%");
		add(pnlInputPanel);
		
		// ADD ENTRY TABLE
		tblOverview.getElement().getStyle().setFloat(Style.Float.RIGHT);	
		tblOverview.setWidth("48%");
		add(tblOverview);
		
		// ADD INPUT COMPONENTS TO INPUT PANEL
		pnlInputPanel.add(lblProblem, cbxProblem);
		pnlInputPanel.add(lblObservation, cbxObservation);
		pnlInputPanel.add(lblDateFrom, datDateFrom);
		// The validation message shares the last input row with the add and clear buttons.
		pnlInputPanel.add(htmlValidation, pnlButtonPanel);
	}
	
	
	/**
	 * Appends rows without clearing existing ones and keeps each observation's own identifier;
	 * each map key is the row id returned by the table.
	 */
	public void setData(ArrayList<Observation> objObservationList) throws Exception
	{
		// FILL TABLE
		for(Observation objObservation : objObservationList)
		{
			String strID = tblOverview.addEntry(getTableEntry(objObservation));
			objObservationMap.put(strID, objObservation);
		}	
	}
	
	/**
	 * Header order must match the value order built in getTableEntry: problem, observation, date.
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String> objHeaderList = new ArrayList<String>();
		objHeaderList.add(strLabelPrefix + "problem");
		objHeaderList.add(strLabelPrefix + "observation");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		
		return objHeaderList;
	}
	
	private List<String> getTableEntry(Observation objObservation) throws Exception
	{
		List<String> objValueList = new ArrayList<String>();
		
		if(objObservation != null)
		{
			// Shows the display text of the type, or an empty cell when no type is set.
			objValueList.add((objObservation.getObservationType() != null ? objObservation.getObservationType().getDisplay() : ""));
			// Only the first value of the list is shown, so a non-null list must hold at least one
			// element here.
			objValueList.add(objObservation.getObservationValueList() != null && ((Value) objObservation.getObservationValueList().get(0)).getValue() != null
							? ((Value) objObservation.getObservationValueList().get(0)).getValue().getDisplay() : "");
			objValueList.add(this.getDateTimeMapper().formatDate(objObservation.getEffectiveTime()));
		}
		
		return objValueList;
	}
	
	public List<Observation> getObservationList() throws Exception
	{
		// Returns a new list whose order follows the HashMap, not the table's row order.
		return new ArrayList<Observation>(objObservationMap.values());
	}
	
	protected Object getEntry() throws Exception
	{
		Observation objObservation = new Observation();
		objObservation.setObservationType((ConceptDescriptor) cbxProblem.selectedCustom());
		// The selection is added even when nothing is chosen, which is why validateEntry checks
		// for a null at index 0.
		objObservation.getObservationValueList().add(cbxObservation.selectedCustom());
		objObservation.setEffectiveTime(datDateFrom.getValue());
		
		return objObservation;
	}
	
	protected boolean validateEntry(Object object) throws Exception
	{
		boolean bolIsValid = true;
		String strValidationResult = "";
		
		Observation objObservation = (object != null && object instanceof Observation) ? (Observation) object : null;
		// One message covers a missing problem and a missing observation alike; a null date is
		// allowed.
		if(objObservation == null || objObservation.getObservationType() == null || objObservation.getObservationValueList() == null || objObservation.getObservationValueList().size() != 1 || objObservation.getObservationValueList().get(0) == null)
		{
			strValidationResult += "&nbsp;&nbsp;&nbsp;* no problem <br/>";
			bolIsValid = false;
		}
		
		// Written on every call, so a valid entry also wipes an earlier error message.
		htmlValidation.setHTML(strValidationResult);
		return bolIsValid;
	}
	
	protected void addEntry(Object object, boolean bolIsUpdate) throws Exception
	{
		if(object != null && object instanceof Observation)
		{
			Observation objObservation = (Observation) object;
			
			if(bolIsUpdate)
			{
				// UPDATE ENTRY
				objObservation.setId(objObservationMap.get(strEditId).getId());
				// An update keeps the row id and the stored identifier, then overwrites the map
				// entry under the same key.
				tblOverview.updateEntry(strEditId, getTableEntry(objObservation));
				objObservationMap.put(strEditId, objObservation);
			}
			else
			{
				// ADD ENTRY 
				objObservation.setId(new Identifier(randomUUID()));
				// The table creates the row id; the same id then keys the map, so later edit and
				// remove actions find the observation.
				String strId = tblOverview.addEntry(getTableEntry(objObservation));
				objObservationMap.put(strId, objObservation);
			}
		}
		else throw new Exception("Error when try to add problem.");
	}
	
	protected boolean editEntry(String strId) throws Exception
	{
		// An unknown id returns false and leaves the form as it is; onClick has already cleared it
		// before this call.
		Observation objObservation = objObservationMap.get(strId);
		if(objObservation != null)
		{
			cbxProblem.setSelectedCustom(objObservation.getObservationType());
			cbxObservation.setSelectedCustom((Value) objObservation.getObservationValueList().get(0));
			datDateFrom.setValue(objObservation.getEffectiveTime());
			// Set after the fields are filled, so the next Add click takes the update path for
			// this row.
			strEditId = strId;
			
			return true;
		}
		
		return false;
	}

	protected boolean removeEntry(String strId) throws Exception
	{
		// The map is changed only if the table removed the row; otherwise an exception is thrown
		// and both stay unchanged.
		boolean bolRemoved = tblOverview.removeEntry(strId);
		
		if(bolRemoved)
		{
			objObservationMap.remove(strId);
			// Leaving the edit id set would make a later Add look up the deleted key and read a
			// null observation.
			if(strEditId.equals(strId))
				strEditId = "";
		}
		else throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		
		return bolRemoved;
	}
	
	public boolean hasContent()
	{
		// True once at least one observation is stored, whether loaded by setData or added through
		// the form.
		if (!objObservationMap.isEmpty())
			return true;
		
		return false;
	}
	
	public void clearComponents() throws Exception
	{
		((ValueSetDataProvider) cbxProblem.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxObservation.getDataProvider()).clearSelection();
		// Clearing the date, the validation text and strEditId together returns the form to add
		// mode with no pending edit.
		datDateFrom.setValue(null);
		htmlValidation.setHTML("");
		strEditId = "";
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
	}
	
	public void reset() throws Exception
	{
		// Table and map are cleared together so they never disagree; clearComponents then also
		// resets edit mode and the buttons.
		tblOverview.clearTable();
		objObservationMap.clear();
		clearComponents();
	}
	
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();
		if(strButtonAction.equals("remove"))
		{
			removeEntry(objPushButton.getId());
		}
		else if(strButtonAction.equals("edit"))
		{
			// The form is cleared first, so values and messages from an earlier edit do not mix
			// with the loaded entry.
			clearComponents();
			editEntry(objPushButton.getId());
		}
		else
		{
			// Any action other than remove or edit is rejected.
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}
	
	
	//---------------- LANGUAGE INTERFACE ---------------------//
	protected void changeLanguage(LanguageProperties objLanguageProperties) 
	{
		// change language of section title label
		super.changeLanguage(objLanguageProperties);
		
		// change language of components
		lblProblem.setText(objLanguageProperties.getString(strLabelPrefix+"problem")+strRequiredFlag);
		lblObservation.setText(objLanguageProperties.getString(strLabelPrefix+"observation")+strRequiredFlag);
		// The date label has no required flag, matching the optional date in validateEntry.
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix+"dateFrom"));
		
		// change language of buttons
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}	
	
	// TODO find a better solution to realize the first language change
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// The first language pass updates the table and the labels but not the combo boxes, unlike
		// onLanguageChange.
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		changeLanguage(objLanguageProperties);
	}
	
	/**
	 * The labels are translated before the combos receive lblProblem and lblObservation text, so
	 * the combos get the new language's text.
	 */
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties)
	{
		// change language of table
		tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		// change language of section title label and components
		changeLanguage(objLanguageProperties);
		
		// change language of problem list box
		cbxProblem.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblProblem.getText());
		
		// change language of observation list box
		cbxObservation.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblObservation.getText());
	}
}
