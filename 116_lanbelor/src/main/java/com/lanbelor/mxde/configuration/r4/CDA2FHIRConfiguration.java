package com.lanbelor.mxde.configuration.r4;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoFHIR;
import com.lanbelor.fhir.creator.r4.datatype.CodeableConceptCreator;
import com.lanbelor.fhir.creator.r4.datatype.CodingCreator;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.StringDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.UriDataTypeCfgImpl;
import com.lanbelor.mxde.configuration.MXDEConfiguration;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Quantity;

public class CDA2FHIRConfiguration {
	/**
	 * Selects which configured field, code, system or display, returnCodingValueOrDefault reads
	 * for one call.
	 */
	enum CodingValueTypes { CODE, DISPLAY, SYSTEM }

	/**
	 * string dt utility to return value from source configuration, value parameter, or default configuration value
	 */
	public static String returnStringDtValue(StringDataTypeCfgImpl sdt, String strValue) {
		// An empty strValue counts as absent. A configured value beats the argument, and the
		// default applies only when both are absent: value "A" with strValue "B" gives "A", while
		// a null value with "" gives the default.
		String ret = ((strValue != null && !strValue.isEmpty()) ? strValue : null);
		if(sdt != null && sdt.getValue() != null) {
			ret = sdt.getValue();
		}
		if(ret == null && sdt != null && sdt.getDefaultValue() != null) {
			ret = sdt.getDefaultValue();
		}
		return ret;
	}
	
	/**
	 * uri dt utility to return value from source configuration, value parameter, or default configuration value
	 */
	public static String returnUriDtValue(UriDataTypeCfgImpl udt, String strValue) {
		// Same precedence as returnStringDtValue: an empty strValue counts as absent, and the
		// configured value overrides it.
		String ret = ((strValue != null && !strValue.isEmpty()) ? strValue : null);
		if(udt != null && udt.getValue() != null) {
			ret = udt.getValue();
		}
		if(ret == null && udt != null && udt.getDefaultValue() != null) {
			ret = udt.getDefaultValue();
		}
		return ret;
	}
	
	/**
	 * code dt utility to return value from source configuration, coded value parameter, or default configuration value<br><br>
	 * 
	 * The value is chosen with the following priorities:
	 * <ul>
	 *   <li>[Value] item of CodeCfg element.</li>
	 *   <li>If [Value] item not set, uses provided strValue.</li>
	 *   <li>If [Value] not set and strValue is null, uses value from [DefaultValue] item.</li>
	 * </ul>
	 * A chosen value of string "null" returns null.<br>
	 * If [SchemeSet] child item is present, the chosen value is validated against it: if a Code object is found,
	 * its [fhirCode] value is returned, otherwise null is returned.<br>
	 * If the configuration is mandatory and no value was chosen, an exception is thrown.
	 */
	public static String returnCodeDtValue(CodeDataTypeCfgImpl cdt, String strValue, STL stl) throws SException {
		String ret = null;
		SchemeSet schemeSet = (cdt != null ? cdt.getSchemeSet() : null);
		
		if(cdt != null && cdt.getValue() != null) {
			ret = cdt.getValue();
		}
		// Unlike the string and uri variants, an empty strValue is kept here and stops the default
		// from applying.
		if(ret == null && strValue != null) {
			ret = strValue;
		}
		if(ret == null && cdt != null && cdt.getDefaultValue() != null) {
			ret = cdt.getDefaultValue();
		}
		// Any case of "null" returns before the mandatory check, so such a value never throws.
		if(ret != null && ret.equalsIgnoreCase("null")) {
			stl.warn("code has string value of 'null' - returning null object");
			return null;
		}
		
		// A found code returns its "fhirCode" attribute, which may itself be null. A miss throws
		// inside getCodeFromSchemeSet and returns null, so neither path reaches the mandatory
		// check.
		if(schemeSet != null && ret != null) {
			try {
				Code foundCode = getCodeFromSchemeSet(schemeSet, ret, stl);
				if(foundCode != null) {
					return (String)foundCode.getAttrVal("fhirCode");
				}
			}
			catch(CodeSystemException e) {
				stl.error("Unable to find code["+ret+"] in provided schema - setting to null");
				stl.warn(e);
				return null;
			}
		}
		
		if(cdt != null && cdt.isMandatory() && ret == null) {
			throw new SException(SExceptionInfoFHIR.MandatoryResourceValueNull, 
					"CodeDataType value expected", cdt != null ? cdt.buildCfgHierarchyInfo() : "CDA2FHIRConfiguration");
		}
		
		return ret;
	}

