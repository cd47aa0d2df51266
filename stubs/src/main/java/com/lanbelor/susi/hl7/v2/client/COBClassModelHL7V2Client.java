/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.client;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * Registers the HL7 v2 client element "HL7V2Client".
 */
public class COBClassModelHL7V2Client {

	static {
		COBClassModel.instance().addClassDef("HL7V2Client", HL7V2Client.class, "HL7 v2 client over MLLP");
	}

	public static void init() {
		// load all defs above
	}
}
