/*
 * Registers an e-card module configuration under MODULE_ECARD_SVDIREKT and adds nothing beyond
 * SpiritGwtApplicationModuleConfig.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.ecard;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class ECardSVDirektModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = -7782685746536174960L;
	
	static {
		COBClassModel.instance().addClassDef(
        		ModuleResource.MODULE_ECARD_SVDIREKT.getName() ,
			ECardSVDirektModuleConfig.class, 
			"The client-side configuration of the SpiritGwtApplicationModule" );
	}
	
	/**
	 * Has no body; invoking it makes the JVM initialize the class, which runs the static
	 * registration.
	 */
	public static void init()
	{
		
	}

	/**
	 * GwtIncompatible keeps this override out of client compilation; it only calls the parent.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS()
			throws CodeSystemException {
		
		super.afterInitCS();
		

	}

}
