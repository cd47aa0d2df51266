/*
 * Shows the coded vital signs section of a CDA document as ten numeric input items, each paired
 * with a label and a default unit, plus a validation area and a clear button. setSectionEntries
 * loads the first ObservationOrganizer's observations into the items by matching each
 * observation's code string. getEntryList goes the other way, turning every item that holds a
 * value into an Observation under one new organizer. The same ten code strings appear in both
 * methods, so they must stay in step for saved data to reload into the right items. Item edits
 * call back onItemChange, which sets the title status, and language events refresh the items and
 * the label texts.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.section;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.ObservationOrganizer;
import com.lanbelor.gwt.ehr.gui.client.constant.EnumSectionStatus;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritItemListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsMapper;
import com.lanbelor.gwt.ehr.gui.client.view.main.MainForm;
import com.lanbelor.gwt.ehr.gui.client.widget.SpiritNumericItem;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritPushListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipPushButton;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of the CodedVitalSigns CDA section.
 */
public class CodedVitalSignsSection extends EntrySection<ObservationOrganizer> implements SpiritPushListener, SpiritItemListener
{
	/**
	 * Key prefix shared by the label texts, the item names and the lookups in changeLanguage; a
	 * full key is this prefix plus a suffix such as respiration.rate.
	 */
	private static String strLabelPrefix                      = "section.coded.vital.signs.";
	
	/**
	 * Each vital sign is a label plus a SpiritNumericItem built in init under the same key; the
	 * item holds the value that the entry methods read and write.
	 */
	private Label                lblRespirationRate;           //      Respiration rate
	private SpiritNumericItem    itmRespirationRate;           
	
	private Label                lblHeartBeat;                 //      Heart Beat
	private SpiritNumericItem    itmHeartBeat;
	
	private Label                lblOxygenSaturation;          //      Oxygen Saturation
	private SpiritNumericItem    itmOxygenSaturation;
	         
	private Label                lblIntravascularSystolic;     //      Intravascular systolic
	private SpiritNumericItem    itmIntravascularSystolic;
	
	private Label                lblIntravascularDiastolic;    //      Intravascular diastolic
	private SpiritNumericItem    itmIntravascularDiastolic;
	
	private Label                lblBodyTemperature;           //      Body temperature
	private SpiritNumericItem    itmBodyTemperature;
	
	private Label                lblBodyHeight;                //      Body height
	private SpiritNumericItem    itmBodyHeight;
	
	private Label                lblBodyHeightLying;           //      Body height lying
	private SpiritNumericItem    itmBodyHeightLying;
	
	private Label                lblCircumfrenceOccipitalFrontal;//    Circumfrence occipital-frontal
	private SpiritNumericItem    itmCircumfrenceOccipitalFrontal;   
	         
	private Label                lblBodyWeight;                //      Body weight
	private SpiritNumericItem    itmBodyWeight;                         
	         
	/**
	 * Shows the text built by validateEntry; it is emptied whenever validation passes and on
	 * clearComponents.
	 */
	private HTML                 htmlValidation;               //      Validation
	/**
	 * Runs clearComponents when clicked; clearComponents enables it again.
	 */
	private Button               btnClear;
	
	public CodedVitalSignsSection(boolean bolRequiredSection)  throws Exception
	{
		// The third argument is the data-model section class of the same simple name, which is why
		// it needs its full package name; super receives it with the section key and the required
		// flag.
		super("section.coded.vital.signs", bolRequiredSection, new com.lanbelor.cda.base.data.section.CodedVitalSignsSection());
		init();
		
		// Called after init, so every item and label already exists by then.
		initSectionStatus();
	}	
	
