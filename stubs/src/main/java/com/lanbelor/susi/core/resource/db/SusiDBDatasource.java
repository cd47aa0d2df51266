/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.db;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * A database of the configuration: the JNDI name of its data source ("datasource") and the
 * database name ("databaseName").
 */
public class SusiDBDatasource extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	public String getDatasource() {
		return getAttrVal("datasource");
	}

	public String getDatabaseName() {
		return getAttrVal("databaseName");
	}
}
