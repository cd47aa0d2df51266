/*
 * Holds the configured prefix for the session properties that the handler writes. The static block
 * registers the InterComEBP class definition when the class is initialised, and afterInitCS copies
 * the prefix into its field, so getPropertyPrefix returns null until afterInitCS has run.
 */
package com.lanbelor.ehr.base.plugin.interCom;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;

/**
 * Configuration of the intercommunication plugin (element InterComEBP): the prefix of the session properties that
 * hold the patient handed to the other application (propertyPrefix).
 */
public class InterComEBPCfg extends EhrConfigBaseCS {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling a static method forces class initialisation, which runs the
	 * registration in the static block.
	 */
	public static void init() {
	}

	static {
		// Static initialisers run in text order, so this registration runs before the attribute
		// below is built.
		COBClassModel.instance().addClassDef("InterComEBP", InterComEBPCfg.class, "The intercommunication plugin: the patient for another application");
	}

	/**
	 * With the default "patient.", the handler writes properties such as "patient.id" and
	 * "patient.sex".
	 */
	private static final AttrCfgStr propertyPrefixCfg = new AttrCfgStr("propertyPrefix", InterComEBPCfg.class,
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, "patient.", false, "The prefix of the session properties of the patient");

	protected String propertyPrefix;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		propertyPrefix = (String) propertyPrefixCfg.value(this);
	}

	public String getPropertyPrefix() {
		return propertyPrefix;
	}
}
