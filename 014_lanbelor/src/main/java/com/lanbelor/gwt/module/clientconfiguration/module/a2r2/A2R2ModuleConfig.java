package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the A2R2Module.
 */
public class A2R2ModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_A2R2.getName(), A2R2ModuleConfig.class, "The client-side configuration of the A2R2Module");
		A2R2SearchResultFilter.init();
		A2R2SearchResultSorting.init();
		A2R2SearchResultTable.init();
	}

	/**
	 * The filters of the audit event list (child keyed "A2R2SearchResultFilter").
	 */
	public A2R2SearchResultFilter getA2R2SearchResultFilter() throws CodeSystemException {
		return (A2R2SearchResultFilter) child("A2R2SearchResultFilter", A2R2SearchResultFilter.class);
	}

	/**
	 * The sort orders of the audit event list (child keyed "A2R2SearchResultSorting").
	 */
	public A2R2SearchResultSorting getA2R2SearchResultSorting() throws CodeSystemException {
		return (A2R2SearchResultSorting) child("A2R2SearchResultSorting", A2R2SearchResultSorting.class);
	}

	/**
	 * The table of the audit event list (child keyed "A2R2SearchResultTable").
	 */
	public A2R2SearchResultTable getA2R2SearchResultTable() throws CodeSystemException {
		return (A2R2SearchResultTable) child("A2R2SearchResultTable", A2R2SearchResultTable.class);
	}

	/**
	 * The target the documents of an audit event are looked up in.
	 */
	public String getDocumentSearchTarget() throws CodeSystemException {
		return (String) new AttrCfgStr("documentSearchTarget", A2R2ModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	private Object child(String key, Class<?> childClass) throws CodeSystemException {
		return new COBCfg(new COBIteratorFilterIndexed(key), A2R2ModuleConfig.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, childClass, null, false, "").value(this);
	}
}
