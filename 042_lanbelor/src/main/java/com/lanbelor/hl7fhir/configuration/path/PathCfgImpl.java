package com.lanbelor.hl7fhir.configuration.path;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Description: 
 *	Config FHIR Path (element "Path"): one path of a FhirPath configuration
 */
public class PathCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * The FHIRPath expression of the rule (attribute "ruleExpression").
	 */
	public String getRuleExpression() {
		return getAttrVal("ruleExpression");
	}
}