	/**
	 * codeable concept dt utility to return value from source configuration, codeable concept argument parameters, or default configuration values
	 */
	public static CodeableConcept returnCodeableConceptDtValue(CodeableConceptDataTypeCfgImpl ccdt, String code, String display, String system, 
			  String translation, int maxCardinality, STL stl) throws SException {
		CodeableConcept ret = new CodeableConcept();
		SchemeSet schemeSet = (ccdt != null ? ccdt.getSchemeSet() : null);
		
		//first check for configured coding objects
		if(ccdt != null && ccdt.getCodings() != null) {
			// Each configured coding falls back to the code, system and display arguments field by
			// field. Codings that end up without a code are dropped.
			ccdt.getCodings().stream().forEach(coding -> {
				Coding c = CodingCreator.createCoding(returnCodingValueOrDefault(coding, code, CodingValueTypes.CODE), 
						returnCodingValueOrDefault(coding, system, CodingValueTypes.SYSTEM), 
						returnCodingValueOrDefault(coding, display, CodingValueTypes.DISPLAY));
				
				stl.trace("created coding: "+CDA2FHIRConfiguration.printCodingValue(c));
				
				if(c.getCode() == null) {
					stl.trace("coding object does not contain a code() value - removing");
				}
				else {
					ret.addCoding(c);
				}
			});
		}
		else {
			// Without configured codings, exactly one coding is built from the arguments, and it
			// is kept even when code is null.
			ret.addCoding(CodingCreator.createCoding(code, system, display)); 
		}

		if(translation != null) {
			// Line breaks are removed rather than replaced and the result is trimmed: "a\r\nb "
			// becomes "ab".
			String s = translation.replace("\n", "").replace("\r", "");
			s = s.trim();
			ret.setText(s);
		}

		// -1 means unbounded. Codings without a code have already been dropped, but the scheme set
		// step below may remove more after this check.
		if(maxCardinality != -1 && ret != null && ret.getCoding().size() > maxCardinality) {
			throw new SException(SExceptionInfoFHIR.MaxCardinalityExceeded, 
					"Max Cardinality exceeded ["+maxCardinality+"], actual size of ["+ret.getCoding().size()+"], "
					+"check FHIR specification for cardinaity value.", ccdt != null ? ccdt.buildCfgHierarchyInfo() : "CDA2FHIRConfiguration");
		}
		
		//schema set validation takes precedence
		if(schemeSet != null) {
			// When a scheme set is configured, system mapping is never run in addition, even for
			// codings the validation keeps.
			validateCodeAgainstSchemeSet(ret, schemeSet, stl);
		}
			
		//check code codeSystem values if we have not applied scheme set validation
		else {
			mapCodeSystemFromSupportedSchemeSets(ret, stl);
		}
		
		return ret; 
	}

	/**
	 * coding dt utility to return value from source configuration, argument parameters, or default configuration value
	 */
	public static Coding returnCodingDtValue(CodingDataTypeCfgImpl cdt, String code, String display, String system, STL stl) {
		Coding ret = new Coding();
		
		// When code, display and system are all configured, the coding is returned as configured
		// and skips system mapping.
		if(cdt != null && cdt.getCode() != null && cdt.getDisplay() != null && cdt.getSystem() != null) {
			return ret.setCode(cdt.getCode()).setDisplay(cdt.getDisplay()).setSystem(cdt.getSystem());
		}
		
		ret = CodingCreator.createCoding(returnCodingValueOrDefault(cdt, code, CodingValueTypes.CODE), 
									     returnCodingValueOrDefault(cdt, system, CodingValueTypes.SYSTEM), 
									     returnCodingValueOrDefault(cdt, display, CodingValueTypes.DISPLAY));

		//(re)map system value; null is returned if the mapping removed the coding
		if(ret.hasSystem()) {
			// The coding is wrapped so it can go through the same filter used for codeable
			// concepts. An empty result means the filter rejected the system.
			CodeableConcept toMap = CodeableConceptCreator.createCodeableConcept(ret);
			mapCodeSystemFromSupportedSchemeSets(toMap, stl);
			if(!toMap.hasCoding()) {
				return null;
			}
		}

		return ret;
	}
	
