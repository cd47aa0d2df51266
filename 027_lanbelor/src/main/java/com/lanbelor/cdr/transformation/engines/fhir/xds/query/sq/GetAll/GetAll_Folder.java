/*
 * Folder part of the get-all query; it inherits all behavior from FindFolderQuery and only adds a
 * constructor.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAll;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindFolderQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetAll_Folder extends FindFolderQuery {

	protected GetAll_Folder(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

}