	/**
	 * Creates the ten label/item pairs, the validation area and the clear button, then lays them
	 * out in pnlSection. Each label starts with its raw key as text until changeLanguage replaces
	 * it.
	 */
	private void init() throws Exception
	{
		lblRespirationRate = new Label(strLabelPrefix + "respiration.rate");
		// The false flag and the SchemeSetDefinition unit set go straight to SpiritNumericItem;
		// every item in this method is built the same way and differs only in key, unit set and
		// default unit.
		itmRespirationRate = new SpiritNumericItem(strLabelPrefix + "respiration.rate", false, SchemeSetDefinition.PerTimeUnits);
		itmRespirationRate.setUnit("/min");
		// Registering this section makes each item edit call onItemChange, which keeps the title
		// status in step with the items.
		itmRespirationRate.setItemChangeListener(this);
			
		lblHeartBeat = new Label(strLabelPrefix + "heart.beat");
		itmHeartBeat = new SpiritNumericItem(strLabelPrefix + "heart.beat", false, SchemeSetDefinition.PerTimeUnits);
		itmHeartBeat.setUnit("/min");
		itmHeartBeat.setItemChangeListener(this);
			
		lblOxygenSaturation = new Label(strLabelPrefix + "oxygen.saturation");
		itmOxygenSaturation = new SpiritNumericItem(strLabelPrefix + "oxygen.saturation", false, SchemeSetDefinition.PercentageUnits);
		itmOxygenSaturation.setUnit("%");
		itmOxygenSaturation.setItemChangeListener(this);
			
		lblIntravascularSystolic = new Label(strLabelPrefix + "intravascular.systolic");
		itmIntravascularSystolic = new SpiritNumericItem(strLabelPrefix + "intravascular.systolic", false, SchemeSetDefinition.IntravascularUnits);
		itmIntravascularSystolic.setUnit("mm[Hg]");
		itmIntravascularSystolic.setItemChangeListener(this);
			
		lblIntravascularDiastolic = new Label(strLabelPrefix + "intravascular.diastolic");
		itmIntravascularDiastolic = new SpiritNumericItem(strLabelPrefix + "intravascular.diastolic", false, SchemeSetDefinition.IntravascularUnits);
		itmIntravascularDiastolic.setUnit("mm[Hg]");
		itmIntravascularDiastolic.setItemChangeListener(this);
			
		lblBodyTemperature = new Label(strLabelPrefix + "body.temperature");
		itmBodyTemperature = new SpiritNumericItem(strLabelPrefix + "body.temperature", false, SchemeSetDefinition.TemperatureUnits);
		itmBodyTemperature.setUnit("Cel");
		itmBodyTemperature.setItemChangeListener(this);
			
		lblBodyHeight = new Label(strLabelPrefix + "body.height");
		itmBodyHeight = new SpiritNumericItem(strLabelPrefix + "body.height", false, SchemeSetDefinition.LengthUnits);
		itmBodyHeight.setUnit("cm");
		itmBodyHeight.setItemChangeListener(this);
			
		lblBodyHeightLying = new Label(strLabelPrefix + "body.height.lying");
		itmBodyHeightLying = new SpiritNumericItem(strLabelPrefix + "body.height.lying", false, SchemeSetDefinition.LengthUnits);
		itmBodyHeightLying.setUnit("cm");
		itmBodyHeightLying.setItemChangeListener(this);
			
		lblCircumfrenceOccipitalFrontal = new Label(strLabelPrefix + "circumfrence.occipital.frontal");
		itmCircumfrenceOccipitalFrontal = new SpiritNumericItem(strLabelPrefix + "circumfrence.occipital.frontal", false, SchemeSetDefinition.LengthUnits);
		itmCircumfrenceOccipitalFrontal.setUnit("cm");
		itmCircumfrenceOccipitalFrontal.setItemChangeListener(this);
			
		lblBodyWeight = new Label(strLabelPrefix + "body.weight");
		itmBodyWeight = new SpiritNumericItem(strLabelPrefix + "body.weight", false, SchemeSetDefinition.MassUnits);
		itmBodyWeight.setUnit("kg");
		itmBodyWeight.setItemChangeListener(this);

		htmlValidation = new HTML();
		htmlValidation.setStyleName("section-Validation");
		
		btnClear = ComponentUtilities.createButton("button.clear");
		// A failing clear is caught here and shown as an error popup with the stack trace, because
		// onClick declares no checked exception and cannot pass it on.
		btnClear.addClickHandler(new ClickHandler()
		{
			// Inside this anonymous handler, this is the ClickHandler, so the error message names
			// the section's class through the qualified outer this.
			@Override
			public void onClick(ClickEvent event)
			{
				try
				{
					clearComponents();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error clearing component '" + CodedVitalSignsSection.this.getClass().toString() + "'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});		
		// Holds the clear button so it can sit in the right column of the last row.
		FlowPanel pnlButtonPanel = new FlowPanel();
		pnlButtonPanel.setStyleName("buttonPanel-right");
		pnlButtonPanel.add(btnClear);
		
		// Each addLeft/addRight pair forms one row, so the order of these calls sets the grid:
		// five rows of measurements, then the validation text beside the clear button.
		pnlSection.addLeft (lblRespirationRate, itmRespirationRate);
		pnlSection.addRight(lblBodyTemperature, itmBodyTemperature);
		
		pnlSection.addLeft (lblHeartBeat, itmHeartBeat);
		pnlSection.addRight(lblBodyHeight, itmBodyHeight);
		
		pnlSection.addLeft (lblOxygenSaturation, itmOxygenSaturation);
		pnlSection.addRight(lblBodyHeightLying, itmBodyHeightLying);
		
		pnlSection.addLeft (lblIntravascularSystolic, itmIntravascularSystolic);
		pnlSection.addRight(lblIntravascularDiastolic, itmIntravascularDiastolic);
		
	    pnlSection.addLeft (lblCircumfrenceOccipitalFrontal, itmCircumfrenceOccipitalFrontal);
	    pnlSection.addRight(lblBodyWeight, itmBodyWeight);
	    
	    pnlSection.addLeft (htmlValidation);
	    pnlSection.addRight(pnlButtonPanel);	
	}

	/**
	 * Bekommt eine ObservationOrganizer Liste und filtert die Observationen nach Code, als
	 * auch die enthaltenen Values nach Value und fuellt damit die Items zurueck
	 */
	@Override
	public void setSectionEntries(List<ObservationOrganizer> objObservationOrganizerList) throws Exception
	{
		// Null or empty input leaves the items and the section status exactly as they were.
		if (objObservationOrganizerList == null || objObservationOrganizerList.isEmpty())
			return;
		
		// Only the first organizer is read; any further ones are logged and ignored.
		if (objObservationOrganizerList.size() > 1)
			MainForm.getInstance().logger.warning("More than one organizer has been found! Using first entry found...");
		
		ObservationOrganizer objObservationOrganizer = objObservationOrganizerList.get(0);
		
		// Items whose code does not appear in the organizer are not touched, so they keep an
		// earlier value unless clearComponents ran first.
		for (Observation objObservation : objObservationOrganizer.getObservationList())
		{
			// An observation with no value list, zero values or more than one value yields null,
			// and its item is set with null; for example two values under heart beat pass null to
			// itmHeartBeat.
			Value            objValue          = (objObservation.getObservationValueList() != null && objObservation.getObservationValueList().size() == 1) ? objObservation.getObservationValueList().get(0) : null;
			ConceptDescriptor objCode            = objObservation.getObservationType();
			
			// Codes are matched as exact strings; an unlisted code is skipped, and if two
			// observations share a code the later one overwrites the item.
			if (objCode.getCode().equals("9279-1"))      // Respiration rate
			{
				itmRespirationRate.setValue(objValue);
			}
			else if (objCode.getCode().equals("8867-4")) // Heart Beat
			{
				itmHeartBeat.setValue(objValue);
			}
			else if (objCode.getCode().equals("2710-2")) // Oxygen Saturation
			{
				itmOxygenSaturation.setValue(objValue);
			}
			else if (objCode.getCode().equals("8480-6")) // Intravascular systolic
			{
				itmIntravascularSystolic.setValue(objValue);
			}
			else if (objCode.getCode().equals("8462-4")) // Intravascular diastolic
			{
				itmIntravascularDiastolic.setValue(objValue);
			}
			else if (objCode.getCode().equals("8310-5")) // Body temperature
			{
				itmBodyTemperature.setValue(objValue);
			}
			else if (objCode.getCode().equals("8302-2")) // Body height
			{
				itmBodyHeight.setValue(objValue);
			}
			else if (objCode.getCode().equals("8306-3")) // Body height lying
			{
				itmBodyHeightLying.setValue(objValue);
			}
			else if (objCode.getCode().equals("8287-5")) // Circumfrence occipital frontal
			{
				itmCircumfrenceOccipitalFrontal.setValue(objValue);
			}
			else if (objCode.getCode().equals("3141-9")) // Body weight
			{
				itmBodyWeight.setValue(objValue);
			}
		}
		
		// Runs after all items are filled so the status reflects the loaded values.
		changeSectionStatus();
	}
	
	/**
	 * Not supported; the entries of this section are built in getEntryList.
	 */
	@Override
	protected ObservationOrganizer getEntry() throws Exception
	{
		throw new Exception("'getEntry' is not supported...");
	}

	/**
	 * Rebuilds the validation text and writes it to htmlValidation on every call, so a passing
	 * check also wipes an earlier message. The only rule is that a required section needs a
	 * non-null organizer with at least one observation; an optional section always passes.
	 */
	@Override
	public boolean validateEntry(ObservationOrganizer objObservationOrganizer) throws Exception
	{
		boolean bolIsValid = true;
		
		String  strValidationResult = "";
		
		// The null test comes first so short-circuit evaluation keeps getObservationList from
		// being called on a null organizer.
		if (bolRequiredSection && (objObservationOrganizer == null || objObservationOrganizer.getObservationList().isEmpty()))
		{
			// Each message is an indented bullet ending in a line break, so further messages can
			// be appended in the same form.
			strValidationResult += "&nbsp;&nbsp;&nbsp;* " + MainForm.getInstance().getLanguageProperties().getString("message.no.input") + "<br/>";
			
			bolIsValid = false;
		}
		
		htmlValidation.setHTML(strValidationResult);
		
		return bolIsValid;
	}
	
	@Override
	protected void addEntry(ObservationOrganizer objObservationOrganizer, boolean bolIsUpdate, boolean bolIsEditable) throws Exception
	{
		// Throws on every call, as do editEntry and removeEntry; entries here come only from the
		// items through getEntryList.
		throw new Exception("'addEntry' is not supported..");
	}

	@Override
	protected boolean editEntry(String strId) throws Exception
	{
		throw new Exception("'editEntry' is not supported..");
	}

	@Override
	protected boolean removeEntry(String strId) throws Exception
	{
		throw new Exception("'removeEntry' is not supported..");
	}

	/**
	 * Builds the section's entries from the items: at most one ObservationOrganizer holding one
	 * Observation per item with a value, in the fixed order respiration rate through body weight.
	 * It returns an empty list when no item has a value, a one-element list when the organizer
	 * passes validateEntry, and null when it fails.
	 */
	@Override
	protected List<Entry> getEntryList() throws Exception 
	{
		List<Entry> objObservationOrganizerList = new ArrayList<Entry>();

		Value objRespirationRate                  = itmRespirationRate.getValue();
		Value objHeartBeat                        = itmHeartBeat.getValue();
		Value objOxygenSaturation                 = itmOxygenSaturation.getValue();
		Value objIntravascularSystolic            = itmIntravascularSystolic.getValue();
		Value objIntravascularDiastolic           = itmIntravascularDiastolic.getValue();
		Value objBodyTemperature                  = itmBodyTemperature.getValue();
		Value objBodyHeight                       = itmBodyHeight.getValue();
		Value objBodyHeightLying                  = itmBodyHeightLying.getValue();
		Value objCircumfrenceOccipitalFrontal     = itmCircumfrenceOccipitalFrontal.getValue();
		Value objBodyWeight                       = itmBodyWeight.getValue();

		ArrayList<Observation> objObservationList = new ArrayList<Observation>();
		
		// A value counts only when it is non-null and hasValue is true, so a non-null Value
		// without content adds no observation.
		if (objRespirationRate != null && objRespirationRate.hasValue())
		{
			Observation objObservation = new Observation();
			// The code is looked up through FormsMapper in the SectionTypeCodes set with the same
			// string setSectionEntries matches on, so a saved section reloads into the same item.
			ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "9279-1");
				objObservation.setObservationType(objCode);
				// The item's Value object itself goes into the observation's value list.
				objObservation.getObservationValueList().add(objRespirationRate);
			objObservationList.add(objObservation);
		}
			
		if (objHeartBeat != null && objHeartBeat.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8867-4");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objHeartBeat);
			objObservationList.add(objObservation);
		}
			
		if (objOxygenSaturation != null && objOxygenSaturation.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "2710-2");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objOxygenSaturation);
			objObservationList.add(objObservation);
		}
			
