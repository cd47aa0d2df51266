/*
 * Edits a numeric range as two rows, each a number text box beside a unit combo box, low on row 0
 * and high on row 1. The required flag is passed to the unit combo boxes when init creates them,
 * and the constructors set it before calling init. validate checks each end's value and unit
 * together and that low is not above high, and getValueInterval reads the fields only after
 * validation passes and turns each complete end into a physical-quantity Value. setValueInterval
 * fills the fields the other way, and language events relabel both unit combo boxes.
 */
package com.lanbelor.gwt.ehr.gui.client.widget;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.FlexTable;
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

public class SpiritNumericIntervalItem
    extends FlexTable
    implements LanguageChangeListener
{
    /**
     * Set as the DOM id of the table element in init.
     */
    private String strId;

    private TextBox tbxLowValue;
    private SValueSetComboConceptDescriptor cbxLowUnit;

    private TextBox tbxHighValue;
    private SValueSetComboConceptDescriptor cbxHighUnit;

    private boolean bolRequired;

    public SpiritNumericIntervalItem(String strId)
        throws Exception
    {

        setStyleName("numericItem");

        this.strId = strId;
        this.bolRequired = false;

        init();
    }

    public SpiritNumericIntervalItem(String strId, boolean bolRequired)
        throws Exception
    {

        setStyleName("numericItem");

        this.strId = strId;
        this.bolRequired = bolRequired;

        init();
    }

    public void reset()
        throws Exception
    {
        // Clears both text boxes and both unit selections, leaving the required flag and the
        // layout unchanged.
        tbxLowValue.setText("");
        ((ValueSetDataProvider)cbxLowUnit.getDataProvider()).clearSelection();

        tbxHighValue.setText("");
        ((ValueSetDataProvider)cbxHighUnit.getDataProvider()).clearSelection();

    }

    /**
     * Creates the four input widgets and places them in the grid; the constructors call it only
     * after strId and bolRequired are set, since both are read here.
     */
    private void init()
        throws Exception
    {

        tbxLowValue = ComponentUtilities.createTextBox("value", "textBox-value");
        cbxLowUnit = FormsComboBoxUtilities.createUnitsCombobox(bolRequired);

        tbxHighValue = ComponentUtilities.createTextBox("value", "textBox-value");
        cbxHighUnit = FormsComboBoxUtilities.createUnitsCombobox(bolRequired);

        setWidget(0, 0, tbxLowValue);
        setWidget(0, 1, cbxLowUnit);

        setWidget(1, 0, tbxHighValue);
        setWidget(1, 1, cbxHighUnit);

        this.getCellFormatter().addStyleName(0, 1, "comboBox-unit");
        this.getCellFormatter().addStyleName(1, 1, "comboBox-unit");

        // A failure while setting the element id is printed and ignored, so construction still
        // completes.
        try{
            this.getElement().setId(strId);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean validate()
        throws Exception
    {

        // Short-circuits: the high end is not checked when the low end fails.
        return validateLow() && validateHigh();
    }

    private boolean validateLow()
        throws Exception
    {

        String strLowValue = tbxLowValue.getText();
        String strLowUnit = cbxLowUnit.selectedKey();

        boolean bolLowValueSet = strLowValue != null && !strLowValue.equals("");
        boolean bolLowUnitSet = strLowUnit != null && !strLowUnit.equals("");

        // A value that fails to parse as a float makes the low end invalid whatever the unit.
        if(bolLowValueSet){
            try{
                NumericUtilities.parseStringToFloat(strLowValue);
            }catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
        }

        // An end is valid when both value and unit are set or both are empty; one without the
        // other, such as "5" with no unit, is rejected.
        if(bolRequired && bolLowValueSet && bolLowUnitSet){
            return true;
        }else if(bolLowValueSet && bolLowUnitSet){
            return true;
        }else if(!bolLowValueSet && !bolLowUnitSet){
            return true;
        }else{
            return false;
        }

    }

    private boolean validateHigh()
        throws Exception
    {

        // The low text is read too, because a set high value is compared against the low value.
        String strLowValue = tbxLowValue.getText();
        String strHighValue = tbxHighValue.getText();
        String strHighUnit = cbxHighUnit.selectedKey();

        boolean bolHighValueSet = strHighValue != null && !strHighValue.equals("");
        boolean bolHighUnitSet = strHighUnit != null && !strHighUnit.equals("");

        if(bolHighValueSet){
            try{
                float fltLow = NumericUtilities.parseStringToFloat(strLowValue);
                float fltHigh = NumericUtilities.parseStringToFloat(strHighValue);

                // With low "5" and high "2", 5 > 2 makes the interval invalid; equal values pass.
                if(fltLow > fltHigh){
                    return false;
                }
            }catch(Exception ex){
                ex.printStackTrace();
                return false;
            }
        }

        // As for the low end, value and unit must be set together or both left empty.
        if(bolHighValueSet && bolHighUnitSet){
            return true;
        }else if(!bolHighValueSet && !bolHighUnitSet){
            return true;
        }else{
            return false;
        }
    }

    public ValueInterval getValueInterval()
        throws Exception
    {

        // Returns null, not an exception, when validation fails.
        if(!validate()) return null;

        // Values are trimmed here, so surrounding spaces never reach the stored codes.
        String strLowValue = tbxLowValue.getText().trim();
        String strLowUnit = cbxLowUnit.selectedKey();

        String strHighValue = tbxHighValue.getText().trim();
        String strHighUnit = cbxHighUnit.selectedKey();

        ValueInterval objValueInterval = new ValueInterval();

        // An end left completely empty becomes a null low or high in the result.
        objValueInterval.setLow(getValue(strLowValue, strLowUnit));
        objValueInterval.setHigh(getValue(strHighValue, strHighUnit));

        return objValueInterval;
    }

    /**
     * Builds a Value of data type "PQ" whose value and unit are concept descriptors with code and
     * display both set to the given string; it returns null unless both strings are non-empty.
     */
    private Value getValue(String strValue, String strUnit)
    {
        Value objValue = null;

        if(strValue != null && !strValue.equals("") && strUnit != null && !strUnit.equals("")){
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
     * A null interval, or a null end, leaves the matching fields as they are rather than clearing
     * them.
     */
    public void setValueInterval(ValueInterval objValueInterval)
        throws Exception
    {

        if(objValueInterval != null){
            if(objValueInterval.getLow() != null){
                Value objValue = objValueInterval.getLow();

                // The value is read from its display text but the unit from its code, matching how
                // getValue fills both fields with the same string.
                String strValue = objValue.getValue() != null ? objValue.getValue().getDisplay() : "";
                String strUnit = objValue.getUnit() != null ? objValue.getUnit().getCode() : "";

                tbxLowValue.setText(strValue);
                cbxLowUnit.setSelected(strUnit);
            }

            if(objValueInterval.getHigh() != null){
                Value objValue = objValueInterval.getHigh();

                String strValue = objValue.getValue() != null ? objValue.getValue().getDisplay() : "";
                String strUnit = objValue.getUnit() != null ? objValue.getUnit().getCode() : "";

                tbxHighValue.setText(strValue);
                cbxHighUnit.setSelected(strUnit);
            }
        }
    }

    public boolean isRequired()
    {
        return bolRequired;
    }

    /**
     * Changes only the field; the unit combo boxes keep the flag they were created with in init.
     */
    public void setRequired(boolean bolRequired)
    {
        this.bolRequired = bolRequired;
    }

    /**
     * Both unit combo boxes get the same label, looked up under the key "item.unit".
     */
    @Override
    public void onLanguageInitialRecieve(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        cbxLowUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
        cbxHighUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
    }

    @Override
    public void onLanguageChange(String strSelectedLanguage, HasDirection.Direction objDirection, LanguageProperties objLanguageProperties) {
        cbxLowUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
        cbxHighUnit.changeLanguage(strSelectedLanguage, objLanguageProperties.getInternalMap(), objLanguageProperties.getString("item.unit"));
    }
}
