/*
 * Registers PatientDataColumn and PatientDataField. The column's grid string is resolved on
 * demand, while its PatientDataField children are gathered once, in afterInitCS, through a static
 * iterator descriptor and then served from a field.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.List;

public class PatientDataColumn extends CP {
	private static final long serialVersionUID = 4307398277517342052L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("PatientDataColumn", PatientDataColumn.class,
				"The client-side configuration of the SpiritGwtApplicationModule");
		PatientDataField.init();
	}

	public String getGrid() throws CodeSystemException {
		// A new descriptor is built on each call, and the resolved value is cast to String.
		AttrCfgStr attributeConfig = new AttrCfgStr("grid", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, true,
				"");
		return (String) attributeConfig.value(this);

	}

	@GwtIncompatible
	private static final CobCfgIterator<PatientDataField> patientDataFieldsCfg = new CobCfgIterator<>(
			new COBIteratorFilterClass(PatientDataField.class), PatientDataColumn.class, PatientDataField.class,
			false, "patientDataFields");

	/**
	 * Stays null until afterInitCS runs, so getPatientDataFields returns null before that.
	 */
	protected List<PatientDataField> patientDataFields = null;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The resolved value is cast to IteratorCOB, and getList turns it into the field list.
		this.patientDataFields = ((IteratorCOB) patientDataFieldsCfg.value(this)).getList();
	}

	public List<PatientDataField> getPatientDataFields() {
		return patientDataFields;
	}
}
