package com.lanbelor.gwt.module.login.modules.login.client.module.modulefactory;

import com.lanbelor.gwt.module.Module;

import java.util.Collection;

/**
 * Module factory of the login module; it provides no modules.
 */
public class ModuleFactoryLoginImpl implements ModuleFactoryLogin
{

	@Override
	public Collection<Module<?>> getModules()
	{
		// Returns null rather than an empty collection, so callers must check for null.
		return null;
	}

}
