/*
 * Holds the settings shared by the module configurations that extend it: whether a module is
 * enabled, a main module, a main module in remote mode or hidden, and its list of startup
 * handlers. Loading the class registers it with the COBClassModel and initializes the startup
 * handler configuration class. On the JVM side, afterInitCS resolves each static descriptor
 * against this instance and copies the result into a plain field, which the getters then return.
 * Subclasses call super.afterInitCS first, so these fields are filled before their own step runs.
 */
package com.lanbelor.gwt.module.clientconfiguration.base;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.module.clientconfiguration.base.startup.ModuleStartupHandlerCfg;

import java.util.List;

/**
 * The client-side configuration of the SpiritGwtApplication.
 */
public class SpiritGwtApplicationModuleConfig extends CI
{
	private static final long serialVersionUID = -6282121829570714943L;

	/**
	 * Has no body. A call to it makes the JVM initialize the class, which runs the static block
	 * and the descriptor field initializers.
	 */
	public static void init()
	{
	}

	static {
		// Static initializers execute in textual order, so this registration happens before any of
		// the descriptor fields below are created.
		COBClassModel.instance().addClassDef("SpiritGwtApplicationModule", SpiritGwtApplicationModuleConfig.class, "The client-side configuration of the SpiritGwtApplication");

		// Initializes ModuleStartupHandlerCfg before moduleStartupHandlersCfg, which filters on
		// that class, is built.
		ModuleStartupHandlerCfg.init();
	}


	@GwtIncompatible
	private static final AttrCfgBool enabledCfg = new AttrCfgBool
	(
			"enabled",
			SpiritGwtApplicationModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			false,
			false,
			"If this SpiritGwtApplicationModule should be available."
	);

	@GwtIncompatible
	private static final AttrCfgBool mainModuleCfg = new AttrCfgBool
	(
			"mainModule",
			SpiritGwtApplicationModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			false,
			false,
			"If this SpiritGwtApplicationModule should be available."
	);
	@GwtIncompatible
	private static final AttrCfgBool mainModuleRemoteCfg = new AttrCfgBool
			(
					"mainModuleRemote",
					SpiritGwtApplicationModuleConfig.class,
					COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
					false,
					false,
					"If this SpiritGwtApplicationModule should be available in remote mode."
			);

	/**
	 * Matches child entries of class ModuleStartupHandlerCfg. afterInitCS casts its value to
	 * IteratorCOB and keeps that iterator's list.
	 */
	@GwtIncompatible
	private static final CobCfgIterator<ModuleStartupHandlerCfg> moduleStartupHandlersCfg = new CobCfgIterator<ModuleStartupHandlerCfg>
	(
			new COBIteratorFilterClass<ModuleStartupHandlerCfg>(ModuleStartupHandlerCfg.class),
			SpiritGwtApplicationModuleConfig.class, 
			ModuleStartupHandlerCfg.class,
			false,
			"moduleStartupHandlers"
	);

	@GwtIncompatible
	private static final AttrCfgBool COB_CFG_HIDDEN = new AttrCfgBool
	(
			"hidden",
			SpiritGwtApplicationModuleConfig.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
			false,
			false,
			"If this SpiritGwtApplicationModule should be available, but not visible/accessable."
	);

	/**
	 * These stay false until afterInitCS runs. hidden has no initializer, so it also starts as
	 * false.
	 */
	protected boolean enabled = false;
	protected boolean mainModul = false;
	protected boolean mainModuleRemote = false;

	/**
	 * Stays null until afterInitCS runs. The getter returns this list itself, so every caller
	 * shares it.
	 */
	protected List<ModuleStartupHandlerCfg> moduleStartupHandlers = null;

	protected boolean hidden;


	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		// The base class initializes first, and only then are this class's own attributes read.
		super.afterInitCS();
		
		// Each cast unboxes a Boolean, so a null descriptor value throws a NullPointerException
		// here and leaves the later fields unset.
		enabled = (Boolean)enabledCfg.value(this);
		mainModul = (Boolean)mainModuleCfg.value(this);
		mainModuleRemote = (Boolean) mainModuleRemoteCfg.value(this);
		
		moduleStartupHandlers = ((IteratorCOB) moduleStartupHandlersCfg.value(this)).getList();
		hidden = (Boolean) COB_CFG_HIDDEN.value(this);
	}


	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		// Changes only this field. A later afterInitCS run reads enabledCfg again and overwrites
		// it.
		this.enabled = enabled;
	}

	public boolean isMainModul()
	{
		return mainModul;
	}

	public boolean isMainModuleRemote() {
		return mainModuleRemote;
	}

	public List<ModuleStartupHandlerCfg> getModuleStartupHandlers()
	{
		return moduleStartupHandlers;
	}

	public boolean isHidden() {
		return hidden;
	}
}
