package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.dom.client.Element;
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
import com.lanbelor.gwt.ehr.gui.client.utilities.ComponentUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.FormsComboBoxUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.NumericUtilities;
import com.lanbelor.gwt.ehr.gui.client.utilities.SValueSetComboConceptDescriptor;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

/**
 * Rate input: a low value, optionally a high value when "Range" is checked, a quantity unit and a
 * per-time unit. It is exported as a ValueInterval of "PQ" values whose unit is both keys joined
 * together.
 */
public class SpiritRateQuantityItem extends FlexTable implements LanguageChangeListener {

	private String strId; 

	private CheckBox ckbxIsRange;
	private TextBox tbxLowValue;
	private Label lblTill;
	private TextBox tbxHighValue;
	private SValueSetComboConceptDescriptor cbxQuantityUnit;
	private SValueSetComboConceptDescriptor cbxTimeUnit;

	// If this component is a required component,
	// i.e. it must be filled with a valid value (pair).
	private boolean bolRequired;
	// If this component contains valid form data
	private boolean bolIsValid;
	
	public SpiritRateQuantityItem(String strId) throws Exception {
		super();
		
		setStyleName("numericItem");
		this.strId = strId;
		bolRequired = false;
		bolIsValid = true;
		
		// Call initialization procedure
		init();
	}
	
	public SpiritRateQuantityItem(String strId, boolean bolRequired) throws Exception {
		super();

		setStyleName("numericItem");
		this.strId = strId;
		this.bolRequired = bolRequired;
		bolIsValid = true;
		
		// Call initialization procedure
		init();
	}
	



	/**
	 * Reset the form's data by clearing the 
	 * component's data field
	 * 
	 * @throws Exception
	 */
	public void reset() throws Exception {
		
		
		// Clear the range child elements
		ckbxIsRange.setValue(false);
		tbxLowValue.setText("");
		tbxHighValue.setText("");
		// The high box is disabled and marked with the "disabled" dependent style, matching the
		// unchecked range box.
		tbxHighValue.setEnabled(false);
		tbxHighValue.setStyleDependentName("disabled", true);
		
		// Clear combo box
		((ValueSetDataProvider) cbxQuantityUnit.getDataProvider()).clearSelection();
		((ValueSetDataProvider) cbxTimeUnit.getDataProvider()).clearSelection();
		

		// reset() runs during init(), so every widget it touches must already exist by then.
		bolIsValid = true;
	}
	