	/*
	 * primary CDA element value
	 * default config cfg value
	 */
	private static String returnCodingValueOrDefault(CodingDataTypeCfgImpl cdt, String value, CodingValueTypes valueType) {
		String ret = null;
		
		// An empty value counts as absent. A configured field overrides the argument, and the
		// default is used only when both are absent: argument "X", no configured code and default
		// "D" give "X".
		if(value != null && value.length() > 0) {
			ret = value;
		}
		
		if(cdt != null && valueType.equals(CodingValueTypes.CODE) && cdt.getCode() != null) {
			ret = cdt.getCode();
		}
		
		if(cdt != null && valueType.equals(CodingValueTypes.SYSTEM) && cdt.getSystem() != null) {
			ret = cdt.getSystem();
		}
		
		if(cdt != null && valueType.equals(CodingValueTypes.DISPLAY) && cdt.getDisplay() != null) {
			ret = cdt.getDisplay();
		}
		
		if(ret == null && cdt != null && valueType.equals(CodingValueTypes.CODE) && cdt.getDefaultCode() != null) {
			ret = cdt.getDefaultCode();
		}
		
		if(ret == null && cdt != null && valueType.equals(CodingValueTypes.SYSTEM) && cdt.getDefaultSystem() != null) {
			ret = cdt.getDefaultSystem();
		}
		
		if(ret == null && cdt != null && valueType.equals(CodingValueTypes.DISPLAY) && cdt.getDefaultDisplay() != null) {
			ret = cdt.getDefaultDisplay();
		}
		
		return ret;
	}

	/*
	 * validate each coding against the scheme set, removing codings that cannot be validated or mapped
	 */
	private static void validateCodeAgainstSchemeSet(CodeableConcept ret, SchemeSet schemeSet, STL stl) {
		stl.trace("validating code(s) against schemeSet: " + schemeSet.buildCfgHierarchyInfo());
		
		//allow for multiple coding objects
		ret.setCoding(ret.getCoding().stream().filter(c -> {
			try {
				stl.trace("Code to validate: "+CDA2FHIRConfiguration.printCodingValue(c));
				if(c.getCode() == null) {
					stl.warn("nothing to validate, Coding.code is 'null' - returning");
					return false;
				}
				Code foundCode = getCodeFromSchemeSet(schemeSet, c.getCode(), stl);
				
				if(foundCode != null && foundCode.codeSystem() != null) {
					// A looked-up system replaces only a missing or non-"http" system. A found
					// display always overwrites the existing one.
					if(foundCode.codeSystem().getAttrVal("system") != null && (c.getSystem() == null || !c.getSystem().startsWith("http"))) {				
						String csSystem = (String) foundCode.codeSystem().getAttrVal("system");
						stl.trace("Setting system: "+csSystem);
						c.setSystem(csSystem);
					}
					
					if(foundCode.getDisplay() != null) {	
						String cDisplay = (String) foundCode.getDisplay();
						stl.trace("Setting display: "+cDisplay);
						c.setDisplay(cDisplay);
					}
				}
				
				return true;
			}
			catch(CodeSystemException e) {
				//not found check then map coding if isAlwaysMapCodeSystemOnSchemeAccessFailure cfg set to true
				stl.warn(e.getMessage());
				if(MXDEConfiguration.getInstance().isAlwaysMapCodeSystemOnSchemeAccessFailure()) {
					
					//already FHIR version or null, nothing to do
					if((c.getSystem() == null) || (c.getSystem() != null && c.getSystem().startsWith("http"))) {
						stl.debug("Code already has a 'http' system value or is NULL");
						return true;
					}
					stl.debug("isAlwaysMapCodeSystemOnSchemeAccessFailure = true");
					stl.trace("Attempting to get FHIR system from HL7CodeSystem SchemeSets");
					try {
						Code foundSystem = MXDEConfiguration.getInstance().getSupportedCodeSystems().getCode(c.getSystem());
						if(foundSystem == null) {
							throw new CodeSystemException("Unable to find supported schema for value: " + c.getSystem());
						}
						else {
							stl.trace("Code to update: "+CDA2FHIRConfiguration.printCodingValue(c));
							// A supported code system without a "system" attribute falls out of
							// this block to the removal at the end.
							if(foundSystem.getAttrVal("system") != null) {				
								String csSystem = (String) foundSystem.getAttrVal("system");
								stl.trace("Setting system: "+csSystem);
								c.setSystem(csSystem);
								return true;
							}
						}
					}
					catch(CodeSystemException ex) {
						//not found in all code system schemes - check OID Value configuration and if OID, 
						//   set with urn:oid: prefix
						if(MXDEConfiguration.getInstance().isAllowOIDFormatSystemValues() && CDA2FHIRConfiguration.isOidFormat(c.getSystem())) {
							stl.debug("isAllowOIDFormatSystemValues = true");
							c.setSystem("urn:oid:" + c.getSystem());
							stl.trace("setting system: " + c.getSystem());
							return true;
						}
						else {
							stl.debug("Unable to find FHIR system for codeSystem " + c.getSystem());
							return false;
						}
					}					
				}
				stl.error("Unable to find code in provided schema - removing");
				return false;
			}
		}).collect(Collectors.toList()));		
	}	
	
