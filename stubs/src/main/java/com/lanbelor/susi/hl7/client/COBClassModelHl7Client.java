/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * The HL7 client class model; it builds on the susi core elements.
 */
public class COBClassModelHl7Client {

	static {
		COBClassModelSusi.init();
		PixV3ClientResource.init();
		PdqV3ClientResource.init();
		XcpdV3ClientResource.init();
		IIResource.init();
		com.lanbelor.config.interfaces.WSE.init();
	}

	public static void init() {
		// load all defs above
	}
}
