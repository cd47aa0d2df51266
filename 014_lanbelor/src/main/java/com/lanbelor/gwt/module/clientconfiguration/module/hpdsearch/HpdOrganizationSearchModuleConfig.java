/*
 * Describes the client configuration of the HPD organization search module and registers it in
 * COBClassModel under its module name. Loading the class also initializes the standard parameter,
 * result table and ordering classes, whose static blocks register their own child types in turn.
 * Each getter builds a fresh COBCfg on every call that picks this configuration's child of the
 * given class name and resolves it against this instance.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdsearch;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the HpdOrganizationSearchModule.
 */
public class HpdOrganizationSearchModuleConfig extends OrganizationSearchModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_HPD_ORGANIZATION_SEARCH.getName(), HpdOrganizationSearchModuleConfig.class, "The client-side configuration of the HpdOrganizationSearchModule");
		// Triggers the static blocks of the three child types, so their class definitions are
		// registered whenever this class is loaded.
		HpdSearchStandardParameter.init();
		HpdSearchResultTable.init();
		HpdSearchOrdering.init();
	}

	/**
	 * There is no caching: a new COBCfg is built and resolved on each call.
	 */
	public HpdSearchStandardParameter getHpdSearchStandardParameter() throws CodeSystemException {
		return new COBCfg<HpdSearchStandardParameter>(new COBIteratorFilterIndexed("HpdSearchStandardParameter"), HpdOrganizationSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchStandardParameter.class, null, true, "").value(this);
	}

	public HpdSearchResultTable getHpdSearchResultTable() throws CodeSystemException {
		return new COBCfg<HpdSearchResultTable>(new COBIteratorFilterIndexed("HpdSearchResultTable"), HpdOrganizationSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchResultTable.class, null, true, "").value(this);
	}

	/**
	 * The sort orders, null when the module offers none.
	 */
	public HpdSearchOrdering getHpdSearchOrdering() throws CodeSystemException {
		// Built with false where the two other getters pass true, which matches the null result
		// documented above.
		return new COBCfg<HpdSearchOrdering>(new COBIteratorFilterIndexed("HpdSearchOrdering"), HpdOrganizationSearchModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdSearchOrdering.class, null, false, "").value(this);
	}
}
