package com.lanbelor.gwt.valueset.client;

import com.lanbelor.gwt.valueset.client.dataprov.ValueSetDataProvider;

/**
 * A combo over the codes of a value set (its data provider raw, as the callers cast it to the custom type they select).
 */
@SuppressWarnings("rawtypes")
public class SValueSetCombo extends SValueSetComboCustom {

	public SValueSetCombo(SComboCfg cfg, ValueSetDataProvider<Object> dataProvider) {
		super(cfg, dataProvider);
	}

	/**
	 * The flags are those of {@link SComboCfg#SComboCfg(boolean, boolean, boolean, boolean, boolean)}.
	 */
	public SValueSetCombo(ValueSetDataProvider<Object> dataProvider, boolean useNativeComboImpl, boolean searchInCode, boolean searchInDisplay, boolean showCodeAndText, boolean mandatory) {
		this(new SComboCfg(useNativeComboImpl, searchInCode, searchInDisplay, showCodeAndText, mandatory), dataProvider);
	}
}
