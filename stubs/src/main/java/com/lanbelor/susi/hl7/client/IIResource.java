/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * An HL7 instance identifier (element "II"): attributes root, extension and assigningAuthorityName.
 */
public class IIResource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("II", IIResource.class, "an HL7 instance identifier");
	}

	public static void init() {
	}

	public String getRoot() {
		return getAttrVal("root");
	}

	public String getExtension() {
		return getAttrVal("extension");
	}

	public String getAssigningAuthorityName() {
		return getAttrVal("assigningAuthorityName");
	}
}
