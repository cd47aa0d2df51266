/*
 * Client-side configuration for one module that adds no settings of its own; its static block
 * registers the class in the COBClassModel class model under the module's resource name when the
 * class is initialized.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreerapidtest;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class CovidStayFreeRapidTestModuleConfig extends SpiritGwtApplicationModuleConfig
{

	private static final long serialVersionUID = 6238892446716135363L;

	static
	{
		COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_COVID_STAY_FREE_RAPID_TEST.getName(),
				CovidStayFreeRapidTestModuleConfig.class,
				"The client-side configuration of the CovidStayFreeRapidTestModuleConfig");
	}

	public static void init()
	{
	}
    
	/**
	 * Only delegates to the base class; being marked GWT-incompatible keeps it out of the
	 * client-side compiled code.
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
	}
}
