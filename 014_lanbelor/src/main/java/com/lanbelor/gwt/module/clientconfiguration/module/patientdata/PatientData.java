/*
 * Registers the PatientData class. Through the chain of init() calls in the static blocks, it also
 * registers PatientDataBlock, PatientDataColumn and PatientDataField. After initialization it
 * keeps its PatientDataBlock children as a list, while the kbsContext attribute is resolved again
 * on each call.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

public class PatientData extends CI {
	private static final long serialVersionUID = -1615983329938137822L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("PatientData", PatientData.class,
				"The client-side configuration of the SpiritGwtApplicationModule");

		// Loading PatientDataBlock runs its static block, which loads PatientDataColumn, which
		// loads PatientDataField, so the whole tree is registered together.
		PatientDataBlock.init();
	}

	/**
	 * Starts as an empty list, so calls before afterInitCS get no blocks rather than null.
	 */
	protected List<PatientDataBlock> patientDataBlocks = new ArrayList<>();

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Keeps only children whose class matches PatientDataBlock; children of other types are
		// skipped.
		patientDataBlocks = new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(PatientDataBlock.class) }).getList();
	}

	public List<PatientDataBlock> getPatientDataBlocks() {
		return patientDataBlocks;
	}

	public String getKBSContext() throws CodeSystemException {
		// A new descriptor is built on each call, with null where the other descriptors pass a
		// literal value.
		AttrCfgStr attributeConfig = new AttrCfgStr("kbsContext", PatientData.class,
				COBCfgValueResolver.COB_ONLY, null, false,
				"");
		return (String) attributeConfig.value(this);

	}
}