		if (objIntravascularSystolic != null && objIntravascularSystolic.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8480-6");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objIntravascularSystolic);
			objObservationList.add(objObservation);
		}
			
		if (objIntravascularDiastolic != null && objIntravascularDiastolic.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8462-4");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objIntravascularDiastolic);
			objObservationList.add(objObservation);
		}
			
		if (objBodyTemperature != null && objBodyTemperature.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8310-5");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objBodyTemperature);
			objObservationList.add(objObservation);
		}
			
		if (objBodyHeight != null && objBodyHeight.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8302-2");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objBodyHeight);
			objObservationList.add(objObservation);
		}
			
		if (objBodyHeightLying != null && objBodyHeightLying.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8306-3");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objBodyHeightLying);
			objObservationList.add(objObservation);
		}
			
		if (objCircumfrenceOccipitalFrontal != null && objCircumfrenceOccipitalFrontal.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "8287-5");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objCircumfrenceOccipitalFrontal);
			objObservationList.add(objObservation);
		}
			
		if (objBodyWeight != null && objBodyWeight.hasValue())
		{
			Observation objObservation = new Observation();
				ConceptDescriptor objCode        = FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "3141-9");
				objObservation.setObservationType(objCode);
				objObservation.getObservationValueList().add(objBodyWeight);
			objObservationList.add(objObservation);
		}
			
		// Example: with only heart beat and body weight filled in, objObservationList holds two
		// observations in that order and becomes one organizer; with nothing filled in, this
		// branch is skipped and the empty list is returned.
		if (!objObservationList.isEmpty())
		{
			ObservationOrganizer objObservationOrganizer = new ObservationOrganizer();
				// The organizer type comes from the same FormsMapper lookup, and its effective
				// time is the moment this method runs, so each call stamps a new time.
				objObservationOrganizer.setType(FormsMapper.getCode(SchemeSetDefinition.SectionTypeCodes, "46680005"));
				objObservationOrganizer.setEffectiveTime(new Date());
				objObservationOrganizer.setObservationList(objObservationList);
				
			objObservationOrganizerList.add(objObservationOrganizer);
			
			// Validation also refreshes htmlValidation; on failure the caller gets null rather
			// than the built list.
			if (validateEntry(objObservationOrganizer))
				return objObservationOrganizerList;
			else
				return null;
		}
		else
			return objObservationOrganizerList;
	}
	
	/**
	 * Empties every item, restores its default unit, clears the validation text, enables the clear
	 * button and recomputes the section status.
	 */
	@Override
	public void clearComponents() throws Exception 
	{	
		itmRespirationRate.reset();
		itmHeartBeat.reset();
		itmOxygenSaturation.reset();
		itmIntravascularSystolic.reset();
		itmIntravascularDiastolic.reset();
		itmBodyTemperature.reset();
		itmBodyHeight.reset();
		itmBodyHeightLying.reset();
		itmCircumfrenceOccipitalFrontal.reset();
		itmBodyWeight.reset();
			
		// Units are set again after reset with the same defaults used in init, so a unit change or
		// a new item must be made in both places.
		itmRespirationRate.setUnit("/min");
		itmHeartBeat.setUnit("/min");
		itmOxygenSaturation.setUnit("%");
		itmIntravascularSystolic.setUnit("mm[Hg]");
		itmIntravascularDiastolic.setUnit("mm[Hg]");
		itmBodyTemperature.setUnit("Cel");
		itmBodyHeight.setUnit("cm");
		itmBodyHeightLying.setUnit("cm");
		itmCircumfrenceOccipitalFrontal.setUnit("cm");
		itmBodyWeight.setUnit("kg");
		
		htmlValidation.setHTML("");
		
		btnClear.setEnabled(true);
		
		// Runs last so the status is computed from the emptied items.
		changeSectionStatus();
	}
	
	/**
	 * Drops the entries held in the data-model section and then clears the widgets, so both the
	 * stored data and the form end up empty.
	 */
	@Override
	public void reset() throws Exception
	{
		// The null check lets reset run on a section whose entry list was never set.
		if (objSection.getEntryList() != null)
			objSection.getEntryList().clear();
		
		clearComponents();
	}
	
	/**
	 * Required by SpiritPushListener; no SpiritTooltipPushButton is created in this class, and a
	 * call throws.
	 */
	public void onClick(SpiritTooltipPushButton objPushButton) throws Exception 
	{
		throw new Exception("SpiritTooltipPushButton.onClick is not supported.");
	}

	@Override
	public void onStatusContextSelect(String strItemValue) 
	{
		// Context menus are not offered; any selection only shows an error popup naming the
		// concrete class.
		new SpiritMessagePopup(true).showError("ContextMenu not supported for section '" + this.getClass().toString() + "'.");
	}

	/**
	 * Returns true as soon as any item's getValue is non-null, checked in field order. It tests
	 * against null only, unlike getEntryList, which also requires hasValue, so a non-null empty
	 * Value counts here but is not saved. Any exception is printed and reported as no content.
	 */
	@Override
	public boolean hasContent() 
	{
		try
		{
			if (itmRespirationRate.getValue() != null)                            return true;
			if (itmHeartBeat.getValue() != null)                                  return true; 
			if (itmOxygenSaturation.getValue() != null)                           return true;
			if (itmIntravascularSystolic.getValue() != null)                      return true;
			if (itmIntravascularDiastolic.getValue() != null)                     return true;
			if (itmBodyTemperature.getValue() != null)                            return true;
			if (itmBodyHeight.getValue() != null)                                 return true;
			if (itmBodyHeightLying.getValue() != null)                            return true;
			if (itmCircumfrenceOccipitalFrontal.getValue() != null)               return true;
			if (itmBodyWeight.getValue() != null)                                 return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return false;
	}

	/**
	 * Forwards the first language delivery to all ten items, then updates this section's own
	 * texts; it differs from onLanguageChange only in which item method it calls.
	 */
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		itmBodyHeight.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyHeightLying.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyTemperature.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyWeight.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmCircumfrenceOccipitalFrontal.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmHeartBeat.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmIntravascularDiastolic.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmIntravascularSystolic.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmOxygenSaturation.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRespirationRate.onLanguageInitialRecieve(strSelectedLanguage, objDirection, objLanguageProperties);
		
		// Called after the items so the section's labels and button are set in the same pass.
		changeLanguage(objLanguageProperties);
	}

	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) 
	{
		// Same sequence as onLanguageInitialRecieve, using each item's onLanguageChange.
		itmBodyHeight.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyHeightLying.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyTemperature.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmBodyWeight.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmCircumfrenceOccipitalFrontal.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmHeartBeat.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmIntravascularDiastolic.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmIntravascularSystolic.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmOxygenSaturation.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		itmRespirationRate.onLanguageChange(strSelectedLanguage, objDirection, objLanguageProperties);
		
		changeLanguage(objLanguageProperties);
	}

	/**
	 * Calls the base class first, then looks up each label under the key it was created with, and
	 * the clear button's text under button.clear.
	 */
	@Override
	protected void changeLanguage(LanguageProperties objLanguageProperties) 
	{
		super.changeLanguage(objLanguageProperties);
		
		lblRespirationRate.setText(objLanguageProperties.getString(strLabelPrefix + "respiration.rate"));
		lblHeartBeat.setText(objLanguageProperties.getString(strLabelPrefix + "heart.beat"));
		lblOxygenSaturation.setText(objLanguageProperties.getString(strLabelPrefix + "oxygen.saturation"));
		lblIntravascularSystolic.setText(objLanguageProperties.getString(strLabelPrefix + "intravascular.systolic"));
		lblIntravascularDiastolic.setText(objLanguageProperties.getString(strLabelPrefix + "intravascular.diastolic"));
		lblBodyTemperature.setText(objLanguageProperties.getString(strLabelPrefix + "body.temperature"));
		lblBodyHeight.setText(objLanguageProperties.getString(strLabelPrefix + "body.height"));
		lblBodyHeightLying.setText(objLanguageProperties.getString(strLabelPrefix + "body.height.lying"));
		lblCircumfrenceOccipitalFrontal.setText(objLanguageProperties.getString(strLabelPrefix + "circumfrence.occipital.frontal"));
		lblBodyWeight.setText(objLanguageProperties.getString(strLabelPrefix + "body.weight"));
		
		btnClear.setText(objLanguageProperties.getString("button.clear"));
	}

	/**
	 * An item that reports content makes the section complete at once without checking the others.
	 * When an item reports none, all ten items are asked, since another may still hold a value;
	 * only if none does is the status required or optional, depending on isRequiredSection.
	 */
	@Override
	public void onItemChange(boolean bolItemHasContent) 
	{
		if (bolItemHasContent)
		{
			pnlTitle.onStatusChange(EnumSectionStatus.complete);
		}
		else
		{
			boolean bolSectionhasContent = (   itmRespirationRate.hasContent() || itmHeartBeat.hasContent() || itmOxygenSaturation.hasContent() 
					                        || itmIntravascularSystolic.hasContent() || itmIntravascularDiastolic.hasContent() || itmBodyTemperature.hasContent() 
					                        || itmBodyHeight.hasContent() || itmBodyHeightLying.hasContent() || itmCircumfrenceOccipitalFrontal.hasContent() 
					                        || itmBodyWeight.hasContent());
			
			// Example: clearing heart beat while body weight still has content keeps the status
			// complete.
			if (bolSectionhasContent)
				pnlTitle.onStatusChange(EnumSectionStatus.complete);
			else if (isRequiredSection())
				pnlTitle.onStatusChange(EnumSectionStatus.required);
			else
				pnlTitle.onStatusChange(EnumSectionStatus.optional);
		}
	}

}
