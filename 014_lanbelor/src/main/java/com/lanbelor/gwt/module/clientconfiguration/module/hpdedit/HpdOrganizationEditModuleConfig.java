/*
 * Registers the HPD organization edit variant with COBClassModel and loads HpdEditData.
 * getHpdEditData then reads that form through a COBIteratorFilterIndexed named HpdEditData.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.hpdedit;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The client-side configuration of the HpdOrganizationEditModule.
 */
public class HpdOrganizationEditModuleConfig extends OrganizationEditModuleConfig {

	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_HPD_ORGANIZATION_EDIT.getName(), HpdOrganizationEditModuleConfig.class, "The client-side configuration of the HpdOrganizationEditModule");
		// HpdEditData's static block in turn initializes HpdEditDataBlock and
		// HpdEditGlobalDataProvider, so the form classes exist before any getter runs.
		HpdEditData.init();
	}

	public HpdEditData getHpdEditData() throws CodeSystemException {
		// A new COBCfg is built on every call, with true in the flag slot where the optional
		// lookups pass false.
		return new COBCfg<HpdEditData>(new COBIteratorFilterIndexed("HpdEditData"), HpdOrganizationEditModuleConfig.class,
				COBCfgValueResolver.COB_ONLY, HpdEditData.class, null, true, "").value(this);
	}
}
