/*
 * Holds one event type with its label and a default flag. The static block registers
 * "A2R2SearchResultFilterAction", and each getter builds a new descriptor and reads it on every
 * call, so nothing is cached.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.a2r2;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/**
 * An event type (action) to choose from, with its label.
 */
public class A2R2SearchResultFilterAction extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("A2R2SearchResultFilterAction", A2R2SearchResultFilterAction.class, "");
	}

	public A2R2SearchResultFilterAction() {
	}

	/**
	 * Empty; a call only forces class initialisation and, with it, the registration.
	 */
	public static void init() {
	}

	public String getEventType() throws CodeSystemException {
		return (String) new AttrCfgStr("eventType", A2R2SearchResultFilterAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
	}

	public String getLabel() throws CodeSystemException {
		return (String) new AttrCfgStr("label", A2R2SearchResultFilterAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
	}

	public boolean getDefaultValue() throws CodeSystemException {
		// (boolean) on an Object casts to Boolean and unboxes, so a null value would throw
		// NullPointerException.
		return (boolean) new AttrCfgBool("defaultValue", A2R2SearchResultFilterAction.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
	}
}
