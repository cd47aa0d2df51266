/*
 * Reads the two positions of a document submit switch, each a DocumentSubmitSwitchState child
 * found by its key, "On" or "Off". Both getters build a new COBCfg accessor with an indexed key
 * filter, the COB_ONLY resolver and a null default, and read it from this instance. They let
 * CodeSystemException reach the caller instead of printing it and returning null. Loading the
 * class also initialises DocumentSubmitSwitchState.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

/**
 * The switches of the document submit module.
 */
public class DocumentSubmitSwitch extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSubmitSwitch", DocumentSubmitSwitch.class, "");
		// Initialises DocumentSubmitSwitchState here, so the child class is set up before any
		// switch instance is read.
		DocumentSubmitSwitchState.init();
	}

	public DocumentSubmitSwitch() {
	}

	public static void init() {
	}

	/**
	 * The setting of the switch when on (child with key "On").
	 */
	public DocumentSubmitSwitchState getOn() throws CodeSystemException {
		return (DocumentSubmitSwitchState) new COBCfg(new COBIteratorFilterIndexed("On"), DocumentSubmitSwitch.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSubmitSwitchState.class, null, false, "").value(this);
	}

	/**
	 * The setting of the switch when off (child with key "Off").
	 */
	public DocumentSubmitSwitchState getOff() throws CodeSystemException {
		// Same lookup as getOn, but with the key "Off".
		return (DocumentSubmitSwitchState) new COBCfg(new COBIteratorFilterIndexed("Off"), DocumentSubmitSwitch.class,
				COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentSubmitSwitchState.class, null, false, "").value(this);
	}
}