	private void init() throws Exception {
		// Range check box enabling the high value
		ckbxIsRange = new CheckBox("Range");
		// Turning the range off also clears the high text, so no stale high value stays behind
		// once it is hidden.
		ckbxIsRange.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if(ckbxIsRange.getValue()) {
					tbxHighValue.setEnabled(true);
					tbxHighValue.setStyleDependentName("disabled", false);
				} else {
					tbxHighValue.setText("");
					tbxHighValue.setEnabled(false);
					tbxHighValue.setStyleDependentName("disabled", true);
				}
			}
		});
		
		tbxLowValue = ComponentUtilities.createTextBox("value");
		lblTill = ComponentUtilities.createLabel(" - ");
		tbxHighValue = ComponentUtilities.createTextBox("value");

		
		// Create combo box for selecting the unit
		cbxQuantityUnit = FormsComboBoxUtilities.createRateQuantityUnitsCombobox(bolRequired);
		cbxTimeUnit = FormsComboBoxUtilities.createPerTimeUnitsCombobox(bolRequired);

		
        // Create form from components
		setWidget(0, 0, ckbxIsRange);
		setWidget(0, 1, tbxLowValue);
		setWidget(0, 2, lblTill);
		setWidget(0, 3, tbxHighValue);
		// An empty label in column 4 sits between the high value and the unit combos, styled as
		// "label-placeholder".
		setWidget(0, 4, new Label());
		setWidget(0, 5, cbxQuantityUnit);
		setWidget(0, 6, cbxTimeUnit);
		// Add styles for this element
        getCellFormatter().addStyleName(0, 0, "rateCheckBox-range");
        getCellFormatter().addStyleName(0, 1, "rateValue");
        getCellFormatter().addStyleName(0, 2, "label-till");
        getCellFormatter().addStyleName(0, 3, "rateValue");
        getCellFormatter().addStyleName(0, 4, "label-placeholder");
        getCellFormatter().addStyleName(0, 5, "rateQuantityUnit");
        getCellFormatter().addStyleName(0, 6, "rateQuantityUnit");
		
		// A failure to set the id is only logged. The reset() call that follows puts the checkbox,
		// high box and combos into the unchecked initial state.
		try {
			// Get the element behind this flex table
			Element objElement = this.getElement();
			// Set the element's id
			objElement.setId(strId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Reset the component to set the initial state
		reset();
	}
	
	/**
	 * Validate the user input data.
	 * 
	 * @return <code>true</code> iff the user input is valid.
	 * 			<code>false</code> otherwise.
	 * @throws Exception
	 */
	public boolean validate() throws Exception {
		
		// Check if range entry is used or not
		if(ckbxIsRange.getValue()) {
			// With a range, the && skips validateHigh() once the low part has already failed.
			bolIsValid = validateLow() && validateHigh();
			return bolIsValid;
		} else {
			bolIsValid = validateLow();
			return bolIsValid;
		}
	}
	
	/**
	 * Examples: required with a value and a quantity unit is valid without a time unit. Any
	 * selected time unit is valid even with no value. A value and quantity unit without a time
	 * unit fail when the item is optional. A value without a quantity unit also fails.
	 */
	private boolean validateLow() throws Exception {
		// Get text box's value
		String strLowValue = tbxLowValue.getText();
		// Get combo box selection
		String strQuantityUnit = cbxQuantityUnit.selectedKey(); 
		String strTimeUnit = cbxTimeUnit.selectedKey();
		
		// Check if the user has entered data at all
		// and if the data entered is in fact valid
		boolean bolLowValueSet = (strLowValue != null && !strLowValue.trim().equals(""));
		boolean bolQuantityUnitSet = (strQuantityUnit != null && !strQuantityUnit.equals(""));
		boolean bolTimeUnitSet = (strTimeUnit != null && !strTimeUnit.equals(""));
		
		if(bolLowValueSet) {
			// A low text the parser rejects fails before any unit check.
			try { NumericUtilities.parseStringToFloat(strLowValue); }
			catch(Exception e) { e.printStackTrace(); return false; } // invalid value
		}
		
		// A required item is valid as soon as value and quantity unit are set
		if(bolRequired && bolLowValueSet && bolQuantityUnitSet)
			return true;
		
		// Valid if all three components are set, if neither value nor
		// quantity unit is set, or if no value is set but the time unit is
		if( (bolLowValueSet && bolQuantityUnitSet && bolTimeUnitSet)
				|| (!bolLowValueSet && !bolQuantityUnitSet)
				|| (!bolLowValueSet && bolTimeUnitSet) )
			return true;
		
		return false;
	}
	
	/**
	 * This is only called in range mode. It rechecks the units against the high value alone.
	 */
	private boolean validateHigh() throws Exception {
		// Get text box's value
		String strLowValue = tbxLowValue.getText();
		String strHighValue = tbxHighValue.getText();
		// Get combo box selection
		String strQuantityUnit = cbxQuantityUnit.selectedKey(); 
		String strTimeUnit = cbxTimeUnit.selectedKey();
		
		// Check if the user has entered data at all
		// and if the data entered is in fact valid
		boolean bolHighValueSet = (strHighValue != null && !strHighValue.trim().equals(""));
		boolean bolQuantityUnitSet = (strQuantityUnit != null && !strQuantityUnit.equals(""));
		boolean bolTimeUnitSet = (strTimeUnit != null && !strTimeUnit.equals(""));
		
		if(bolHighValueSet) {
			try {
				// Check if each value input is valid
				float fltLow = NumericUtilities.parseStringToFloat(strLowValue);
				float fltHigh = NumericUtilities.parseStringToFloat(strHighValue);
				// Check if low is smaller or equals high
				if(fltLow > fltHigh)
					return false;
			} catch(Exception e) { e.printStackTrace(); return false; } // invalid value
		}
		
		// All three components are set or none of them is set,
		// thus, everything is fine
		if( (bolHighValueSet && bolQuantityUnitSet && bolTimeUnitSet)
				|| (!bolHighValueSet && !bolQuantityUnitSet && !bolTimeUnitSet) )
			return true;
		
		// Every partial combination fails, e.g. range checked and both units chosen but the high
		// box left empty.
		return false;
	} 
	
	/**
	 * Get a value interval describing the user input.
	 * Only valid data is processed and a ValueInterval with
	 * a inner Value is returned.
	 * 
	 * @return A ValueInterval describing the user input.
	 * @throws Exception
	 */
	public ValueInterval getValueInterval() throws Exception {
		// If the user has entered data at all
		// and the data entered is not valid -> return null
		if(validate() == false) { return null; }
		
		// Get text box's value
		String strLowValue = tbxLowValue.getText().trim();
		// Get combo box selection
		String strQuantityUnit = cbxQuantityUnit.selectedKey();
		String strTimeUnit = cbxTimeUnit.selectedKey();
		
		// The keys are joined with no separator. setValueInterval() splits them again at the last
		// '/'. A null key would be appended as the text "null".
		String strUnit = strQuantityUnit + strTimeUnit;
		
		// Setup value interval object
		ValueInterval objValueInterval = new ValueInterval();
		// getValue() returns null when the text or the joined unit is empty, so the interval can
		// carry a null low.
		objValueInterval.setLow(getValue(strLowValue, strUnit));
		
		if(ckbxIsRange.getValue()) {
			// Get text box's value
			String strHighValue = tbxHighValue.getText().trim();
			// The high value is read only in range mode, so an unchecked range never exports a
			// high bound.
			objValueInterval.setHigh(getValue(strHighValue, strUnit));
		}
		
		return objValueInterval;
	}
	
	/**
	 * Builds the same "PQ" shape as SpiritNumericItem.getValue(): the text as value code and
	 * display, the unit as unit code and display.
	 */
	private Value getValue(String strValue, String strUnit) {
		Value objValue = null;
		
		// If the entered values are valid to describe a value
		// -> Create the value object
		if(strValue != null && !strValue.equals("") &&
				strUnit != null && !strUnit.equals("")) {
			// Set up concept string value
			ConceptDescriptor objVal = new ConceptDescriptor();
			objVal.setCode(strValue);
			objVal.setDisplay(strValue);
			
			// Set up unit from selected combo box value
			ConceptDescriptor objUnit = new ConceptDescriptor();
			objUnit.setCode(strUnit);
			objUnit.setDisplay(strUnit);
			
			// Set up value object
			objValue = new Value();
			objValue.setDataType("PQ");
			objValue.setValue(objVal);
			objValue.setUnit(objUnit);
		}
		
		return objValue;
	}
	
	/**
	 * Import a ValueInterval object into this form.
	 * The object is decomposed into its inner values and units and 
	 * entered respectively into the form elements.
	 * 
	 * @param objValueInterval The ValueInterval to import.
	 * @throws Exception
	 */
	public void setValueInterval(ValueInterval objValueInterval) throws Exception {
		if(objValueInterval == null) { return; }
		
		if(objValueInterval.getLow() != null) {
			// Get the first value object
			Value objValue = objValueInterval.getLow();

			// Get the inner first values from the first value object
			String strValue = "";
			if(objValue.getValue() != null)
				strValue = objValue.getValue().getDisplay();
			// A missing unit stays null here, and the split below is skipped.
			String strUnit = null;
			if(objValue.getUnit() != null)
				strUnit = objValue.getUnit().getCode();
			
			tbxLowValue.setText(strValue);
			
			int intIndex = -1;
			if(strUnit != null)
				intIndex = strUnit.lastIndexOf('/');
			// The unit is split only when a '/' follows at least one character. For example,
			// "mg/h" splits at index 2 into "mg" and "/h": the slash stays with the time part.
			// Units with no '/' or a leading '/' leave both combos unchanged.
			if(intIndex > 0 && intIndex < strUnit.length()) {
				// Split the unit into quantity unit and time unit
				String strQuantityUnit = strUnit.substring(0, intIndex);
				String strTimeUnit = strUnit.substring(intIndex);

				cbxQuantityUnit.setSelected(strQuantityUnit);
				cbxTimeUnit.setSelected(strTimeUnit);
			}
		}
		
		if(objValueInterval.getHigh() != null) {			
			// Get the second value object
			Value objValue = objValueInterval.getHigh();
			
			// Get the inner second values from the second value object
			String strValue = "";
			if(objValue.getValue() != null)
				strValue = objValue.getValue().getDisplay();
			
			tbxHighValue.setText(strValue);
			// Enable the range checkbox
			ckbxIsRange.setValue(true);
			tbxHighValue.setEnabled(true);
			tbxHighValue.setStyleDependentName("disabled", false);
		}
	}
	
	/**
	 * Return the required attribute of the component.
	 */
	public boolean isRequired() {
		return bolRequired;
	}
	
	/**
	 * Set the required attribute of the component.
	 * 
	 * @param bolRequired Required attribute
	 */
	public void setRequired(boolean bolRequired) {
		this.bolRequired = bolRequired;
	}
	
	/**
	 * Retuns whether this item contains valid data.
	 */
	public boolean isValid() {
		return bolIsValid;
	}
	
	@Override
	public void onLanguageInitialRecieve(String strLanguage,
			HasDirection.Direction enmDirection,
			LanguageProperties objLanguageProperties) {

		// Both combos get the same "item.unit" label.
		cbxQuantityUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
		cbxTimeUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
	}

	@Override
	public void onLanguageChange(String strLanguage,
			HasDirection.Direction enmDirection,
			LanguageProperties objLanguageProperties) {

		cbxQuantityUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
		cbxTimeUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
	}
}
