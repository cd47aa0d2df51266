/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.hl7.v2.srv.handler.ValueReplace;
import com.lanbelor.susi.hl7.v2.srv.handler.ValueReplaceMapping;

/**
 * Registers the HL7 v2 server elements: "V2Server" and the value replacer's "ValueReplace" and
 * "ValueReplaceMapping".
 */
public class COBClassModelHL7V2Server {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("V2Server", V2Server.class, "HL7 v2 service over MLLP");
		COBClassModel.instance().addClassDef("ValueReplace", ValueReplace.class, "one value replacement rule of the V2ValueReplacerHandler: XPath and old-to-new values");
		COBClassModel.instance().addClassDef("ValueReplaceMapping", ValueReplaceMapping.class, "one old-to-new value of a ValueReplace");
	}

	public static void init() {
		// load all defs above
	}
}
