/*
 * Holds a set of VaccinationRoleMapping children. Loading the class registers it and makes
 * VaccinationRoleMapping register too. getVaccinationRoleMappings filters this object's children
 * by that class and returns them as a list.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.vaccinationsubmit;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class VaccinationRoleMappings extends CI {

	private static final long serialVersionUID = 2318290711108288027L;

	static {
		COBClassModel.instance().addClassDef(
				"VaccinationRoleMappings",
				VaccinationRoleMappings.class,
				""
		);
		VaccinationRoleMapping.init();
	}

	public static void init() {
	}

	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	public List<VaccinationRoleMapping> getVaccinationRoleMappings() {
		// A fresh iterator is built from getChilds on each call, and children of any other class
		// are left out of the list.
		IteratorCOBImpl iter = new IteratorCOBImpl(this.getChilds(),
				new COBIteratorFilter[]{new COBIteratorFilterClass(VaccinationRoleMapping.class)});
		return iter.getList();
	}

}
