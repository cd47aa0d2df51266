/*
 * Configuration element for a FHIR Identifier data type, with no behaviour of its own.
 */
package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Description: 
 *	Config FHIR Identifier DataType
 */
public class IdentifierDataTypeCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

}
