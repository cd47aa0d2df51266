/*
 * Builds the plugin: createPlugin creates a new InsureeRegistrationEBP for the given session, and
 * initCOB delegates setup to InsureeRegistrationEBPCfg.init().
 */
package com.lanbelor.ehr.base.plugin.insureeregistration;

import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

public class InsureeRegistrationEBPCreator 
extends EhrBasePluginCreator
{
	public static final String PLUGIN_NAME = "InsureeRegistrationEBP";	
	
	/**
	 * Narrows the return type to InsureeRegistrationEBP, a covariant override.
	 */
	@Override
	protected InsureeRegistrationEBP createPlugin(EhrSessionBase session) 
	throws EhrException, Exception
	{
		return new InsureeRegistrationEBP(session);
	}	
	
	public 
	void initCOB(){
		InsureeRegistrationEBPCfg.init();
	}
	
	
}
