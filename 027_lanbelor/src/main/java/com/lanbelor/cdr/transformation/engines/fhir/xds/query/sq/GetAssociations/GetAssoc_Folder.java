/*
 * Folder lookup of the associations query; all query building is inherited from GetFolderQuery,
 * and only a constructor is added.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetFolderQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetAssoc_Folder extends GetFolderQuery {

	protected GetAssoc_Folder(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
}
