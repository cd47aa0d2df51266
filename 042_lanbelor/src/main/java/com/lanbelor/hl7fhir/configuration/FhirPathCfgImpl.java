package com.lanbelor.hl7fhir.configuration;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Description: 
 *	Config FHIR Paths (element "FhirPath"): holds the Path entries of a mapping
 */
public class FhirPathCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

}
