/*
 * Edits a dose quantity as one row: a range checkbox, a low value, a " - " label, a high value
 * that is enabled only in range mode, a spacer and a unit combo backed by a value-set data
 * provider. validate and hasContent read the widgets directly and record their verdict in
 * bolIsValid, which isValid reports. getValueInterval turns the row into a ValueInterval of "PQ"
 * values that share one unit, and setValueInterval fills the row from one. Range toggles go to an
 * optional SpiritRangeListener, and edits in any of the three inputs go through hasContent to a
 * SpiritItemListener.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritItemListener;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritRangeListener;
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.NumericUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderSelectionListenerValueSetCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

/**
 * UI-item for dose-quantity.
 * 
 * Format: 
 * [ckbxIsRange][tbxLow] - [tbxHigh][cbxUnits]
 * 
 * Example: 
 * 15 - 18 mg 
 */
public class SpiritDoseQuantityItem extends FlexTable implements LanguageChangeListener {

	/**
	 * Used as the DOM id of the table.
	 */
	private String strId;
	
	private CheckBox ckbxIsRange;
	private TextBox tbxLowValue;
	private Label lblTill;
	private TextBox tbxHighValue;
	private SValueSetComboConceptDescriptor cbxUnit;
	private boolean bolRequired;
	/**
	 * Starts true and is set back to true by reset; validate overwrites it, while hasContent can
	 * only set it to false.
	 */
	private boolean bolIsValid;
	
	private SpiritRangeListener objRangeListener;
	
	/**
	 * Constructor SpiritDoseQuantityItem.
	 * 
	 * @throws Exception
	 */
	public SpiritDoseQuantityItem(String strId)
	throws Exception {
		
		setStyleName("doseQuantityItem");
		
		this.strId = strId;
		this.bolRequired = false;
		this.bolIsValid = true;
		this.objRangeListener = null;
		// init reads strId and bolRequired, so they are assigned before this call; the range
		// listener is still null here, so the reset inside init notifies no one.
		init(SchemeSetDefinition.DoseQuantityUnits);
	}
	
	/**
	 * Constructor SpiritDoseQuantityItem.
	 * 
	 * @throws Exception
	 */
	public SpiritDoseQuantityItem(String strId, boolean bolRequired)
	throws Exception {
		
		setStyleName("doseQuantityItem");
		
		this.strId = strId;
		this.bolRequired = bolRequired;
		this.bolIsValid = true;
		this.objRangeListener = null;
		init(SchemeSetDefinition.DoseQuantityUnits);
	}
	
	/**
	 * Constructor SpiritDoseQuantityItem.
	 * 
	 * @throws Exception
	 */
	public SpiritDoseQuantityItem(String strId, boolean bolRequired, SchemeSetDefinition objSchemeSetDefinition)
	throws Exception {
		
		setStyleName("doseQuantityItem");
		
		this.strId = strId;
		this.bolRequired = bolRequired;
		this.bolIsValid = true;
		// Same as the other constructors, but with a caller-chosen unit value set instead of
		// DoseQuantityUnits.
		init(objSchemeSetDefinition);
	}
	
	/**
	 * Reset component.
	 * 
	 * @throws Exception
	 */
	public void reset()
	throws Exception {
		
		tbxLowValue.setText("");
		tbxHighValue.setText("");
		// Matches the unchecked state of the range checkbox: the high box is empty and disabled.
		tbxHighValue.setEnabled(false);
		tbxHighValue.setStyleDependentName("disabled", true);
		((ValueSetDataProvider<?>)cbxUnit.getDataProvider()).clearSelection();
		bolIsValid = true;
		
		// Setting the checkbox value in code does not run its click handler, so the high box is
		// disabled above and the listener is notified explicitly.
		ckbxIsRange.setValue(false);
		if(objRangeListener != null) { objRangeListener.onRangeChange(false); }
	}

