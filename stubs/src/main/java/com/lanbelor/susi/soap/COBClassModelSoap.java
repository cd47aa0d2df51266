/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * Registers the SOAP service element "SoapService" (a SusiSoapService that runs its handler chain
 * for each SOAP request, e.g. the XDS transactions of the XDS handlers), its configured transactions
 * "SoapTransaction" and their filter "SoapBodyFilter", with the SOAP base elements (the endpoints "WSE").
 */
public class COBClassModelSoap {

	static {
		COBClassModelSusi.init();
		com.lanbelor.susi.soap.base.COBClassModelSoap.init();
		COBClassModel.instance().addClassDef("SoapService", SusiSoapService.class, "SOAP service: runs its handler chain for each SOAP request");
		COBClassModel.instance().addClassDef("SoapTransaction", SusiSoapTransaction.class, "a configured transaction of a SOAP service: the requests its filters accept run through its handlers");
		COBClassModel.instance().addClassDef("SoapBodyFilter", SoapBodyFilter.class, "selects SOAP requests by the local name of their body's element");
	}

	public static void init() {
		// load all defs above
	}
}
