/*
 * Reads and validates the attributes of a FHIR code element config during afterInitCS, keeping the
 * checked value, default value, mandatory flag and an optional scheme set for the getters.
 */
package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.regex.Pattern;

/**
 * Description: 
 *	Config FHIR Code DataType
 */
public class CodeDataTypeCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches one or more non-whitespace runs joined by single whitespace characters. For example,
	 * "in progress" passes, while "", " a", "a " and "a  b" fail.
	 */
	private static final String regex 	= "[^\\s]+(\\s[^\\s]+)*";
	
	private String value;
	private String defaultValue;
	private boolean isMandatory;
	private SchemeSet schemeSet;
	
	@Override
	public void afterInitCS() throws CodeSystemException {

		// The local shadows the field, so the field is set only after the pattern check and stays
		// null when the attribute is absent.
		String value = getAttrVal("value");
		if (value != null) {
			if (!Pattern.matches(CodeDataTypeCfgImpl.regex, value)) {
				throw new CodeSystemException("'value' attribute does not match FHIR Code dataType regex");						
			}
			this.value = value;
		}
		
		String defaultValue = getAttrVal("defaultValue");
		if (defaultValue != null) {
			if (!Pattern.matches(CodeDataTypeCfgImpl.regex, defaultValue)) {
				throw new CodeSystemException("'defaultValue' attribute does not match FHIR Code dataType regex");						
			}
			this.defaultValue = defaultValue;
		}
		
		this.isMandatory = getAttrValBool("isMandatory");
		
		String ss = getAttrVal("schemeSet");
		// The language defaults to en and is used only when a scheme set name is given.
		String lang = getAttrVal("lang", "en");
		if (ss != null) {
			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.CDA, lang);
			// The named scheme set is resolved through the CDA code system for that language.
			this.schemeSet = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(ss);
		}
		
	}
	
	
	public String getCodeValue() {
		return value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public boolean isMandatory() {
		return isMandatory;
	}

	public SchemeSet getSchemeSet() {
		return schemeSet;
	}
	
}
