/*
 * Client-side configuration for one module, registered in the COBClassModel class model under that
 * module's resource name as soon as the class is initialized. Beyond what the base configuration
 * carries, it holds a map of string validation infos and a map of initial value sets, both keyed
 * by string.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.covidstayfreeorganizerprofile;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.insureeregistration.data.StringValidationInfo;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.Map;

public class CovidStayFreeOrganizerProfileModuleConfig extends SpiritGwtApplicationModuleConfig
{

	private static final long serialVersionUID = -733007152127561373L;

	static
	{
		COBClassModel.instance().addClassDef(
				ModuleResource.MODULE_COVID_STAY_FREE_ORGANIZER_PROFILE.getName(),
				CovidStayFreeOrganizerProfileModuleConfig.class,
				"The client-side configuration of the CovidStayFreeOrganizerProfileModuleConfig");
	}

	/**
	 * Has no body; calling it still initializes the class, which runs the static registration
	 * block above once.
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
	 * Null until the setter is called; the setter stores the caller's map itself, so later changes
	 * to that map show here too.
	 */
	protected Map<String, StringValidationInfo> dataValidationInfos;
	
	protected Map<String, ValueSet> initialValueSets;

	public Map<String, StringValidationInfo> getDataValidationInfos()
	{
		return dataValidationInfos;
	}

	public void setDataValidationInfos(Map<String, StringValidationInfo> dataValidationInfos)
	{
		this.dataValidationInfos = dataValidationInfos;
	}

	public Map<String, ValueSet> getInitialValueSets()
	{
		return initialValueSets;
	}

	public void setInitialValueSets(Map<String, ValueSet> initialValueSets)
	{
		this.initialValueSets = initialValueSets;
	}
}
