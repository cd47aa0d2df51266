package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.gwt.ehr.gui.client.listener.SpiritItemListener;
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
 * FormComponent realizing input of a numeric value and unit.
 * The view consists of a TextBox for numeric values and
 * a ValueSetComboBox for units.
 * The provided unit scheme can be either
 * SchemeSetDefinition.Units or any other set of code units in general.
 *
 */
public class SpiritNumericItem extends FlexTable implements LanguageChangeListener {

	// Identifier
	private String strId;
	
	// Numeric value text box
	private TextBox tbxValue;
	// Unit combo box
	private SValueSetComboConceptDescriptor cbxUnit;
	
	// If this component is a required component,
	// i.e. it must be filled with a valid value (pair).
	private boolean bolRequired;
	// If this component contains valid form data
	private boolean bolIsValid;
	
	/**
	 * Constructor for standard unit options.
	 * 
	 * @param strId Identifier for this component	
	 * @throws Exception
	 */
	public SpiritNumericItem(String strId) throws Exception {
		// The first two constructors differ only in bolRequired: this one makes the item optional,
		// and both use the "numericItem" style and the standard Units scheme.
		super();
		
		setStyleName("numericItem");
		this.strId = strId;
		bolRequired = false;
		// An item starts out valid, so isValid() is true until hasContent() or validate() records
		// an error.
		bolIsValid = true;
		
		// Call initialization procedure
		init(SchemeSetDefinition.Units);
	}
	
	/**
	 * Constructor for standard unit options.
	 * Requires initialization to construct a fully configured
	 * component, e.g. registering change listeners.
	 * 
	 * @param strId Identifier for this component	
	 * @param bolRequired Whether the item must contain a value.
	 * @throws Exception
	 */
	public SpiritNumericItem(String strId, boolean bolRequired) throws Exception {
		super();
		
		setStyleName("numericItem");
		this.strId = strId;
		this.bolRequired = bolRequired;
		bolIsValid = true;
		
		// Call initialization procedure
		init(SchemeSetDefinition.Units);
	}
	
	/**
	 * Constructor for generic unit options.
	 * Requires initialization to construct a fully configured
	 * component, e.g. registering change listeners.
	 * 
	 * @param strId Identifier for this component
	 * @param bolRequired Whether the item must contain a value.
	 * @param enmTypeUnits Unit scheme for this component.
	 * @throws Exception
	 */
	public SpiritNumericItem(String strId, boolean bolRequired,
							 SchemeSetDefinition enmTypeUnits) throws Exception {
		super();
		
		// This constructor styles the table "value-unit", not "numericItem" like the other two, so
		// CSS written for one name does not reach these instances.
		setStyleName("value-unit");
		this.strId = strId;
		this.bolRequired = bolRequired;
		bolIsValid = true;
		
		// Call initialization procedure
		init(enmTypeUnits);
	}
	
