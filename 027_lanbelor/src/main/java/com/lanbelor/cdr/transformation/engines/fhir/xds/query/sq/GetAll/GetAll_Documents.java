/*
 * Document-entry part of the get-all query; it inherits all behavior from FindDocumentsQuery and
 * only adds a constructor.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAll;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindDocumentsQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetAll_Documents extends FindDocumentsQuery {

	protected GetAll_Documents(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
}
