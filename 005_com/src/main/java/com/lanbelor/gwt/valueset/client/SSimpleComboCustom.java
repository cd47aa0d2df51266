package com.lanbelor.gwt.valueset.client;

import com.lanbelor.gwt.valueset.client.dataprov.KeyTextPair;
import com.lanbelor.gwt.valueset.client.dataprov.SimpleDataProviderCustom;

/**
 * A combo over an in-memory list of key and text pairs.
 */
public class SSimpleComboCustom<A extends KeyTextPair<?>, B> extends SCombo<SimpleDataProviderCustom<A, B>, A, B> {

	public SSimpleComboCustom(SComboCfg cfg, SimpleDataProviderCustom<A, B> dataProvider) {
		super(cfg, dataProvider);
	}
}
