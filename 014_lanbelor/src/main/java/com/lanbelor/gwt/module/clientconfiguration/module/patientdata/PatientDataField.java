/*
 * Registers PatientDataField and exposes the field's attributes. Each getter builds its own
 * descriptor and casts the resolved value. Nothing is cached: afterInitCS only delegates, so every
 * getter call resolves again. getDomain returns the first Domain child, if there is one.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgInt;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchParameter;

import java.util.List;

public class PatientDataField extends CP {
	private static final long serialVersionUID = -6627192926315646832L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef("PatientDataField", PatientDataField.class,
				"The client-side configuration of the SpiritGwtApplicationModule");
	}

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}

	public String getParameterType() throws CodeSystemException {
		// The configured attribute is named "type" but is exposed here as the parameter type.
		AttrCfgStr attributeConfig = new AttrCfgStr("type", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, true, "");
		return (String) attributeConfig.value(this);
	}

	public String getLabel() throws CodeSystemException {
		AttrCfgStr attributeConfig = new AttrCfgStr("label", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, true, "");
		return (String) attributeConfig.value(this);
	}

	public int getDtoIndex() throws CodeSystemException {
		// The cast to int unboxes an Integer, so a null value throws NullPointerException and a
		// non-Integer value throws ClassCastException.
		AttrCfgInt attributeConfig = new AttrCfgInt("dtoIndex", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, false, "");
		return (int) attributeConfig.value(this);
	}

	public String getCodeSystem() throws CodeSystemException {
		AttrCfgStr attributeConfig = new AttrCfgStr("codeSystem", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, false, "");
		return (String) attributeConfig.value(this);
	}

	public String getSchemeSet() throws CodeSystemException {
		AttrCfgStr attributeConfig = new AttrCfgStr("schemeSet", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, null, false, "");
		return (String) attributeConfig.value(this);
	}
	
	public Boolean isMandatory() throws CodeSystemException {
		// Unlike the string getters, this passes false instead of null, and the value is returned
		// as a Boolean wrapper, without unboxing.
		AttrCfgBool attributeConfig = new AttrCfgBool("isMandatory", PatientDataField.class,
				COBCfgValueResolver.COB_ONLY, false, false, "");
		return (Boolean) attributeConfig.value(this);
	}

	public String getRegex() throws CodeSystemException {
		// The descriptor is keyed to PatientSearchParameter.class, although it is read from this
		// PatientDataField object.
		AttrCfgStr attributeConfig = new AttrCfgStr("regex", PatientSearchParameter.class,
				COBCfgValueResolver.COB_ONLY, null, false, "");
		return (String) attributeConfig.value(this);
	}

	public String getRegexMessage() throws CodeSystemException {
		AttrCfgStr attributeConfig = new AttrCfgStr("regexMessage", PatientSearchParameter.class,
				COBCfgValueResolver.COB_ONLY, null, false, "");
		return (String) attributeConfig.value(this);
	}

	public Domain getDomain() throws CodeSystemException {
		// Filters the children by the Domain class. With two Domain children, the first in the
		// list is returned and the second is ignored.
		List<Domain> domains = new IteratorCOBImpl(getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterClass(Domain.class) }).getList();
		// Covers both a null list and an empty one, returning null in either case.
		if (domains == null || domains.size() == 0) {
			return null;
		}
		return domains.get(0);
	}
}
