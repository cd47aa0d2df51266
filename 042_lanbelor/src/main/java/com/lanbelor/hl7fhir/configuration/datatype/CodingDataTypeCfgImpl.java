/*
 * Reads a FHIR Coding configuration from resource attributes once code-system initialization
 * finishes. Code, display, system and their default counterparts are each checked against a regex,
 * and a mismatch throws CodeSystemException. An absent attribute leaves its field null. The method
 * also reads an isSystemMap flag and keeps the first direct FhirSystemCfgImpl child, if there is
 * one. The getters are only meaningful after afterInitCS has run.
 */
package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.hl7fhir.configuration.FhirSystemCfgImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.Optional;
import java.util.regex.Pattern;

public class CodingDataTypeCfgImpl  extends SusiResourceImpl
{
	private static final long serialVersionUID = 1L;
	
	private String code;		
	private String display;		
	private String system;		
	private String defaultCode;		
	private String defaultDisplay;		
	private String defaultSystem;		
	/**
	 * Set to true when any one of the three defaults is present; the defaults need not come
	 * together.
	 */
	private boolean hasDefaultValues = false;	
		
	private boolean isSystemMap = false;
	private FhirSystemCfgImpl fhirSystemsCfg;
	
	@Override
	public void afterInitCS() throws CodeSystemException
	{
		
		/* Code */
		String code = getAttrVal("code");
		if (code != null) 
		{
			// Pattern.matches must match the whole value. With code_regex, "abc def" passes, but "
			// abc" and "abc  def" are rejected.
			if (!Pattern.matches(code_regex, code))
				throw new CodeSystemException("'code' attribute does not match FHIR Coding dataType regex");
			this.code = code;
		}

		/* Display */
		String display = getAttrVal("display");
		if (display != null) 
		{
			if (!Pattern.matches(string_regex, display))
				throw new CodeSystemException("'display' attribute does not match FHIR Coding dataType regex");
			this.display = display;
		}
		
		/* System */
		String system = getAttrVal("system");
		if (system != null) 
		{
			if (!Pattern.matches(string_regex, system))
				throw new CodeSystemException("'system' attribute does not match FHIR Coding dataType regex");
			this.system = system;
		}
		
		// A code needs both display and system. A display or system given without a code is
		// accepted.
		if (code != null && (display == null || system == null))
			throw new CodeSystemException("'display' and 'system' cannot be null if 'code'[" + code +"] has value.");
		
		/* Default Code */
		String defaultCode = getAttrVal("defaultCode");
		if (defaultCode != null) 
		{
			if (!Pattern.matches(code_regex, defaultCode))
				throw new CodeSystemException("'defaultCode' attribute does not match FHIR Coding dataType regex");
			this.defaultCode = defaultCode;
			// hasDefaultValues becomes true once any single default attribute passes validation.
			hasDefaultValues = true;
		}
		
		/* Default Display */
		String defaultDisplay = getAttrVal("defaultDisplay");
		if (defaultDisplay != null) 
		{
			if (!Pattern.matches(string_regex, defaultDisplay))
				throw new CodeSystemException("'defaultDisplay' attribute does not match FHIR Coding dataType regex");
			this.defaultDisplay = defaultDisplay;
			hasDefaultValues = true;
		}
		
		/* Default System */
		String defaultSystem = getAttrVal("defaultSystem");
		if (defaultSystem != null) 
		{
			if (!Pattern.matches(string_regex, defaultSystem))
				throw new CodeSystemException("'defaultSystem' attribute does not match FHIR Coding dataType regex");
			this.defaultSystem = defaultSystem;
			hasDefaultValues = true;
		}
				
		/* IsSystemMap */
		isSystemMap = getAttrValBool("isSystemMap", false);
		
		// The child list is scanned only when the filter search finds a FhirSystemCfgImpl. If none
		// of the direct children is one, fhirSystemsCfg stays null.
		CodeObject fsc = this.filter().findObject(new COBIteratorFilterClass(FhirSystemCfgImpl.class), false, true);
		if (fsc != null) 
		{
			Optional<FhirSystemCfgImpl> fhirSystemsCfgOptional = this.getChilds().stream()
                                            .filter(FhirSystemCfgImpl.class::isInstance)
                                            .map(FhirSystemCfgImpl.class::cast)
                                            .findFirst(); 

			if (fhirSystemsCfgOptional.isPresent())
				fhirSystemsCfg = fhirSystemsCfgOptional.get();
				
		}
	}
	
	public String getCode() {return code;}

	public String getDisplay() {return display;}

	public String getSystem() {return system;}

	public String getDefaultCode() {return defaultCode;}

	public String getDefaultDisplay() {return defaultDisplay;}

	public String getDefaultSystem() {return defaultSystem;}

	public boolean hasDefaultValues() {return hasDefaultValues;}

	public boolean isSystemMap() {return isSystemMap;}
	public FhirSystemCfgImpl getFhirSystemsCfg() {return fhirSystemsCfg;}
	
	/**
	 * This matches runs of non-whitespace separated by exactly one whitespace character, with no
	 * leading or trailing whitespace. An empty string fails.
	 */
	private final static String code_regex = "[^\\s]+(\\s[^\\s]+)*" ;
	/**
	 * One or more characters, each either a space, CR, LF, tab or non-whitespace. An empty string
	 * fails, and so does other whitespace such as a form feed.
	 */
	private final static String string_regex = "[ \\r\\n\\t\\S]+";
}