	/**
	 * init.
	 */
	private void init(SchemeSetDefinition objSchemeSetDefinition)
	throws Exception {
		
		/* ****************************************************************
		 * Build up component:
		 * [ckbxIsRange][tbxLow] - [tbxHigh][cbxUnits]
		 * ****************************************************************/
		
		// Checkbox:
		ckbxIsRange = new CheckBox("Range");
		ckbxIsRange.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				
				boolean bolIsChecked = ckbxIsRange.getValue();
				
				if(bolIsChecked) {
					tbxHighValue.setEnabled(true);
					tbxHighValue.setStyleDependentName("disabled", false);
				} else {
					// Unchecking clears the high text, so a stale high value cannot be read or
					// validated later.
					tbxHighValue.setText("");
					tbxHighValue.setEnabled(false);
					tbxHighValue.setStyleDependentName("disabled", true);
				}
				
				if(objRangeListener != null) {objRangeListener.onRangeChange(bolIsChecked);}
			}
		});
		
		// Dose value low:
		tbxLowValue = ComponentUtilities.createTextBox("low.value");
		
		// Text-item ' - ' (till):
		lblTill = ComponentUtilities.createLabel(" - ");
		
		// Dose value high:
		tbxHighValue = ComponentUtilities.createTextBox("high.value");
		
		// ComboBox unit (ConceptDescriptor item):
		cbxUnit = FormsComboBoxUtilities.createCombobox(objSchemeSetDefinition, bolRequired);
		
		// Columns follow the order in the class comment, with an empty label in column 4 as a
		// placeholder cell.
		setWidget(0, 0, ckbxIsRange);
		setWidget(0, 1, tbxLowValue);
		setWidget(0, 2, lblTill);
		setWidget(0, 3, tbxHighValue);
		setWidget(0, 4, new Label());
		setWidget(0, 5, cbxUnit);
		
		getCellFormatter().addStyleName(0, 0, "doseCheckBox-range");
		getCellFormatter().addStyleName(0, 1, "doseValue");
		getCellFormatter().addStyleName(0, 2, "label-till");
		getCellFormatter().addStyleName(0, 3, "doseValue");
		getCellFormatter().addStyleName(0, 4, "label-placeholder");
		getCellFormatter().addStyleName(0, 5, "doseQuantityUnit");
		
		try {
			getElement().setId(strId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Leaves the row in its empty, non-range state.
		reset();
	}
	
	/**
	 * Validate dose-quantity UI-component.
	 * 
	 *  Within validateLow and validateHigh the combination of value and unit is checked.
	 *  Value and unit both should be set, or both should be empty.
	 *  
	 * @return bolIsValid
	 */
	public boolean validate()
	throws Exception {
		
		if(ckbxIsRange.getValue()) {
			// The result is stored in bolIsValid as well as returned. In range mode both halves
			// must pass, and && skips validateHigh when the low side fails.
			return (bolIsValid = (validateLow() && validateHigh()));
		}
		
		return (bolIsValid = validateLow());
	}
	
	/**
	 * Check if low-data of dose-quantity item is set including a unit.
	 * 
	 * @return true if both ore none is set.
	 */
	private boolean validateLow()
	throws Exception {
		
		String strLowValue = tbxLowValue.getText();
		String strUnit = cbxUnit.selectedKey();
		
		// Blank or whitespace-only text counts as unset; the unit counts as set when its key is
		// non-empty.
		boolean bolLowValueSet = (strLowValue != null && !strLowValue.trim().equals(""));
		boolean bolUnitSet = (strUnit != null && !strUnit.equals(""));
		
		if(bolLowValueSet) {
			try {
				// Only a parse failure matters here; the parsed number is discarded.
				NumericUtilities.parseStringToFloat(strLowValue); // Validate value is numeric
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		if(bolRequired && bolLowValueSet && bolUnitSet) { // Required is one, but set both value and unit --> valid. 
			return true;
		}
		
		// Value and unit must be both set or both empty: "15" with no unit fails, and a fully
		// empty row passes whether or not the item is required.
		if((bolLowValueSet && bolUnitSet) || (!bolLowValueSet && !bolUnitSet)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if high-data of dose-quantity item is set including a unit.
	 * 
	 * @return true if both ore none is set.
	 */
	private boolean validateHigh()
	throws Exception {
		
		String strLowValue = tbxLowValue.getText();
		String strHighValue = tbxHighValue.getText();
		String strUnit = cbxUnit.selectedKey();
		
		boolean bolHighValueSet = (strHighValue != null && !strHighValue.trim().equals(""));
		boolean bolUnitSet = (strUnit != null && !strUnit.equals(""));
		
		if(bolHighValueSet) {
			try {
				// Both values are parsed whenever high is set, so a low value that fails to parse
				// also fails this check. For example, 18 - 15 fails, while 15 - 18 and 15 - 15
				// pass.
				float fltLow = NumericUtilities.parseStringToFloat(strLowValue);
				float fltHigh = NumericUtilities.parseStringToFloat(strHighValue);
				if(fltLow > fltHigh) {return false;} // Validate range-value.
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Applies the same both-or-neither rule as for low to high and the shared unit; in range
		// mode, an empty high with a chosen unit fails.
		if((bolHighValueSet && bolUnitSet) || (!bolHighValueSet && !bolUnitSet)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return a value-interval.
	 * 
	 * @return ValueInterval
	 */
	public ValueInterval getValueInterval()
	throws Exception {
		
		// Returns null instead of a partial interval when the row fails validation.
		if(!validate()) {return null;}
			
		String strLowValue = tbxLowValue.getText().trim();
		String strUnit = cbxUnit.selectedKey();
		ValueInterval objValueInterval = new ValueInterval();
		// getValue yields null unless both text and unit are non-empty, so an empty but valid row
		// gives an interval whose low is null.
		objValueInterval.setLow(getValue(strLowValue, strUnit));
		if(ckbxIsRange.getValue()) {
			String strHighValue = tbxHighValue.getText().trim();
			// The high value reuses the low value's unit, since the row has a single unit combo.
			objValueInterval.setHigh(getValue(strHighValue, strUnit));
		}
		return objValueInterval;
	}
	
	/**
	 * Return true if content UI is not empty. 
	 * bolIsValid is set to false if a low-dose-quantity is set without a unit or is not numeric, or when a range is selected without a high-value.
	 * Otherwise there value of bolIsValid is unchanged.
	 * 
	 * @return boolean
	 */
	public boolean hasContent()
	throws Exception {
		
		String strLowValue = tbxLowValue.getText();
		String strUnit = cbxUnit.selectedKey();
		boolean bolIsRange = ckbxIsRange.getValue();
		String strHighValue = tbxHighValue.getText().trim();
		
		// If range selected, but high is not set. Then not has content:
		boolean bolHighValueSet = (strHighValue != null && !strHighValue.trim().equals(""));
		// Range mode with a blank high value counts as no content and marks the row invalid before
		// the low value is examined.
		if(bolIsRange && !bolHighValueSet) {
			bolIsValid = false;
			return bolIsValid;
		}
		
		boolean bolLowValueSet = (strLowValue != null && !strLowValue.trim().equals(""));
		boolean bolUnitSet = (strUnit != null && !strUnit.equals(""));
		
		if(bolLowValueSet) {
			try {
				NumericUtilities.parseStringToFloat(strLowValue); // Validate value is numeric
			} catch (Exception e) {
				e.printStackTrace();
				bolIsValid = false;
				return bolIsValid;
			}
		}
		
		// Only a numeric low value with a unit counts as content; the high value is neither parsed
		// nor compared here. An empty low value returns false without touching bolIsValid.
		if(bolLowValueSet && bolUnitSet) {
			return true;
		} else if(bolLowValueSet && !bolUnitSet) {
			bolIsValid = false;
		}
		
		return false;
	}

	/**
	 * Return object Value.
	 * 
	 * @param strUnit
	 * @return
	 */
	private Value getValue(String strValue, String strUnit) {
		
		Value objValue = null;
		// Both strings must be non-empty. Example: "15" with unit "mg" gives a PQ value whose
		// value and unit descriptors carry those strings as both code and display.
		if(strValue != null && !strValue.equals("") && strUnit != null && !strUnit.equals("")) {
			
			ConceptDescriptor objVal = new ConceptDescriptor();
			objVal.setCode(strValue);
			objVal.setDisplay(strValue);
			
			ConceptDescriptor objUnit = new ConceptDescriptor();
			objUnit.setCode(strUnit);
			objUnit.setDisplay(strUnit);
			
			objValue = new Value();
			objValue.setDataType("PQ");
			objValue.setValue(objVal);
			objValue.setUnit(objUnit);
		}
		return objValue;
	}
	
	/**
	 * setValueInterval.
	 * 
	 * @param objValueInterval
	 * @throws Exception
	 */
	public void setValueInterval(ValueInterval objValueInterval)
	throws Exception {
		
		// A null interval, or a null low or high part, leaves the matching fields as they are
		// instead of clearing them; bolIsValid is not touched.
		if(objValueInterval != null) {
			
			if(objValueInterval.getLow() != null) {
				
				Value objValue = objValueInterval.getLow();
				String strValue = objValue.getValue() != null ? objValue.getValue().getDisplay() : "";
				// The unit is taken only from the low value and is selected by its code.
				String strUnit = objValue.getUnit() != null ? objValue.getUnit().getCode() : "";
				
				tbxLowValue.setText(strValue);
				cbxUnit.setSelected(strUnit);
			}
			
			if(objValueInterval.getHigh() != null) {
				
				Value objValue = objValueInterval.getHigh();
				String strValue = objValue.getValue() != null ? objValue.getValue().getDisplay() : "";
				
				tbxHighValue.setText(strValue);
				// setValue does not run the click handler, so the high box is enabled here
				// directly and the range listener is not notified.
				ckbxIsRange.setValue(true);
				tbxHighValue.setEnabled(true);
				tbxHighValue.setStyleDependentName("disabled", false);
			}
		}
	}
	
	/**
	 * setRangeListener.
	 * 
	 * @param objListener
	 */
	public void setRangeListener(SpiritRangeListener objListener) {
		// Replaces any earlier listener; passing null turns notification off.
		objRangeListener = objListener;
	}
	
	/**
	 * setItemChangeListener.
	 * 
	 * @param objListener
	 */
	public void setItemChangeListener(final SpiritItemListener objListener) {
		
		//on change handler for lowValue
		tbxLowValue.addChangeHandler(new ChangeHandler() {
			// Each call to setItemChangeListener adds new handlers without removing earlier ones,
			// so every listener added this way is notified. A text box's change event fires when
			// it loses focus after an edit.
			public void onChange(ChangeEvent event) {
				try {
					boolean bolHasContent = hasContent();
					objListener.onItemChange(bolHasContent);
				} catch (Exception e) {
					e.printStackTrace();
					// Errors from hasContent or the listener are shown in an error popup instead
					// of being passed to the caller.
					new SpiritMessagePopup(true).showError("Error in component '"+this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		//on change handler for highValue
		tbxHighValue.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				try {
					boolean bolHasContent = hasContent();
					objListener.onItemChange(bolHasContent);
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '"+this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		//on change handler for ComboBox
		((ValueSetDataProvider)cbxUnit.getDataProvider()).addSelectionListener(new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>(){
			
			// The unit combo reports through its data provider; every selection change, whatever
			// the value of changedExternal, triggers the same hasContent check.
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected, Code oldSelected, String newDisplay, boolean changedExternal) {
				try {
					boolean bolHasContent = hasContent();
					objListener.onItemChange(bolHasContent);
				} catch (Exception e) {
					e.printStackTrace();
					new SpiritMessagePopup(true).showError("Error in component '"+this.getClass().toString()+"'!", SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
	}
	
	/* **************************************************************************
	 * Getters & setters:
	 * **************************************************************************/
	
	/**
	 * isRequired.
	 */
	public boolean isRequired() {
		return bolRequired;
	}
	
	/**
	 * setRequired.
	 */
	public void setRequired(boolean bolRequired) {
		this.bolRequired = bolRequired;
	}
	
	/**
	 * isValid.
	 */
	public boolean isValid() {
		// Returns the last verdict recorded by validate, hasContent or reset; it does not re-check
		// the widgets.
		return bolIsValid;
	}
	
	/**
	 * isRange.
	 * 
	 * @return
	 */
	public boolean isRange() {
		return ckbxIsRange.getValue();
	}

	/**
	 * Change language.
	 */
	@Override
	public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		// Passes the translated "item.unit" text to the combo together with the full language map;
		// onLanguageChange does the same.
		cbxUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
	}
	
	/**
	 * Change language.
	 */
	@Override
	public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
		cbxUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
	}
}
