/*
 * Value-set combo box whose selection is a Value wrapping a concept descriptor.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.cda.base.data.Value;
import com.lanbelor.gwt.valueset.client.SComboCfg;
import com.lanbelor.gwt.valueset.client.SValueSetComboCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

public class SValueSetComboValue extends SValueSetComboCustom<Value> {
	public SValueSetComboValue(SComboCfg cfg, ValueSetDataProvider<Value> dataProvider) {
		super(cfg, dataProvider);
	}
	
	/*
	 * SET Selected Custom
	 */
	public void setSelectedCustom(Value v) throws Exception {
		// The shown text is the wrapped descriptor's display; a null Value, or a Value without a
		// descriptor, passes null text.
		setSelectedCustom(
				v, 
				(v != null && 
				v.getValue() != null) ? 
						v.getValue().getDisplay() : null);
	}
}