	/*
	 * map code system values if source is not hl7 [http] value (e.g. source system only has an OID for code system value)
	 */
	private static void mapCodeSystemFromSupportedSchemeSets(CodeableConcept ret, STL stl) {
		// With the flag off, every coding is kept unchanged.
		if(MXDEConfiguration.getInstance().isAlwaysMapCodeSystemOnNoSchemeSetCfg()) {
			ret.setCoding(ret.getCoding().stream().filter(c -> {
				//non-null system without http prefix gets mapped, otherwise keep as is
				if(c.getSystem() != null && !c.getSystem().startsWith("http")) {
					try {	
						stl.debug("isAlwaysMapCodeSystemOnNoSchemeSetCfg = true");
						stl.trace("Attempting to get FHIR system from HL7CodeSystem SchemeSets");
						Code foundSystem = MXDEConfiguration.getInstance().getSupportedCodeSystems().getCode(c.getSystem());
						if(foundSystem == null) {
							return false;
						}
						else {
							stl.trace("Code to update: "+CDA2FHIRConfiguration.printCodingValue(c));
							// A match without a "system" attribute reaches the final return false
							// and is dropped.
							if(foundSystem.getAttrVal("system") != null) {				
								String csSystem = (String) foundSystem.getAttrVal("system");
								stl.trace("Setting system: "+csSystem);
								c.setSystem(csSystem);
								return true;
							}
						}
					}
					catch(CodeSystemException ex) {
						stl.warn("Unable to find FHIR system for codeSystem " + c.getSystem());
						return false;
					}
				}
				else {
					stl.debug("Code already has a 'http' system value or is NULL");
					return true;
				}
				return false;
			}).collect(Collectors.toList()));
		}
	}
	
	/**
	 * Never returns null: a miss throws, and callers rely on that to handle not-found in their
	 * catch.
	 */
	private static Code	getCodeFromSchemeSet(SchemeSet schemeSet, String code, STL stl) throws CodeSystemException {
		Code ret = null;

		stl.trace("Using schemeSet: " + schemeSet.buildCfgHierarchyInfo());
		stl.trace("Checking value ["+code+"] in loaded schemeSet");
		ret = schemeSet.getCode(code);
		if(ret == null) {
			throw new CodeSystemException("Unable to find code["+code+"] in loaded schemeSet");
		}
		stl.trace("found code: " + ret);

		return ret;
	}
	
	
	//FHIR Type Print Utilities
	
	public static String printCodeableConceptList(List<CodeableConcept> ccs) {
		StringBuffer sb = new StringBuffer();
		// The index sits in an array because the lambda can only capture effectively final locals.
		// Entries are appended without a separator.
		int[] i = {0};
		
		ccs.stream().forEach(x -> {
			sb.append("codeableConcept["+i[0]+"] "+CDA2FHIRConfiguration.printCodeableConceptValue(x));
			i[0]++;
		});

		return sb.toString();
	}
	
	public static String printCodeableConceptValue(CodeableConcept cc) {
		StringBuffer sb = new StringBuffer();
		int[] i = {0};
		
		cc.getCoding().forEach(x -> {
			sb.append("coding["+i[0]+"] "+CDA2FHIRConfiguration.printCodingValue(x));
			i[0]++;
		});
		
		if(cc.getText() != null) {
			sb.append(", translation="+cc.getText());
		}

		return sb.toString();		
	}
	
	public static String printCodingValue(Coding c) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("code="+c.getCode()+", system="+c.getSystem()+", display="+c.getDisplay()+" ");

		return sb.toString();
	}
	
	public static String printIdentifierValue(Identifier id) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("value= "+id.getValue()+", system="+id.getSystem()+", use="+id.getUse());

		return sb.toString();
	}
	
	public static String printQuanityValue(Quantity quantity) {
		StringBuffer sb = new StringBuffer();
		
		// BigDecimal.toEngineeringString keeps the exponent a multiple of three: 1.2E+4 prints as
		// "12E+3".
		sb.append("quantity= ").append(quantity.getCode())
			.append(", system=").append(quantity.getSystem())
			.append(", unit=").append(quantity.getUnit())
			.append(", value=").append(quantity.getValue() != null ? quantity.getValue().toEngineeringString() : null)
			.append(", comparator=").append(quantity.getComparator() != null ? quantity.getComparator().name() : null);
		
		return sb.toString();
	}
	
    public static boolean isOidFormat(String input) {
        // The first arc is 0 to 2, and later arcs have no leading zeros other than a single "0".
        // "1.2.840" and "1" match, while "1.02" and "3.1" do not. A null input throws, since
        // matches is called on it.
        String oidPattern = "^([0-2])((\\.0)|(\\.[1-9][0-9]*))*$";
        return input.matches(oidPattern);
    }
}
