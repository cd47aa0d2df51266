/*
 * Holds string validation settings: an example of a valid format, a regex and whether an empty
 * value is allowed. The static block registers the class with COBClassModel, and three attribute
 * config constants describe these settings. afterInitCS copies the configured values into plain
 * fields, which the getters return. Before afterInitCS runs, the fields keep their declared
 * initial values.
 */
package com.lanbelor.ehr.base.plugin.insureeregistration.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;

public class StringValidationInfo extends DataValidationInfo {
	
	private static final long serialVersionUID = -7374892796155798148L;
	
    static {
    	// The class is registered with the class model before its attribute configs below are
    	// created (static initializers run in source order).
    	COBClassModel.instance().addClassDef("StringValidationInfo", StringValidationInfo.class, "StringValidationInfo");
    }

	/**
	 * GwtIncompatible keeps the config constants and afterInitCS out of GWT client compilation, so
	 * client code sees only the plain fields and getters.
	 */
	@GwtIncompatible
	private static final AttrCfgStr formatExampleCfg = new AttrCfgStr("formatExample", StringValidationInfo.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "An example of an valid format of this String");

	@GwtIncompatible
	private static final AttrCfgStr formatRegexCfg = new AttrCfgStr("formatRegex", StringValidationInfo.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The regex to validate this String");

	@GwtIncompatible
	private static final AttrCfgBool allowEmptyCfg = new AttrCfgBool("allowEmpty", StringValidationInfo.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, true, false, "If the String is allowed to be empty");
	
	protected String formatExample = null;
	protected String formatRegex = null;
	protected boolean allowEmpty = true;
	
	/**
	 * The body is empty, but calling it makes the class load, which runs the static registration
	 * and creates the config constants.
	 */
	public static void init() {
		
	}
    
    @GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
		// The base initialisation runs first, then the three config values are read for this
		// instance.
		super.afterInitCS();
		formatExample = (String) formatExampleCfg.value(this);
		formatRegex = (String) formatRegexCfg.value(this);
		// The config value is unboxed to boolean, so a null value would throw NullPointerException
		// here.
		allowEmpty = (Boolean) allowEmptyCfg.value(this);
	}
    
	public String getFormatExample() {
		return formatExample;
	}
	public String getFormatRegex() {
		return formatRegex;
	}
	public boolean isAllowEmpty() {
		return allowEmpty;
	}
}