	/**
	 * Initialization procedure to construct the forms
	 * structure.
	 * 
	 * @throws Exception
	 */
	private void init(SchemeSetDefinition enmTypeUnits) throws Exception {
		
		// Create text box for entering the value
		tbxValue = ComponentUtilities.createTextBox("value", "textBox-value");
		
		// Create combo box for selecting the unit
		cbxUnit = FormsComboBoxUtilities.createCombobox(enmTypeUnits, bolRequired);
		
		// Create form from components
		setWidget(0, 0, tbxValue);
		// Column 0 holds the value box and column 1 the unit combo. Only the unit cell gets an
		// extra cell style.
		setWidget(0, 1, cbxUnit);
		getCellFormatter().addStyleName(0, 1, "comboBox-unit");
		
		// A failure to set the DOM id is only logged, so construction still finishes without an
		// id.
		try {
			// Get the element behind this flex table
			Element objElement = this.getElement();
			// Set the element's id
			objElement.setId(strId);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set listener for change of single components (the text box
	 * and the combo box for value and unit respectively.
	 * 
	 * @param objListener ChangeListener for change events of the forms.
	 */
	public void setItemChangeListener(final SpiritItemListener objListener) {
		// Listen for changes of the text box
		tbxValue.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				try {
					// Check if both value and unit are selected
					// and notify listener that component changed
					// validity
					String strValue = tbxValue.getText().trim();
					// Both handlers use the same rule: true only when the trimmed text is
					// non-empty and a unit is selected. No numeric parse happens here, so text the
					// parser would reject still reports true.
					Code objUnit = cbxUnit.getDataProvider().selected();
					if(strValue == null || strValue.equals("") || objUnit == null)
						objListener.onItemChange(false);
					else
						objListener.onItemChange(true);
				} catch(Exception e) {
					// Errors are logged and shown in a popup instead of leaving the event handler.
					// Here this is the anonymous handler, so the title names that class.
					e.printStackTrace();
					(new SpiritMessagePopup(true)).showError("Error in component '" + this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
		
		// Listen for changes of the combo box
		cbxUnit.getDataProvider().addSelectionListener(
				new DataProviderSelectionListenerValueSetCustom<ConceptDescriptor>() {
			@Override
			public void selectionChanged(ValueSetDataProvider<ConceptDescriptor> dp, Code newSelected,
					Code oldSelected, String newDisplay, boolean changedExternal) {

				try {
					// Check if both value and unit are selected
					// and notify listener that component changed
					// validity
					String strValue = tbxValue.getText().trim();
					// The unit comes from the event's newSelected argument, not from the data
					// provider as in the text-box handler.
					if(strValue == null || strValue.equals("") || newSelected == null)
						objListener.onItemChange(false);
					else
						objListener.onItemChange(true);
				} catch(Exception e) {
					e.printStackTrace();
					(new SpiritMessagePopup(true)).showError("Error in component '" + this.getClass().toString() + "'!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
			}
		});
	}
	
	/**
	 * Set the component to a particular unit.
	 * 
	 * @param strUnit Unit identifier for the unit scheme of this component.
	 * @throws Exception
	 */
	public void setUnit(String strUnit) throws Exception {
		cbxUnit.setSelected(strUnit);
	}
	
	/**
	 * Reset the form's data by clearing the 
	 * component's data field
	 * 
	 * @throws Exception
	 */
	public void reset() throws Exception {
		
		// Clear text box
		tbxValue.setText("");
		
		// Clear combo box
		cbxUnit.getDataProvider().clearSelection();
		cbxUnit.setRefreshOnFocus();
		
		// The item has no content after this reset
		bolIsValid = true;
	}
	
	/**
	 * Enable or disable the component.
	 * 
	 * @param bolEnabled <code>true</code> to enable the component.
	 */
	public void setEnabled(boolean bolEnabled) {
		tbxValue.setEnabled(bolEnabled);
		cbxUnit.setEnabled(bolEnabled);
	}
	
	/**
	 * Checks whether the text box is filled
	 * and an entry from the combo box is selected
	 * respectively.
	 * 
	 * @return <code>true</code> iff a valid value and a unit are set.
	 */
	public boolean hasContent() {
		// Get text box's value
		String strValue = tbxValue.getText();
		// Get combo box selection
		String strUnit = cbxUnit.selectedKey();
		
		// Check if the user has entered data at all
		// and if the data entered is in fact valid
		boolean bolValueSet = (strValue != null && !strValue.trim().equals(""));
		// The value text is trimmed before the emptiness test, but the unit key is tested as it
		// is.
		boolean bolUnitSet = (strUnit != null && !strUnit.equals(""));
		
		// hasContent() can only clear bolIsValid and never sets it back to true. Only validate()
		// and reset() do that.
		if(bolValueSet) {
			// Text the parser rejects makes the item invalid and returns false before the unit is
			// even looked at.
			try { NumericUtilities.parseStringToFloat(strValue); }
			catch(Exception e) { e.printStackTrace(); bolIsValid = false; return bolIsValid; }
		}
		
		// If both value and unit are set
		// -> return true
		if(bolValueSet && bolUnitSet)
			return true;
		// If the value is set but no unit
		// -> return false and set internal error indicator
		else if(bolValueSet && !bolUnitSet) {
			// A value without a unit is an error. Two empty fields are not, so an empty optional
			// item stays valid.
			bolIsValid = false;
			return false;
		}
		// The user has not entered any data at all
		// -> return false without internal error indicator
		else
			return false;
	}
	
	/**
	 * Export input data into a Value object.
	 * The object's data type is automatically set to "PQ".
	 * 
	 * @return Value object representing a PQ exported from the forms.
	 * @throws Exception
	 */
	public Value getValue() throws Exception {
		// Export exactly all the data entered if it makes up
		// a valid value pair
		// Otherwise return null
		if(!hasContent()) { return null; }
		
		// Get text box's value
		String strValue = tbxValue.getText().trim();
		// Get combo box selection
		String strUnit = cbxUnit.selectedKey();
		
		// Set up concept string value
		ConceptDescriptor objVal = new ConceptDescriptor();
		// The trimmed text becomes both code and display. setValue() reads the display back.
		objVal.setCode(strValue);
		objVal.setDisplay(strValue);
		
		// Set up unit from selected combo box value
		ConceptDescriptor objUnit = new ConceptDescriptor();
		// The unit key becomes both code and display. setValue() reads the code back.
		objUnit.setCode(strUnit);
		objUnit.setDisplay(strUnit);
		
		// Set up value object
		Value objValue = new Value();
		// The data type is always "PQ", whatever unit scheme the combo was built with.
		objValue.setDataType("PQ");
		objValue.setValue(objVal);
		objValue.setUnit(objUnit);
		
		return objValue;
	}
	
	/**
	 * Import a Value object into this form.
	 * The object is decomposed into value and unit and 
	 * entered into both form elements.
	 * 
	 * @param objValue Value object representing a PQ to import.
	 * @throws Exception
	 */
	public void setValue(Value objValue) throws Exception {
		// A null import leaves the current input as it is. It does not clear it.
		if(objValue == null) { return; }
		
		String strValue = "";
		if(objValue.getValue() != null)
			strValue = objValue.getValue().getDisplay();
		// A missing unit is passed to the combo as "".
		String strUnit = "";
		if(objValue.getUnit() != null)
			strUnit = objValue.getUnit().getCode();
		
		// Set the data supplied
		tbxValue.setText(strValue);
		cbxUnit.setSelected(strUnit);
	}
	
	/**
	 * Validates the data entered into both for elements.
	 */
	public boolean validate() {
		
		// If the field is required and it does not have content
		// -> It is invalid
		// Otherwise -> Is is valid
		if(bolRequired && !hasContent()) {
			// Because of the && short-circuit, an optional item never calls hasContent() here. It
			// is marked valid even with unparsable text or a missing unit.
			bolIsValid = false;
			return false;
		} else {
			bolIsValid = true;
			return true;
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
	 * Getter for inner forms component cbxUnit.
	 * 
	 * @return Inner forms component cbxUnit.
	 */
	public SValueSetComboConceptDescriptor getUnitCombobox() { return cbxUnit; }
	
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
		// Both language callbacks do the same thing: they relabel the unit combo from the
		// "item.unit" key.
		cbxUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
	}

	@Override
	public void onLanguageChange(String strLanguage,
			HasDirection.Direction enmDirection,
			LanguageProperties objLanguageProperties) {
		cbxUnit.changeLanguage(strLanguage, objLanguageProperties.getInternalMap(),
				objLanguageProperties.getString("item.unit"));
	}
}
