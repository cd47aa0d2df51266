package com.lanbelor.gwt.valueset.client;

import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPairItem;
import com.lanbelor.gwt.valueset.client.dataprov.SimpleDataProvider;

/**
 * A combo over plain key and text pairs, with the default configuration.
 */
public class SSimpleCombo extends SSimpleComboCustom<KeyTextPairItem, Object> {

	public SSimpleCombo(SimpleDataProvider dataProvider) {
		super(null, dataProvider);
	}
}
