/*
 * Value-set combo box whose selection is a ConceptDescriptor.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.gwt.valueset.client.SComboCfg;
import com.lanbelor.gwt.valueset.client.SValueSetComboCustom;
import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

public class SValueSetComboConceptDescriptor extends SValueSetComboCustom<ConceptDescriptor> {

	public SValueSetComboConceptDescriptor(SComboCfg cfg, ValueSetDataProvider<ConceptDescriptor> dataProvider) {
		super(cfg, dataProvider);
	}
	
	/*
	 * SET Selected Custom
	 */
	public void setSelectedCustom(ConceptDescriptor v) throws Exception {
		// Passes the descriptor's display as the shown text, or null when no descriptor is given,
		// to the inherited two-argument setter.
		setSelectedCustom(
				v, 
				(v != null) ? 
						v.getDisplay() : null);
	}

}
