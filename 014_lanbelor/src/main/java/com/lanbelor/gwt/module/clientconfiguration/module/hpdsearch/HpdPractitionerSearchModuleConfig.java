/*
 * Extends the practitioner search config with the HPD search settings. The static block registers
 * the class and initializes the three config classes its getters read. Each getter builds a new
 * COBCfg or AttrCfgBool on every call and returns value(this) for this instance. The standard
 * parameters and the result table are read with true in the flag slot, and the ordering is read
 * with false, which matches the null its own comment allows.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the HpdPractitionerSearchModule.
 */
public class HpdPractitionerSearchModuleConfig extends PractitionerSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_HPD_PRACTITIONER_SEARCH.getName(), HpdPractitionerSearchModuleConfig.class, "The client-side configuration of the HpdPractitionerSearchModule");
		// These run inside the static block, so the classes are initialized before any instance of
		// this config exists.
		HpdSearchStandardParameter.init();
		HpdSearchResultTable.init();
		HpdSearchOrdering.init();
	}

	public HpdSearchStandardParameter getHpdSearchStandardParameter() throws CodeSystemException {
		return new COBCfg<HpdSearchStandardParameter>(new COBIteratorFilterIndexed("HpdSearchStandardParameter"), HpdPractitionerSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchStandardParameter.class, null, true, "").value(this);
	}

	public HpdSearchResultTable getHpdSearchResultTable() throws CodeSystemException {
		return new COBCfg<HpdSearchResultTable>(new COBIteratorFilterIndexed("HpdSearchResultTable"), HpdPractitionerSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchResultTable.class, null, true, "").value(this);
	}

	/**
	 * The sort orders, null when the module offers none.
	 */
	public HpdSearchOrdering getHpdSearchOrdering() throws CodeSystemException {
		return new COBCfg<HpdSearchOrdering>(new COBIteratorFilterIndexed("HpdSearchOrdering"), HpdPractitionerSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchOrdering.class, null, false, "").value(this);
	}

	/**
	 * If a search without hits in the HPD looks for the entered Active Directory id there.
	 */
	public boolean isActiveDirectory() throws CodeSystemException {
		// The Boolean result is unboxed, so a null from value would throw NullPointerException.
		// The fourth argument is true here but false in isUniqueResultSelected.
		return (Boolean) new AttrCfgBool("isActiveDirectory", HpdPractitionerSearchModuleConfig.class, COBCfgValueResolver.COB_ONLY, true, false, "").value(this);
	}

	/**
	 * If a search with a single hit selects it at once.
	 */
	public boolean isUniqueResultSelected() throws CodeSystemException {
		// Same lookup shape as isActiveDirectory, on the isUniqueResultSelected attribute, so a
		// null result would throw the same NullPointerException on unboxing.
		return (Boolean) new AttrCfgBool("isUniqueResultSelected", HpdPractitionerSearchModuleConfig.class, COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}
}
