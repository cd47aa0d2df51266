/*
 * Submission-set part of the get-all query; it inherits all behavior from FindSubmissionSetQuery
 * and only adds a constructor.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAll;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindSubmissionSetQuery;
import com.lanbelor.translog.log.msg.STL;

public class GetAll_Subset extends FindSubmissionSetQuery {

	protected GetAll_Subset(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
}
