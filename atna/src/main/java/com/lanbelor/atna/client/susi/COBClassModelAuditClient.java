package com.lanbelor.atna.client.susi;

import com.lanbelor.codesystem.define.COBClassModel;

/**
 * The ATNA audit client class model: the audit event definitions ("AuditInstance").
 */
public class COBClassModelAuditClient {

	static {
		COBClassModel.instance().addClassDef("AuditInstance", AuditInstance.class, "the definition of one audit event");
	}

	public static void init() {
		// load all defs above
	}
}
