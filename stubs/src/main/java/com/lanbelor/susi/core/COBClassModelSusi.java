/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.db.SusiDBDatasource;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;

/**
 * Registers the susi core elements: "SusiCfg" (the configuration root), "Handler", "Resource", "ClusterResource",
 * "BufferFileWriter" and "WSEImpl".
 */
public class COBClassModelSusi {

	static {
		COBClassModel.instance().addClassDef("SusiCfg", SusiCfgImpl.class, "the root of a susi configuration");
		COBClassModel.instance().addClassDef("Handler", SusiHandlerImpl.class, "a handler of a service's chain");
		COBClassModel.instance().addClassDef("Resource", SusiResourceImpl.class, "a configured resource: its attributes and child resources");
		COBClassModel.instance().addClassDef("DBDatasource", SusiDBDatasource.class, "a database: its data source and database name");
		COBClassModel.instance().addClassDef("ClusterResource", SusiClusterResource.class, "a JGroups cluster group the service members join");
		COBClassModel.instance().addClassDef("BufferFileWriter", BufferFileWriter.class, "a file records are appended to");
		COBClassModel.instance().addClassDef("WSEImpl", com.lanbelor.susi.core.resource.endpoint.WSEImpl.class, "a web service endpoint of the susi configuration");
	}

	public static void init() {
		// load all defs above
	}
}
