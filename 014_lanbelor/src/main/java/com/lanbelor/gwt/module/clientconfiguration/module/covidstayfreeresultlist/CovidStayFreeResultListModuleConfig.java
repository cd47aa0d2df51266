/*
 * Client-side configuration for one module, registered in the COBClassModel class model under the
 * module's resource name on class initialization, adding a single boolean switch for determining
 * an expiration date.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreeresultlist;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

public class CovidStayFreeResultListModuleConfig extends SpiritGwtApplicationModuleConfig
{
	private static final long serialVersionUID = -8524307655258328276L;
	static
	{
		COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_COVID_STAY_FREE_RESULT_LIST.getName(),
				CovidStayFreeResultListModuleConfig.class,
				"The client-side configuration of the CovidStayFreeResultListModuleConfig");
	}

	/**
	 * Has no body; calling it is enough to initialize the class and run the registration block.
	 */
	public static void init()
	{
	}
	
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
	}

	/**
	 * Defaults to true, so an instance whose setter is never called keeps the switch on.
	 */
	protected boolean determineExpirationDate = true;

	public boolean isDetermineExpirationDate()
	{
		return determineExpirationDate;
	}

	public void setDetermineExpirationDate(boolean determineExpirationDate)
	{
		this.determineExpirationDate = determineExpirationDate;
	}
}
