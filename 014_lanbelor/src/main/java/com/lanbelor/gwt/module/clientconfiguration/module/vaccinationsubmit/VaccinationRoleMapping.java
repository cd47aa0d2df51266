/*
 * Exposes three string attributes, named title, role and vaccinationRole, for the vaccination
 * submit configuration. On every call, each getter builds a new AttrCfgStr and reads the value
 * from this instance. If the read throws a CodeSystemException, the getter prints the stack trace
 * and returns null.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceID;

public class VaccinationRoleMapping extends CP {

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		COBClassModel.instance().addClassDef(
				"VaccinationRoleMapping",
				VaccinationRoleMapping.class,
				""
		);
	}

	public static void init() {

	}

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	/**
	 * The two getters below follow the same pattern, and only the attribute name differs. A null
	 * result does not tell the caller whether the read failed.
	 */
	public String getTitle() {
		String name = null;

		AttrCfgStr DCC;
		try {
			DCC = new AttrCfgStr("title", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "");
			name = DCC.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}

		return name;
	}

	public String getRole() {
		String name = null;

		AttrCfgStr DCC;
		try {
			DCC = new AttrCfgStr("role", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "");
			name = DCC.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}

		return name;
	}

	public String getVaccinationRole() {
		String name = null;

		AttrCfgStr DCC;
		try {
			DCC = new AttrCfgStr("vaccinationRole", DocumentReferenceID.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "");
			name = DCC.value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
		}

		return name;
	}

}
