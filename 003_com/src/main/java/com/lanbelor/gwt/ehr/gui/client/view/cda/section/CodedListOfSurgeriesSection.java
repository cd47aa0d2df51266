/*
 * Builds an editable form section for a coded list of surgeries, where each row is a CodedResult
 * wrapping one Procedure and is shown in a SpiritEntryTable. The Add button runs getEntry, then
 * validateEntry, then addEntry, which stores the result in objCodedResultMap under the row id the
 * table returns. The table's edit and remove buttons call back through onClick and reach editEntry
 * or removeEntry. strEditId is shared by all of these: when it is non-empty the form holds an
 * existing row, and Add overwrites that row instead of inserting a new one. The status combo shows
 * or hides the end-date field, and the language callbacks replace label keys with translated text.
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
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.CodedResult;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Procedure;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.constant.EnumStatusCode;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritEntryTable;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.valueset.client.access.VSAccessAsynch;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends EntrySection typed on CodedResult and implements SpiritPushListener, so the row buttons
 * of tblOverview report back to onClick in this class.
 */
public class CodedListOfSurgeriesSection extends EntrySection<CodedResult> implements SpiritPushListener
{
	/**
	 * This prefix serves two purposes: labels start out showing the raw key, and changeLanguage
	 * uses the same key to look up the translation.
	 */
	private static String strLabelPrefix = "section.coded.surgeries.list.";
	/**
	 * Appended only to the procedure type and status labels, which are the two fields
	 * validateEntry treats as required.
	 */
	private static String strRequiredFlag = " *";
	
	/**
	 * Table row id of the entry loaded into the form; "" means the form describes a new entry.
	 * editEntry sets it, and clearComponents and removeEntry (for the edited row) reset it.
	 */
	private String strEditId;
	
	/**
	 * Maps each table row id to the CodedResult shown in that row. It is the source for
	 * getEntryList and hasContent, so every table insert, update and removal must be mirrored
	 * here.
	 */
	private HashMap<String,CodedResult> objCodedResultMap;
	private SpiritEntryTable tblOverview;
	
	private Label lblProcedureType;
	private SValueSetComboConceptDescriptor cbxProcedureType;
	
	private Label lblStatus;
	private SValueSetComboConceptDescriptor cbxStatus;
	
	private Label lblDescription;
	private TextArea txtDescription;

	private Label lblPriorityCode;
	private SValueSetComboConceptDescriptor cbxPriorityCode;
	
	private Label lblApproachSiteCode;
	private SValueSetComboConceptDescriptor cbxApproachSiteCode;
	
	private Label lblTargetSiteCode;
	private SValueSetComboConceptDescriptor cbxTargetSiteCode;
	
	private Label lblDateFrom;
	private DateBox datDateFrom;
	
	private Label lblDateTo;
	private DateBox datDateTo;
	
	private HTML htmlValidation;
	private Button btnAdd;
	private Button btnClear;
	
	/**
	 * Starts the section with a new, empty data section object. The map and strEditId are set
	 * before init because init registers handlers and a default-value callback that read them.
	 */
	public CodedListOfSurgeriesSection(boolean bolRequiredSection) throws Exception
	{
		super("section.coded.surgeries.list",bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedListOfSurgeriesSection());		
		objCodedResultMap = new HashMap<String,CodedResult>();
		strEditId = "";	
		init(); // initialize components
        initSectionStatus(); // initialize status according to the data inserted
	}
	
	/**
	 * Wraps existing section data. Its entries are pushed into the table and map before
	 * initSectionStatus, so the computed status already reflects them.
	 */
	public CodedListOfSurgeriesSection(boolean bolRequiredSection, com.lanbelor.cda.base.data.section.CodedListOfSurgeriesSection objCodedListOfSurgeriesSection) throws Exception
	{
		super("section.coded.surgeries.list",bolRequiredSection, objCodedListOfSurgeriesSection);		
		objCodedResultMap = new HashMap<String,CodedResult>();
		strEditId = "";	
	    init(); // initialize components

	    setSectionEntries(objCodedListOfSurgeriesSection.getEntryList()); // show existing entries in table
	    initSectionStatus(); // initialize status according to the data inserted
	}

