/*
 * Document lookup of the associations query; all query building is inherited from
 * GetDocumentsQuery, and only a constructor is added.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetAssoc_Document extends GetDocumentsQuery {

	protected GetAssoc_Document(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
}
