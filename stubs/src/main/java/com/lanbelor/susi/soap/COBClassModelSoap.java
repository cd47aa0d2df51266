/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * Registers the SOAP service element "SoapService" (a SusiSoapService that runs its handler chain
 * for each SOAP request, e.g. the XDS transactions of the XDS handlers).
 */
public class COBClassModelSoap {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("SoapService", SusiSoapService.class, "SOAP service: runs its handler chain for each SOAP request");
	}

	public static void init() {
		// load all defs above
	}
}
