/*
 * Supplies healthcare facility type codes from the XDS code system, ignoring the parameter and
 * passing the language through.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

public class XdsHealthcareFacilityValueProvider extends XdsCodeValueProvider {

	public String[][] getLabeledMultiValues(String parameter, String selectedLanguage) {
		return getLabeledMultiValues(SchemeSetDefinition.HealthcareFacilityTypeCode, selectedLanguage);
	}
}
