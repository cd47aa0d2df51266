/*
 * Provides a form section for recording pregnancy-history entries: the user picks an event from a
 * value-set combo, fills a detail input whose kind depends on the event's "type" attribute, adds a
 * description and a start date, and sees the entries listed in an overview table. Entries live in
 * objPregnancyMap under the row ids that tblOverview hands back, and that map feeds getEntryList
 * and hasContent. The Add button runs getEntry, then validateEntry, then addEntry and
 * clearComponents. The table's edit and remove buttons call back into onClick, which either loads
 * an entry into the form through editEntry or removes it. After editEntry sets strEditId, the next
 * Add updates that row instead of creating a new one.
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
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Pregnancy;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboValue;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritNumericItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.SComboCfg;
import com.lanbelor.gwt.valueset.client.dataprov.ClientValueSetDataProviderCustom;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PregnancyHistorySection extends EntrySection<Pregnancy> implements SpiritPushListener 
{
	/**
	 * Prefix of language-property keys; labels first show the raw key and get translated text in
	 * changeLanguage.
	 */
	private static String strLabelPrefix = "section.pregnancy.history."; 
	/**
	 * Appended to the labels of the mandatory inputs (event and detail), both at construction and
	 * after every translation.
	 */
	private static String strRequiredFlag = " *"; 
	
	/**
	 * Table row id of the entry loaded for editing; empty means the next Add creates a new entry.
	 * Set only by a successful editEntry, reset by clearComponents and by removeEntry when that
	 * row is removed.
	 */
	private String strEditId = ""; 
	/**
	 * Row id to entry; kept in step with tblOverview rows by setSectionEntries, addEntry and
	 * removeEntry, and cleared together with the table in reset.
	 */
	private HashMap<String, Pregnancy> objPregnancyMap = new HashMap<String, Pregnancy>(); 
	private SpiritEntryTable tblOverview; 
	private Label lblPregnancyEvent; 
	private SValueSetComboConceptDescriptor cbxPregnancyEvent; 
	private Label lblDetail; 
	private VerticalPanel pnlDetail; 
	private Label lblDateFrom; 
	private DateBox datDateFrom; 
	private Label lblDescription; 
	private TextArea txtDescription; 
	/**
	 * Detail inputs cbxPregnancyValue, datDate, tbxNumber and itmNumeration: onChange and
	 * editEntry create exactly one of them and null the rest, and getEntry reads the first
	 * non-null in the order tbxNumber, datDate, cbxPregnancyValue, itmNumeration.
	 */
	private SValueSetComboValue cbxPregnancyValue; 
	private DateBox datDate; 
	private TextBox tbxNumber; 
	private SpiritNumericItem itmNumeration; 
	private HTML htmlValidation; 
	private Button btnAdd; 
	private Button btnClear;  
	
	/**
	 * init must run before setSectionEntries, because loading entries writes rows into
	 * tblOverview, which init creates; initSectionStatus then sees the loaded entries.
	 */
	public PregnancyHistorySection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.PregnancyHistorySection objPregnancyHistorySection) throws Exception 
	{
		super("section.pregnancy.history", bolRequiredSection, objPregnancyHistorySection);
		this.init(); 
		
		this.setSectionEntries(objPregnancyHistorySection.getEntryList()); 
		this.initSectionStatus(); 
	}

	/**
	 * Builds the widgets, wires the handlers and lays them out in the inherited pnlSection; labels
	 * hold untranslated keys until a language callback arrives.
	 */
	private void init() throws Exception  
	{
		this.tblOverview = new SpiritEntryTable(this, this.getTableHeader()); 
		
		this.lblPregnancyEvent = new Label(strLabelPrefix + "event" + strRequiredFlag); 
		this.cbxPregnancyEvent = FormsComboBoxUtilities.createPregnancyObservationCombobox(true); 
		// Choosing an event swaps the detail input through onChange; the listener method declares
		// no exceptions, so failures are caught here and shown in an error popup.
		this.cbxPregnancyEvent.getDataProvider().addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) 
			{
				try 
				{
					PregnancyHistorySection.this.onChange(newSelected); 
				}
				catch(Exception e) 
				{
					e.printStackTrace(); 
					new SpiritMessagePopup(true).showError("Error in component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e)); 
				}
			}
		}); 
		this.lblDetail = new Label(strLabelPrefix + "detail" + strRequiredFlag); 
		// Detail label and panel stay hidden until an event is selected.
		this.lblDetail.setVisible(false); 
		this.pnlDetail = new VerticalPanel(); 
		this.pnlDetail.setVisible(false); 
		// No detail input exists until onChange builds one for the selected event's type.
		this.cbxPregnancyValue = null; 
		this.datDate = null; 
		this.tbxNumber = null; 
		this.itmNumeration = null; 
		this.lblDateFrom = new Label(strLabelPrefix + "dateFrom"); 
		this.datDateFrom = new DateBox(); 
		// Formats the start-date box through the same date-time mapper whose validateDate checks
		// its text in validateEntry.
		this.getDateTimeMapper().setDateTimeFormat(this.datDateFrom); 
		this.lblDescription = new Label(strLabelPrefix + "description"); 
		this.txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description"); 
		this.htmlValidation = new HTML(); 
		this.htmlValidation.setStyleName("section-Validation"); 
		
		this.btnAdd = ComponentUtilities.createButton("button.add"); 
		this.btnAdd.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try 
				{
					// Both buttons are disabled while the entry is processed, so a second click
					// cannot add it twice; they are re-enabled on invalid input or an exception,
					// and by clearComponents after a successful add.
					PregnancyHistorySection.this.btnClear.setEnabled(false); 
					PregnancyHistorySection.this.btnAdd.setEnabled(false); 
					Pregnancy objPregnancy = PregnancyHistorySection.this.getEntry(); 
					if (PregnancyHistorySection.this.validateEntry(objPregnancy))
					{
						// An add counts as an update only when editEntry has loaded a row and
						// strEditId holds its id.
						boolean bolIsUpdate = false; 
						if (PregnancyHistorySection.this.strEditId != null && !PregnancyHistorySection.this.strEditId.equals(""))
						{
							bolIsUpdate = true; 
						}
						PregnancyHistorySection.this.addEntry(objPregnancy, bolIsUpdate, true); 
						// Also clears strEditId, re-enables the buttons and refreshes the section
						// status.
						PregnancyHistorySection.this.clearComponents(); 
					}
					else 
					{
						PregnancyHistorySection.this.btnClear.setEnabled(true); 
						PregnancyHistorySection.this.btnAdd.setEnabled(true); 
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace(); 
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e)); 
					PregnancyHistorySection.this.btnClear.setEnabled(true); 
					PregnancyHistorySection.this.btnAdd.setEnabled(true); 
				}
			}
		}); 
		this.btnClear = ComponentUtilities.createButton("button.clear"); 
		this.btnClear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				try 
				{
					PregnancyHistorySection.this.clearComponents(); 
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
		pnlButtonPanel.add(btnAdd); 
		pnlButtonPanel.add(btnClear); 
		
		// Table across the centre, then event/detail, description/start date and validation
		// text/buttons as left/right pairs.
		this.pnlSection.addCenter(this.tblOverview); 
		this.pnlSection.addLeft(this.lblPregnancyEvent, this.cbxPregnancyEvent); 
		this.pnlSection.addRight(this.lblDetail, this.pnlDetail); 
		this.pnlDetail.setSize("100%", "100%"); 
		this.pnlSection.addLeft(this.lblDescription, this.txtDescription, 2); 
		this.pnlSection.addRight(this.lblDateFrom, this.datDateFrom); 
		this.pnlSection.addLeft(this.htmlValidation); 
		this.pnlSection.addRight(pnlButtonPanel); 
	}
	
	// Rebuilds the detail input according to the "type" attribute of the selected event
	public void onChange(Code objNewSelected) throws Exception 
	{
		// A null selection, as after a cleared combo, hides the detail; a selected code without a
		// "type" attribute leaves the current detail input in place but still shows it.
		if (objNewSelected != null)
		{
			String strType = objNewSelected.getAttrVal("type"); 
			if (strType != null) 
			{
				if (strType.equals("TS"))
				{
					this.pnlDetail.clear(); 
					this.datDate = new DateBox();
					this.getDateTimeMapper().setDateTimeFormat(this.datDate); 
					this.tbxNumber = null; 
					this.cbxPregnancyValue = null; 
					this.itmNumeration = null; 
					this.pnlDetail.add(this.datDate); 
				}
				else if (strType.equals("INT"))
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = ComponentUtilities.createTextBox(strLabelPrefix + "detail"); 
					this.cbxPregnancyValue = null; 
					this.itmNumeration = null; 
					this.pnlDetail.add(this.tbxNumber); 
				}
				else if (strType.equals("PQ"))
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = null; 
					this.cbxPregnancyValue = null;
					this.itmNumeration = new SpiritNumericItem("numeration", true, SchemeSetDefinition.TimeUnits); 
					this.pnlDetail.add(this.itmNumeration); 
				}
				else 
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = null; 
					this.itmNumeration = null; 
					// Any other type string is passed to SchemeSetDefinition.valueOf to choose the
					// value set that fills the detail combo; an exception here reaches the popup
					// in the selection listener.
					ClientValueSetDataProviderCustom<Value> valProv = new ClientValueSetDataProviderCustom<Value>(CSDefinition.CDA, SchemeSetDefinition.valueOf(strType)); 
					this.cbxPregnancyValue = new SValueSetComboValue(new SComboCfg(true, false), valProv); 
					this.pnlDetail.add(this.cbxPregnancyValue); 
				}
			}
			this.lblDetail.setVisible(true); 
			this.pnlDetail.setVisible(true); 
		}
		else 
		{
			this.lblDetail.setVisible(false); 
			this.pnlDetail.setVisible(false); 
		}
	}
	
	/**
	 * Four column keys; their order must match the value order produced by getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception  
	{
		List<String> objHeaderList = new ArrayList<String>(); 
		objHeaderList.add(strLabelPrefix + "event"); 
		objHeaderList.add(strLabelPrefix + "detail"); 
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "dateFrom"); 
		return objHeaderList; 
	}
	
	/**
	 * Turns an entry into display strings in header order; a null entry yields an empty list. For
	 * a "TS" detail the stored code is a CDA date string, parsed into a Date and shown in the
	 * display format.
	 */
	private List<String> getTableEntry(Pregnancy objPregnancy) throws Exception 
	{
		List<String> objValueList = new ArrayList<String>(); 
		if (objPregnancy != null) 
		{
			objValueList.add(objPregnancy.getEvent() != null ? objPregnancy.getEvent().getDisplay() : ""); 
			String strType = objPregnancy.getDetail() != null ? objPregnancy.getDetail().getDataType() : null; 
			if (strType != null && strType.equals("TS"))
			{
				String strValue = objPregnancy.getDetail().getValue() != null ? objPregnancy.getDetail().getValue().getCode() : null; 
				objValueList.add(this.getDateTimeMapper().formatDate(this.getDateTimeMapper().formatCdaDate(strValue)));
			}
			else 
			{
				// Non-date detail shows the value display plus the unit display after a space,
				// e.g. value "3" with unit "d" gives "3 d"; a missing value or unit contributes an
				// empty string.
				objValueList.add((objPregnancy.getDetail() != null && objPregnancy.getDetail().getValue() != null ? objPregnancy.getDetail().getValue().getDisplay() : "") + (objPregnancy.getDetail() != null && objPregnancy.getDetail().getUnit() != null ? " " + objPregnancy.getDetail().getUnit().getDisplay() : ""));  
			}
			objValueList.add(objPregnancy.getDescription() != null ? objPregnancy.getDescription() : ""); 
			objValueList.add(getDateTimeMapper().formatDate(objPregnancy.getEffectiveTime())); 
		}
		return objValueList; 
	}

	/**
	 * Loads existing entries into table and map without assigning new identifiers, unlike
	 * addEntry; the section status changes only when at least one entry was loaded.
	 */
	public void setSectionEntries(List<Pregnancy> objPregnancyList) throws Exception 
	{
		if (objPregnancyList != null && !objPregnancyList.isEmpty())
		{
			for (Pregnancy objPregnancy:objPregnancyList)
			{
				String strId = this.tblOverview.addEntry(this.getTableEntry(objPregnancy)); 
				this.objPregnancyMap.put(strId, objPregnancy); 
			}
			this.changeSectionStatus(); 
		}
	}
	
	/**
	 * Builds a new entry from the current form; the event is null when nothing is selected, and
	 * the detail is null when no input exists or the active one is empty.
	 */
	@SuppressWarnings("unchecked")
	protected Pregnancy getEntry() throws Exception 
	{
		Pregnancy objPregnancy = new Pregnancy(); 
		
		ConceptDescriptor objPregnancyObservation = this.cbxPregnancyEvent.selectedCustom(); 
		String strDescription = this.txtDescription.getText(); 
		Date objDateFrom = this.datDateFrom.getValue(); 
		objPregnancy.setEvent(objPregnancyObservation); 
		objPregnancy.setDescription(strDescription); 
		objPregnancy.setEffectiveTime(objDateFrom); 
		
		Value objPregnancyValue = null; 
		if (this.tbxNumber != null)
		{
			String strNumber = this.tbxNumber.getText(); 
			// Surrounding blanks are dropped, so input of only spaces gives no detail and fails
			// the required check.
			strNumber = strNumber.trim(); 
			if (strNumber != null && !strNumber.equals(""))
			{
				objPregnancyValue = new Value("INT", strNumber); 
			}
		}
		else if (this.datDate != null)
		{
			// The chosen date is stored as a CDA date string; an empty result leaves the detail
			// null.
			String strDate = this.getDateTimeMapper().formatCdaDate(this.datDate.getValue()); 
			if (strDate != null && !strDate.equals(""))
			{
				objPregnancyValue = new Value("TS", strDate); 
			}
		}
		else if (this.cbxPregnancyValue != null)
		{
			Code objCode = this.cbxPregnancyValue.getDataProvider().selected(); 
			// The selected code of the value combo is converted into a Value by FormsMapper.
			objPregnancyValue = FormsMapper.mapCode(objCode); 
		}
		else if (this.itmNumeration != null)
		{
			objPregnancyValue = this.itmNumeration.getValue(); 
		}
		objPregnancy.setDetail(objPregnancyValue); 
		
		return objPregnancy; 
	}

	/**
	 * Marks each invalid input's label with header6_invalid and collects messages as HTML lines; a
	 * missing event or detail is marked but adds no message text.
	 */
	public boolean validateEntry(Pregnancy objPregnancy) throws Exception 
	{
		boolean bolIsValid = true; 
		String strValidationResult = ""; 

		if (objPregnancy.getEvent() == null)
		{
			this.lblPregnancyEvent.addStyleName("header6_invalid");
			bolIsValid = false; 
		}
		else 
		{
			this.lblPregnancyEvent.removeStyleName("header6_invalid");
		}

		if (objPregnancy.getDetail() == null)
		{
			this.lblDetail.addStyleName("header6_invalid");
			bolIsValid = false; 
		}
		else if (objPregnancy.getDetail() != null)
		{
			this.lblDetail.removeStyleName("header6_invalid");
			// Only "INT" details are parsed further; e.g. "12a", or "2147483648" which overflows
			// int, throws NumberFormatException.
			if (objPregnancy.getDetail().getDataType() != null && objPregnancy.getDetail().getDataType().equals("INT"))
			{
				String strNumber = objPregnancy.getDetail().getValue() != null ? objPregnancy.getDetail().getValue().getCode() : null; 
				if (strNumber != null && !strNumber.equals(""))
				{
					try 
					{
						Integer.parseInt(strNumber); 
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace(); 
						// On a bad number the text box is emptied and the entry's detail dropped,
						// so the user must type it again.
						this.tbxNumber.setText(""); 
						objPregnancy.setDetail(null); 
						strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.number") + "<br/>"; 
						this.lblDetail.addStyleName("header6_invalid");
						bolIsValid = false; 
					}
				}
			}
		}
		else 
		{
			this.lblDetail.removeStyleName("header6_invalid");
		}

		// Checks the typed text of the start-date box through the mapper.
		if (!this.getDateTimeMapper().validateDate(this.datDateFrom.getTextBox().getText(), false))
		{
			this.lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>"; 
			bolIsValid = false; 
		}
		else 
		{
			this.lblDateFrom.removeStyleName("header6_invalid");
		}
		// Replaces earlier messages; an empty result clears the display.
		this.htmlValidation.setHTML(strValidationResult); 
		return bolIsValid; 
	}
	
	private void clearStyles() throws Exception 
	{
		this.lblPregnancyEvent.removeStyleName("header6_invalid");
		this.lblDetail.removeStyleName("header6_invalid");
		this.lblDateFrom.removeStyleName("header6_invalid");
	}

	/**
	 * Stores a validated entry. An update keeps the old entry's identifier and replaces both table
	 * row and map value under the same row id; a new entry gets a fresh random identifier and a
	 * new row. The section status is refreshed afterwards by clearComponents in the Add handler,
	 * not here.
	 */
	protected void addEntry(Pregnancy objPregnancy, boolean bolIsUpdate, boolean bolIsEditable) throws Exception 
	{
		if (bolIsUpdate)
		{
			Pregnancy objOldPregnancy = this.objPregnancyMap.get(this.strEditId); 
			if (objOldPregnancy != null)
			{
				objPregnancy.setId(objOldPregnancy.getId()); 
			}
			this.tblOverview.updateEntry(this.strEditId, this.getTableEntry(objPregnancy)); 
			this.objPregnancyMap.put(this.strEditId, objPregnancy);  
		}
		else 
		{
			objPregnancy.setId(new Identifier(this.randomUUID())); 
			String strId = this.tblOverview.addEntry(this.getTableEntry(objPregnancy), bolIsEditable); 
			this.objPregnancyMap.put(strId, objPregnancy); 
		}
	}

	/**
	 * Fills the form from the stored entry and rebuilds the detail input as onChange does, but
	 * with the stored value preset. Returns false for an unknown id, leaving the form and
	 * strEditId unchanged.
	 */
	protected boolean editEntry(String strId) throws Exception 
	{
		Pregnancy objPregnancy = this.objPregnancyMap.get(strId); 
		if (objPregnancy != null)
		{
			this.cbxPregnancyEvent.setSelectedCustom(objPregnancy.getEvent()); 
			this.txtDescription.setText(objPregnancy.getDescription()); 
			this.datDateFrom.setValue(objPregnancy.getEffectiveTime()); 
			String strType = objPregnancy.getDetail() != null ? objPregnancy.getDetail().getDataType() : null; 
			if (strType != null) 
			{
				String strValue = objPregnancy.getDetail().getValue() != null ? objPregnancy.getDetail().getValue().getCode() : null; 
				if (strType.equals("TS"))
				{
					this.pnlDetail.clear(); 
					this.datDate = new DateBox();
					this.getDateTimeMapper().setDateTimeFormat(this.datDate); 
					// The stored CDA date string is parsed back into a Date for the box.
					Date objDate = this.getDateTimeMapper().formatCdaDate(strValue);
					this.datDate.setValue(objDate);
					this.tbxNumber = null; 
					this.cbxPregnancyValue = null; 
					this.itmNumeration = null; 
					this.pnlDetail.add(this.datDate);
				}
				else if (strType.equals("INT"))
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = ComponentUtilities.createTextBox(strLabelPrefix + "detail"); 
					this.tbxNumber.setText(strValue); 
					this.cbxPregnancyValue = null; 
					this.itmNumeration = null; 
					this.pnlDetail.add(this.tbxNumber); 
				}
				else if (strType.equals("PQ"))
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = null; 
					this.cbxPregnancyValue = null;
					this.itmNumeration = new SpiritNumericItem("numeration", true, SchemeSetDefinition.TimeUnits); 
					this.itmNumeration.setValue(objPregnancy.getDetail()); 
					this.pnlDetail.add(this.itmNumeration); 
				}
				else 
				{
					this.pnlDetail.clear(); 
					this.datDate = null; 
					this.tbxNumber = null; 
					this.itmNumeration = null; 
					// The value set is taken from the event code's "type" attribute, looked up in
					// the event combo's provider, rather than from the stored detail's data type.
					Code objCode = this.cbxPregnancyEvent.getDataProvider().objForKey(objPregnancy.getEvent().getCode()); 
					String strReferencedValueSet = objCode.getAttrVal("type"); 
					ClientValueSetDataProviderCustom<Value> valProv = new ClientValueSetDataProviderCustom<Value>(CSDefinition.CDA, SchemeSetDefinition.valueOf(strReferencedValueSet)); 
					this.cbxPregnancyValue = new SValueSetComboValue(new SComboCfg(true, false), valProv); 
					this.cbxPregnancyValue.getDataProvider().setSelected(strValue); 
					this.pnlDetail.add(this.cbxPregnancyValue); 
				}
				this.lblDetail.setVisible(true); 
				this.pnlDetail.setVisible(true); 
			}
			else 
			{
				this.lblDetail.setVisible(false); 
				this.pnlDetail.setVisible(false); 
			}
			// Marks the row as being edited, so the next Add updates it.
			this.strEditId = strId; 
			return true; 
		}
		else 
		{
			return false; 
		}
	}

	/**
	 * The map entry goes only after the table row was removed; if the removed row was being
	 * edited, strEditId is reset so a later Add creates a new entry instead of updating a missing
	 * row. A failed removal throws.
	 */
	protected boolean removeEntry(String strId) throws Exception 
	{
		boolean bolRemoved = this.tblOverview.removeEntry(strId); 
		if (bolRemoved)
		{
			this.objPregnancyMap.remove(strId); 
			if (strId.equals(this.strEditId)) this.strEditId = ""; 
			this.changeSectionStatus(); 
			return bolRemoved; 
		}
		else 
		{
			throw new Exception("Couldn't delete entry with ID '" + strId + "'."); 
		}
	}
	
	/**
	 * Copies the map values into a new list; the order follows the HashMap, not the table rows.
	 */
	protected List<Entry> getEntryList() throws Exception 
	{
		return new ArrayList<Entry>(this.objPregnancyMap.values()); 
	}

	/**
	 * Resets the form inputs, validation text, edit state and buttons; table rows and the map are
	 * untouched.
	 */
	public void clearComponents() throws Exception 
	{
		this.cbxPregnancyEvent.getDataProvider().clearSelection(); 
		this.txtDescription.setText(""); 
		this.datDateFrom.setValue(null); 
		this.lblDetail.setVisible(false); 
		this.pnlDetail.clear(); 
		this.pnlDetail.setVisible(false); 
		this.htmlValidation.setHTML(""); 
		this.strEditId = ""; 
		this.btnClear.setEnabled(true); 
		this.btnAdd.setEnabled(true); 
		this.changeSectionStatus(); 
		this.clearStyles(); 
	}

	/**
	 * Empties the section model's own entry list in place, then the table and map, then the form.
	 */
	public void reset() throws Exception 
	{
		if (this.objSection.getEntryList() != null) 
		{
		  this.objSection.getEntryList().clear(); 
		}
		this.tblOverview.clearTable(); 
		this.objPregnancyMap.clear(); 
		this.clearComponents(); 
	}

	/**
	 * Callback from the table's push buttons: "remove" deletes that row, "edit" first clears the
	 * form so nothing remains from an earlier edit, any other action throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception 
	{
		String strButtonAction = objPushButton.getAction(); 
		if (strButtonAction.equals("remove"))
		{
			this.removeEntry(objPushButton.getId()); 
		}
		else if (strButtonAction.equals("edit"))
		{
			this.clearComponents(); 
			this.editEntry(objPushButton.getId()); 
		}
		else 
		{
			throw new Exception("Button action '" + strButtonAction + "' is not supported."); 
		}
	}

	public void onStatusContextSelect(String strItemValue) 
	{
	}
	
	/**
	 * True once at least one entry is stored; unsaved input in the form does not count.
	 */
	public boolean hasContent()
	{
		if (!this.objPregnancyMap.isEmpty())
			return true;
		else
			return false;
	}
	
	/**
	 * Forwards the language to the numeric input when one exists and to the table, then translates
	 * the section's own labels.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		if (itmNumeration != null)
		{
			itmNumeration.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		}
		this.tblOverview.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties); 
		this.changeLanguage(objLanguageProperties);
	}
	
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		if (itmNumeration != null)
		{
			itmNumeration.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		}
		this.tblOverview.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		// Runs before the combos are relabeled, so they receive the translated label text, " *"
		// included.
		this.changeLanguage(objLanguageProperties); 
		this.cbxPregnancyEvent.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblPregnancyEvent.getText());
		if (cbxPregnancyValue != null && lblDetail != null) 
		{
			this.cbxPregnancyValue.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblDetail.getText());
		}	
	}

	/**
	 * Super first, then the section's labels; the required flag is appended again after each
	 * translation.
	 */
	protected void changeLanguage(LanguageProperties objLanguageProperties) 
	{
		super.changeLanguage(objLanguageProperties); 
		this.lblPregnancyEvent.setText(objLanguageProperties.getString(strLabelPrefix + "event") + strRequiredFlag); 
		this.lblDetail.setText(objLanguageProperties.getString(strLabelPrefix + "detail") + strRequiredFlag); 
		this.lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description")); 
		this.lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom")); 
		this.btnAdd.setText(objLanguageProperties.getString("button.add")); 
		this.btnClear.setText(objLanguageProperties.getString("button.clear")); 
	}
}
