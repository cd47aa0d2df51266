/*
 * Reads one event code entry of a document classification: its eventCode string and two flags,
 * isSelected and isPatientRegistrationRequired. Each getter builds a new AttrCfgStr or AttrCfgBool
 * accessor bound to this class with the COB_ONLY resolver and reads it from this instance. A
 * CodeSystemException is printed and replaced by the same value as the default the accessor is
 * given, null or false.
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
 * One configured event code of a document classification.
 */
public class DocumentClassificationEventCode extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentClassificationEventCode", DocumentClassificationEventCode.class, "");
	}

	public DocumentClassificationEventCode() {
	}

	public static void init() {
	}

	/**
	 * The event code value.
	 */
	public String getEventCode() {
		try {
			// The false after the null default leaves the attribute optional; BppcPolicy's getStr
			// uses that same position for its mandatory flag.
			return (String) new AttrCfgStr("eventCode", DocumentClassificationEventCode.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether the event code is selected at start.
     * Default: false
	 */
	public boolean isSelected() {
		try {
			return (boolean) new AttrCfgBool("isSelected", DocumentClassificationEventCode.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			// The exception goes to stderr and the method answers false, the same as not selected.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Whether the event code is offered only for patients registered in the portal.
     * Default: false
	 */
	public boolean isPatientRegistrationRequired() {
		try {
			return (boolean) new AttrCfgBool("isPatientRegistrationRequired", DocumentClassificationEventCode.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
		} catch (CodeSystemException e) {
			e.printStackTrace();
			return false;
		}
	}
}
