package com.lanbelor.hl7fhir.configuration.framework;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Description: 
 *	Config FHIR Framework BackboneElement (element "BackboneElementFramework"): holds the data type configurations of a backbone element
 */
public class BackboneElementFrameworkCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

}
