/*
 * Submission-set lookup of the associations query. It reuses GetSubsetAndContent_Subset, from the
 * submission-set-and-contents query, without overriding anything, and only adds a constructor.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSetAndContents.GetSubsetAndContent_Subset;
import com.lanbelor.translog.log.msg.STL;

/**
 * This class is very similar to class GetSubsetAndContent_Subset
 */
public class GetAssoc_Subset extends GetSubsetAndContent_Subset {

	protected GetAssoc_Subset(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
}
