/*
 * Registers PatientDataBlock and, through PatientDataColumn.init(), the column and field classes.
 * A block holds its columns as child objects and caches nothing. getPatientDataColumns filters the
 * children again on each call.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class PatientDataBlock extends CI {
	private static final long serialVersionUID = 4307398277517342052L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("PatientDataBlock", PatientDataBlock.class,
				"The client-side configuration of the SpiritGwtApplicationModule");
		PatientDataColumn.init();
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		// Only delegates; this class keeps no derived state.
		super.afterInitCS();
	}

	public List<PatientDataColumn> getPatientDataColumns() {
		// Rebuilt on each call from the current children, filtered by the PatientDataColumn class.
		return new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(PatientDataColumn.class) }).getList();
	}
}
