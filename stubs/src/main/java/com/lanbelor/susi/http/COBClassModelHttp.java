/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

/**
 * Registers the plain HTTP service element "HttpService" (a SusiHttpService that runs its handler
 * chain for each request).
 */
public class COBClassModelHttp {

	static {
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("HttpService", SusiHttpService.class, "HTTP service: runs its handler chain for each request");
		com.lanbelor.susi.http.filter.HttpQueryFilter.init();
	}

	public static void init() {
		// load all defs above
	}
}