	private void init() throws Exception
	{	
		// The table gets this section as its push listener and the header keys. The column order
		// of the headers must match getTableEntry.
		tblOverview = new SpiritEntryTable(this,getTableHeader());
			
		lblProcedureType = new Label(strLabelPrefix + "procedureType" + strRequiredFlag);
		cbxProcedureType = FormsComboBoxUtilities.createProcedureTypeCombobox(true);
		
		lblStatus = new Label(strLabelPrefix + "status" + strRequiredFlag);
		cbxStatus = FormsComboBoxUtilities.createProcedureStatusCombobox(true);
		((ValueSetDataProvider) cbxStatus.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() 
		{
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) 
			{
				try 
				{
					onChange();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '" + CodedListOfSurgeriesSection.this.getClass().toString() + "'!",SpiritMessagePopup.convertStackTraceToString(e));
				}
			}			
		});
			
		lblDescription = new Label(strLabelPrefix + "description");
		txtDescription = ComponentUtilities.createTextArea(strLabelPrefix + "description");
		
		lblPriorityCode = new Label(strLabelPrefix + "priorityCode");
		cbxPriorityCode = FormsComboBoxUtilities.createPriorityCodeCombobox(false);
		
		lblDateFrom = new Label(strLabelPrefix + "dateFrom");
		datDateFrom = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateFrom);
		
		lblDateTo = new Label(strLabelPrefix + "dateTo");
		datDateTo = new DateBox();
		getDateTimeMapper().setDateTimeFormat(datDateTo);
		
		// The end date starts hidden; onChange shows it only for a completed or aborted status.
		lblDateTo.setVisible(false);
		datDateTo.setVisible(false);
		
		lblApproachSiteCode = new Label(strLabelPrefix + "approachSiteCode");
		cbxApproachSiteCode = FormsComboBoxUtilities.createApproachSiteCodeCombobox(false);		
		
		lblTargetSiteCode = new Label(strLabelPrefix + "targetSiteCode");
		cbxTargetSiteCode = FormsComboBoxUtilities.createTargetSiteCodeCombobox(false);		
		
		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		btnAdd = ComponentUtilities.createButton("button.add");
		btnAdd.addClickHandler(new ClickHandler() 
		{
			// Both buttons are disabled while the entry is processed. On success clearComponents
			// re-enables them; on failed validation or an exception they are re-enabled here.
			public void onClick(ClickEvent event) 
			{
				try
				{
					btnClear.setEnabled(false);
					btnAdd.setEnabled(false);

					CodedResult objCodedResult = getEntry();

					if(validateEntry(objCodedResult))
					{
						boolean bolIsUpdate = false;

						// A non-empty strEditId means the form was filled by editEntry, so
						// addEntry must overwrite that row rather than append a new one.
						if(strEditId != null && !strEditId.equals(""))
						{
							bolIsUpdate = true;
						}

						addEntry(objCodedResult,bolIsUpdate,true);
						clearComponents();
					}
					else
					{	
						btnClear.setEnabled(true);
						btnAdd.setEnabled(true);		
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error adding entry for component '" + CodedListOfSurgeriesSection.this.getClass().toString() + "'!",SpiritMessagePopup.convertStackTraceToString(e));
					btnClear.setEnabled(true);
					btnAdd.setEnabled(true);
				}
			}			
		});
					
		btnClear = ComponentUtilities.createButton("button.clear");
		btnClear.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event) 
			{
				try
				{
					clearComponents();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + CodedListOfSurgeriesSection.this.getClass().toString() + "'!",SpiritMessagePopup.convertStackTraceToString(e));
				}
			}			
		});
	
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		
		pnlButtonPanel.add(btnAdd);
		pnlButtonPanel.add(btnClear);
		
		// initialize panels
		pnlSection.addCenter(tblOverview);
		// Left and right calls pair each label with its input; the description box is passed an
		// extra argument of 2 for its slot.
		pnlSection.addLeft(lblProcedureType,cbxProcedureType);
		pnlSection.addRight(lblStatus,cbxStatus);
		pnlSection.addLeft(lblApproachSiteCode,cbxApproachSiteCode);
		pnlSection.addRight(lblTargetSiteCode,cbxTargetSiteCode);
		pnlSection.addLeft(lblPriorityCode,cbxPriorityCode);
        pnlSection.addRight(lblDescription,txtDescription,2);
        pnlSection.addLeft(lblDateFrom,datDateFrom);
        pnlSection.addLeft(lblDateTo,datDateTo);
        pnlSection.addLeft(htmlValidation);
        pnlSection.addRight(pnlButtonPanel);
        
        // Runs last, after cbxStatus exists, because the callback selects a value in it.
        setDefaultValues();
	}
	
	/**
	 * Loads the ProcedureStatus scheme set asynchronously and, once it arrives, preselects
	 * "completed". It skips this when strEditId is set, so a row loaded by editEntry before the
	 * callback keeps its own status. If loading fails, nothing is selected.
	 */
	private void setDefaultValues() throws Exception
	{
		VSAccessClient.intance().accessSchemeSet(CSDefinition.CDA,SchemeSetDefinition.ProcedureStatus,new VSAccessAsynch<SchemeSet>()
		{
			public void loaded(SchemeSet obj)
			{
				try
				{
					if(strEditId == null || strEditId.equals(""))
					{
						((ValueSetDataProvider) cbxStatus.getDataProvider()).setSelected("completed");
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
					MainForm.getInstance().logger.severe("CodedListOfSurgeriesSection: setDefaultValues: Setting procedure status value from valueSet '" + SchemeSetDefinition.ProcedureStatus + "' failed." + e.getMessage());
				}
			}
			
			public void failed(Throwable loadingError) 
			{
				
			}			
		});
	}
	
	/**
	 * Eight column keys. Their order is the column order and must stay aligned with the value
	 * order in getTableEntry.
	 */
	private List<String> getTableHeader() throws Exception
	{
		List<String> objHeaderList = new ArrayList<String>();
		
		objHeaderList.add(strLabelPrefix + "procedureType");
		objHeaderList.add(strLabelPrefix + "status");
		objHeaderList.add(strLabelPrefix + "priorityCode");	
		objHeaderList.add(strLabelPrefix + "description");
		objHeaderList.add(strLabelPrefix + "approachSiteCode");
		objHeaderList.add(strLabelPrefix + "targetSiteCode");
		objHeaderList.add(strLabelPrefix + "dateFrom");
		objHeaderList.add(strLabelPrefix + "dateTo");
		
		return objHeaderList;
	}
	
	/**
	 * Builds one row's cell texts in header order. A null result or null procedure yields an empty
	 * list. Coded fields show their display text, or "" when null. The status is shown as the
	 * status combo's text for the code's string key.
	 */
	private List<String> getTableEntry(CodedResult objCodedResult) throws Exception
	{
		List<String> objValueList = new ArrayList<String>();
		
		if(objCodedResult != null && objCodedResult.getProcedure() != null)
		{
			Procedure objProcedure = objCodedResult.getProcedure();
			
			objValueList.add((objProcedure.getProcedureType() != null)?(objProcedure.getProcedureType().getDisplay()):(""));
			objValueList.add((objProcedure.getStatusCode() != null)?(((ValueSetDataProvider) cbxStatus.getDataProvider()).textForKey(objProcedure.getStatusCode().toString())):(""));
			objValueList.add((objProcedure.getPriorityCode() != null)?(objProcedure.getPriorityCode().getDisplay()):(""));
			objValueList.add(objProcedure.getDescription());
			objValueList.add((objProcedure.getApproachSiteCode() != null)?(objProcedure.getApproachSiteCode().getDisplay()):(""));
			objValueList.add((objProcedure.getTargetSiteCode() != null)?(objProcedure.getTargetSiteCode().getDisplay()):(""));
			objValueList.add(getDateTimeMapper().formatDate(objProcedure.getEffectiveTime()));
			objValueList.add(getDateTimeMapper().formatDate(objProcedure.getEndTime()));
		}
		
		return objValueList;		
	}

	/**
	 * A null or empty list changes nothing, not even the section status. Otherwise each result is
	 * added as a row and stored under the id the table returns.
	 */
	@Override
	public void setSectionEntries(List<CodedResult> objCodedResultsList) throws Exception 
	{
		if(objCodedResultsList != null && !objCodedResultsList.isEmpty())
		{
			for(CodedResult objCodedResult : objCodedResultsList)
			{
				String strId = tblOverview.addEntry(getTableEntry(objCodedResult));
				objCodedResultMap.put(strId, objCodedResult);
			}
			
			changeSectionStatus();			
		}
	}

	/**
	 * Builds a fresh CodedResult from the current form state on every call and never reuses the
	 * edited object, so an update replaces the map value with a new instance. objIntoleranceType
	 * holds the procedure type selection.
	 */
	@Override
	protected CodedResult getEntry() throws Exception 
	{
		CodedResult objCodedResult = new CodedResult();
		
		Procedure objProcedure = new Procedure();
		objCodedResult.setProcedure(objProcedure);
				
		ConceptDescriptor objIntoleranceType = cbxProcedureType.selectedCustom();
		String strStatusCode = cbxStatus.selectedKey();
		String strDescription = txtDescription.getText();
		Date objDateTo = datDateTo.getValue();
		Date objDateFrom = datDateFrom.getValue();
		ConceptDescriptor objApproachSiteCode = cbxApproachSiteCode.selectedCustom();
		ConceptDescriptor objTargetSiteCode = cbxTargetSiteCode.selectedCustom();
		ConceptDescriptor objPriorityCode = cbxPriorityCode.selectedCustom();
		
		
		// The selected status key is turned into the enum via EnumStatusCode.getStatusCode before
		// being stored.
		objProcedure.setStatusCode(EnumStatusCode.getStatusCode(strStatusCode));
		objProcedure.setEffectiveTime(objDateFrom);
		objProcedure.setEndTime(objDateTo);
		objProcedure.setProcedureType(objIntoleranceType);
		objProcedure.setDescription(strDescription);
		objProcedure.setApproachSiteCode(objApproachSiteCode);
		objProcedure.setTargetSiteCode(objTargetSiteCode);
		objProcedure.setPriorityCode(objPriorityCode);
	
		return objCodedResult;
	}

	/**
	 * Marks labels with header6_invalid and collects HTML messages for the two required codes,
	 * both date texts and the date range. A failed required code marks its label but adds no
	 * message text.
	 */
	@Override
	public boolean validateEntry(CodedResult objCodedResult) throws Exception 
	{
		boolean bolIsValid = true;
		String strValidationResult = "";

		Procedure objProcedure = objCodedResult.getProcedure();
		
		if(objProcedure.getProcedureType() != null && objProcedure.getProcedureType().hasValue())
		{
			lblProcedureType.removeStyleName("header6_invalid");
		}
		else
		{	
			lblProcedureType.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		if(objProcedure.getStatusCode() != null && !objProcedure.getStatusCode().equals(""))
		{
			lblStatus.removeStyleName("header6_invalid");		
		}
		else
		{
			lblStatus.addStyleName("header6_invalid");
			bolIsValid = false;
		}

		boolean bolIsValidDateFrom = true;
		// The date is checked on the box's raw text rather than its Date value, so typed text that
		// is not a valid date is reported even though getEntry only sees the parsed value.
		if(!getDateTimeMapper().validateDate(datDateFrom.getTextBox().getText(),false))
		{
			lblDateFrom.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidDateFrom = false;
		}
		else
		{
			lblDateFrom.removeStyleName("header6_invalid");
		}

		boolean bolIsValidtDateTo = true;
		if(!getDateTimeMapper().validateDate(datDateTo.getTextBox().getText(),false))
		{
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date") + "<br/>";
			bolIsValid = false;
			bolIsValidtDateTo = false;
		}
		else
		{
			lblDateTo.removeStyleName("header6_invalid");
		}

		// The range check works on the Date values stored by getEntry. When it passes, a label is
		// cleared only if its own format check also passed. Example: dateFrom text invalid, dateTo
		// valid, range fine leaves only lblDateFrom marked, with one message.
		if(!getDateTimeMapper().validateDateRange(objProcedure.getEffectiveTime(),objProcedure.getEndTime()))
		{
			lblDateFrom.addStyleName("header6_invalid");
			lblDateTo.addStyleName("header6_invalid");
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.invalid.date.range") + "<br/>";
			bolIsValid = false;
		}
		else
		{
			if(bolIsValidDateFrom)
			{
				lblDateFrom.removeStyleName("header6_invalid");
			}

			if(bolIsValidtDateTo)
			{
				lblDateTo.removeStyleName("header6_invalid");
			}
		}

		// Replaces the previous message block, so an entry that passes clears old messages.
		htmlValidation.setHTML(strValidationResult);		
		return bolIsValid;
	}
	
	/** Removes all invalid styles
	 * @throws Exception
	 */
	private void clearStyles() throws Exception
	{
		lblProcedureType.removeStyleName("header6_invalid");
		lblStatus.removeStyleName("header6_invalid");
		lblDateFrom.removeStyleName("header6_invalid");
		lblDateTo.removeStyleName("header6_invalid");
	}
	
	/**
	 * For an update, the row at strEditId is overwritten and its map value replaced. For an
	 * insert, the table issues a new id, and bolIsEditable is passed to the table only in this
	 * case.
	 */
	@Override
	protected void addEntry(CodedResult objCodedResult, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
	{
		if(bolIsUpdate)
		{
			tblOverview.updateEntry(strEditId,getTableEntry(objCodedResult));
			objCodedResultMap.put(strEditId,objCodedResult);
		}
		else
		{
			String strId = tblOverview.addEntry(getTableEntry(objCodedResult), bolIsEditable);
			objCodedResultMap.put(strId, objCodedResult);
		}
	}

	/**
	 * Copies the stored procedure back into the inputs and records strId so the next Add updates
	 * this row. An unknown id or a result without a procedure returns false and leaves strEditId
	 * unchanged.
	 */
	@Override
	protected boolean editEntry(String strId) throws Exception 
	{
		CodedResult objCodedResult = objCodedResultMap.get(strId);
		
		if(objCodedResult != null && objCodedResult.getProcedure() != null)
		{	
			Procedure objProcedure = objCodedResult.getProcedure();
			
			((ValueSetDataProvider) cbxStatus.getDataProvider()).setSelected((objProcedure.getStatusCode() != null)?(objProcedure.getStatusCode().toString()):(""));

			cbxProcedureType.setSelectedCustom(objProcedure.getProcedureType());

			txtDescription.setText(objProcedure.getDescription());

			cbxApproachSiteCode.setSelectedCustom(objProcedure.getApproachSiteCode());
			
			cbxTargetSiteCode.setSelectedCustom(objProcedure.getTargetSiteCode());
			
			datDateFrom.setValue(objProcedure.getEffectiveTime());

			datDateTo.setValue(objProcedure.getEndTime());
			
			cbxPriorityCode.setSelectedCustom(objProcedure.getPriorityCode());
			
			strEditId = strId;		
			
			return true;
		}

		return false;
	}

	/**
	 * Removes the row from the table first and drops the map entry only if that succeeded, keeping
	 * the two in step. If the removed row was being edited, strEditId is reset so a later Add
	 * inserts rather than updating a missing row; the form inputs keep their values.
	 */
	@Override
	protected boolean removeEntry(String strId) throws Exception 
	{
		boolean bolRemoved = tblOverview.removeEntry(strId);
		
		if(bolRemoved)
		{	
			objCodedResultMap.remove(strId);
			if(strId.equals(strEditId))
			{
				strEditId = "";
			}
			changeSectionStatus();
			return bolRemoved;
		}
		else
		{	
			// A row the table could not remove is reported as an exception instead of returning
			// false.
			throw new Exception("Couldn't delete entry with ID '" + strId + "'.");
		}
	}
	
	/**
	 * Returns a new list of the map's values. Its order follows HashMap iteration, not the table's
	 * row order.
	 */
	@Override
	protected List<Entry> getEntryList() throws Exception 
	{
		return new ArrayList<Entry>(objCodedResultMap.values());
	}
	
	/**
	 * Resets all inputs, the validation message and the edit id, and re-enables both buttons. It
	 * then recomputes the section status, removes invalid styles and requests the default status
	 * again. It runs after each successful add, on Clear, before each edit and from reset.
	 */
	@Override
	public void clearComponents() throws Exception
	{	
		( (ValueSetDataProvider) cbxProcedureType.getDataProvider()).clearSelection();
		txtDescription.setText("");
		datDateTo.setValue(null);
		datDateFrom.setValue(null);
		((ValueSetDataProvider) cbxTargetSiteCode.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxApproachSiteCode.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxStatus.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxPriorityCode.getDataProvider()).clearSelection();
		
		htmlValidation.setHTML("");
		
		strEditId = "";
		
		btnClear.setEnabled(true);
		btnAdd.setEnabled(true);
		
		changeSectionStatus();
		clearStyles();
		setDefaultValues();
	}
	
	/**
	 * Empties the wrapped section's entry list, the table and the map, then resets the form
	 * through clearComponents.
	 */
	@Override
	public void reset() throws Exception 
	{
		if(objSection.getEntryList() != null)
		{
			objSection.getEntryList().clear();
		}
		
		tblOverview.clearTable();
		objCodedResultMap.clear();
	
		clearComponents();
	}
	
	/**
	 * The end date is shown only when the status key equals the Completed or Aborted enum text.
	 * Otherwise it is hidden and set to null, so getEntry stores no end time. For example, status
	 * "active" gives a Procedure end time of null.
	 */
	public void onChange() throws Exception 
	{
		String strStatus = cbxStatus.selectedKey();
		
		if(strStatus != null && (strStatus.equals(EnumStatusCode.Completed.toString()) || strStatus.equals(EnumStatusCode.Aborted.toString())))
		{	
			lblDateTo.setVisible(true);
			datDateTo.setVisible(true);		
		}
		else
		{
			lblDateTo.setVisible(false);
			datDateTo.setVisible(false);
			datDateTo.setValue(null);
		}
	}

	/**
	 * Handles the table's row buttons. For "edit", the form is cleared first so values from an
	 * earlier edit or draft do not carry over into fields that editEntry does not set. Any other
	 * action throws.
	 */
	@Override
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception
	{
		String strButtonAction = objPushButton.getAction();
		
		if(strButtonAction.equals("remove"))
		{
			removeEntry(objPushButton.getId());
		}
		else if(strButtonAction.equals("edit"))
		{	
			clearComponents();
			editEntry(objPushButton.getId());
		}
		else
		{	
			throw new Exception("Button action '" + strButtonAction + "' is not supported.");
		}
	}
	
	/**
	 * This section has no status context menu; a selection only shows an error popup.
	 */
	@Override
	public void onStatusContextSelect(String strItemValue) 
	{
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
	}

	
	/**
	 * Content means at least one row is held in the map; unsaved form input does not count.
	 */
	@Override
	public boolean hasContent() 
	{
		if(!objCodedResultMap.isEmpty())
		{
			return true;
		}
	
		return false;
	}

	/**
	 * On the first language delivery only the table and the labels are translated; unlike
	 * onLanguageChange, the combos are not passed the language here.
	 */
	@Override
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		tblOverview.onLanguageInitialRecieve(strSelectedLanguage,objDirection,objLanguageProperties);
		changeLanguage(objLanguageProperties);	

	}
	
	/**
	 * Labels are translated first through changeLanguage, so each combo receives the translated
	 * label text as its third argument.
	 */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		tblOverview.onLanguageChange(strSelectedLanguage,objDirection,objLanguageProperties);
		changeLanguage(objLanguageProperties);	
	
		cbxApproachSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblApproachSiteCode.getText());
		cbxPriorityCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblPriorityCode.getText());	
		cbxProcedureType.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblProcedureType.getText());	
		cbxStatus.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblStatus.getText());	
		cbxTargetSiteCode.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), lblTargetSiteCode.getText());	

	}
	
	/**
	 * Replaces each label with its translation. The required flag is appended again, because the
	 * translated text does not carry it.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties)
	{
		super.changeLanguage(objLanguageProperties);
		
		lblProcedureType.setText(objLanguageProperties.getString(strLabelPrefix + "procedureType") + strRequiredFlag);
		lblStatus.setText(objLanguageProperties.getString(strLabelPrefix + "status") + strRequiredFlag);
		lblPriorityCode.setText(objLanguageProperties.getString(strLabelPrefix + "priorityCode"));
		lblDescription.setText(objLanguageProperties.getString(strLabelPrefix + "description"));
		lblDateFrom.setText(objLanguageProperties.getString(strLabelPrefix + "dateFrom"));
		lblDateTo.setText(objLanguageProperties.getString(strLabelPrefix + "dateTo"));
		lblApproachSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "approachSiteCode"));
		lblTargetSiteCode.setText(objLanguageProperties.getString(strLabelPrefix + "targetSiteCode"));
		btnAdd.setText(objLanguageProperties.getString("button.add"));
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}
}
