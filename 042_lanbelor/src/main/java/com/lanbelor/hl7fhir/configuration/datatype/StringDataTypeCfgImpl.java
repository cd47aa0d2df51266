package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Description: 
 *	Config FHIR String DataType
 */
public class StringDataTypeCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * The value used when neither the configuration nor the source gives one (attribute "defaultValue").
	 */
	public String getDefaultValue() {
		return getAttrVal("defaultValue");
	}
}
