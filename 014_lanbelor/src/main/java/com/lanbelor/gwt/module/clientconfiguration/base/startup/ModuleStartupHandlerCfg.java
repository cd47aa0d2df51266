package com.lanbelor.gwt.module.clientconfiguration.base.startup;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * The configuration of a startup handler of a SpiritGwtApplicationModule (element
 * "ModuleStartupHandler").
 */
public class ModuleStartupHandlerCfg extends CI
{
	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it forces class initialisation, so the static block below
	 * registers this class definition.
	 */
	public static void init()
	{
	}

	static {
		COBClassModel.instance().addClassDef("ModuleStartupHandler", ModuleStartupHandlerCfg.class, "A startup handler of a SpiritGwtApplicationModule");
	}

	public ModuleStartupHandlerCfg()
	{
	}
}
