package com.lanbelor.gwt.valueset.client;

import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;
import com.lanbelor.valueset.model.interfaces.Code;

/**
 * A combo over the codes of a value set whose selection is also given as the caller's own type C
 * (through the provider's selection converter).
 */
public class SValueSetComboCustom<C> extends SCombo<ValueSetDataProvider<C>, Code, C> {

	public SValueSetComboCustom(SComboCfg cfg, ValueSetDataProvider<C> dataProvider) {
		super(cfg, dataProvider);
	}
}
