/*
 * Registers a client-side module configuration class with the shared class model, keyed by the
 * organizer user management module's resource name. Apart from that registration it adds no
 * behaviour to its base configuration.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.organizerusermanagement;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class OrganizerUserManagementModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = -2854089805473322530L;

	static{
		// Runs once, when the class is initialized, and pairs the module resource's name with this
		// class and a description.
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_ORGANIZER_USER_MANAGEMENT.getName(), OrganizerUserManagementModuleConfig.class, "The client-side configuration of the OrganizerUserManagementModuleConfig");
	}
	
	// Calling this loads the class so the static registration above runs.
	public static void init(){
		
	}
	
	/**
	 * The GWT compiler leaves this out of client code; the method only delegates, so server-side
	 * init behaves exactly as in the parent.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
	}
}
