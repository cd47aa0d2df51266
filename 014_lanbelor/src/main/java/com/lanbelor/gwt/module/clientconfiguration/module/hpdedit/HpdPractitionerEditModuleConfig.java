/*
 * Registers the HPD practitioner edit variant with COBClassModel and loads the two form classes
 * its getters read: HpdEditData for the edit form and ADEditData for the Active Directory blocks.
 * Each getter builds a new COBCfg on every call and returns its value(this) for this instance.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the HpdPractitionerEditModule.
 */
public class HpdPractitionerEditModuleConfig extends PractitionerEditModuleConfig {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_HPD_PRACTITIONER_EDIT.getName(), HpdPractitionerEditModuleConfig.class, "The client-side configuration of the HpdPractitionerEditModule");
		HpdEditData.init();
		// ADEditData's static block initializes ADEditDataBlock, which in turn initializes
		// HpdEditDataBlockField.
		ADEditData.init();
	}

	/**
	 * Passes true in the flag slot, unlike getADEditData, which passes false.
	 */
	public HpdEditData getHpdEditData() throws CodeSystemException {
		return new COBCfg<HpdEditData>(new COBIteratorFilterIndexed("HpdEditData"), HpdPractitionerEditModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdEditData.class, null, true, "").value(this);
	}

	/**
	 * The Active Directory blocks; null when the practitioners are bound to no Active Directory.
	 */
	public ADEditData getADEditData() throws CodeSystemException {
		return new COBCfg<ADEditData>(new COBIteratorFilterIndexed("ADEditData"), HpdPractitionerEditModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, ADEditData.class, null, false, "").value(this);
	}
}
