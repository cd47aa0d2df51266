/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap.base;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * The SOAP base class model: the web service endpoint element "WSE"; it builds on the susi core
 * elements.
 */
public class COBClassModelSoap {

	static {
		COBClassModelSusi.init();
		WSE.init();
		com.lanbelor.codesystem.define.COBClassModel.instance().addClassDef("SoapAction", com.lanbelor.susi.soap.SusiSoapAction.class, "an action a SOAP service takes (key: the action URI)");
	}

	public static void init() {
		// load all defs above
	}
}
