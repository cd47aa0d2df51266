/*
 * Validates a FHIR resource configuration once its children are loaded. afterInitCS sorts the
 * child configs into three maps by their key, resolves its own key as an R4 resource name, then
 * checks each code config whose key names an enumeration-bound element of that resource. Checked
 * strings must match one of the bound enum's constant names, ignoring case, or loading fails with
 * a CodeSystemException.
 */
package com.lanbelor.hl7fhir.configuration;

import ca.uhn.fhir.context.BaseRuntimeChildDefinition;
import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.RuntimeChildPrimitiveEnumerationDatatypeDefinition;
import ca.uhn.fhir.context.RuntimeResourceDefinition;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7fhir.configuration.datatype.CodeDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodeableConceptDataTypeCfgImpl;
import com.lanbelor.hl7fhir.configuration.datatype.CodingDataTypeCfgImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;

/**
 * Description: 
 *	Config FHIR Resource
 */
public class FhirResourceCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * One R4 context is shared by every instance, so resource definitions are looked up without
	 * building a context per config.
	 */
	private static FhirContext ctx = FhirContext.forR4();
	
	private Map<String, CodeDataTypeCfgImpl> codeCfgMap;
	private Map<String, CodeableConceptDataTypeCfgImpl> codableConceptCfgMap;
	private Map<String, CodingDataTypeCfgImpl> codingCfgMap;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Collectors.toMap throws IllegalStateException if two children of the same type share a
		// key.
		codeCfgMap = getChilds().stream().filter(CodeDataTypeCfgImpl.class::isInstance).map(CodeDataTypeCfgImpl.class::cast).collect(Collectors.toMap(CodeDataTypeCfgImpl::getKey, Function.identity()));
		codableConceptCfgMap = getChilds().stream().filter(CodeableConceptDataTypeCfgImpl.class::isInstance).map(CodeableConceptDataTypeCfgImpl.class::cast).collect(Collectors.toMap(CodeableConceptDataTypeCfgImpl::getKey, Function.identity()));
		codingCfgMap = getChilds().stream().filter(CodingDataTypeCfgImpl.class::isInstance).map(CodingDataTypeCfgImpl.class::cast).collect(Collectors.toMap(CodingDataTypeCfgImpl::getKey, Function.identity()));

		RuntimeResourceDefinition def = null;
		try {
			// Any exception from the lookup, such as for an unknown resource name, is rethrown as
			// a CodeSystemException without its cause.
			def = ctx.getResourceDefinition(getKey()); 
		} catch (Exception e) {
			throw new CodeSystemException("Config key is not a proper resource name");
		}
			
		for (Map.Entry<String,CodeDataTypeCfgImpl> entry: codeCfgMap.entrySet()) {
			// A key naming no element gives null, which fails the instanceof test, so such configs
			// pass unchecked, as do configs bound to elements that are not enumerations.
			BaseRuntimeChildDefinition child = def.getChildByName(entry.getKey());
			if (child instanceof RuntimeChildPrimitiveEnumerationDatatypeDefinition) {
				RuntimeChildPrimitiveEnumerationDatatypeDefinition childEnum = (RuntimeChildPrimitiveEnumerationDatatypeDefinition) child;
				// The raw Class cast lets the wildcard enum type fit EnumUtils' signature. For
				// example, male passes against a constant MALE because case is ignored, and null
				// strings are skipped.
				if (entry.getValue().getValue() != null && !EnumUtils.isValidEnumIgnoreCase((Class) childEnum.getBoundEnumType(), entry.getValue().getValue())) {
					throw new CodeSystemException("Code attribute value ["+entry.getValue().getValue()+"] is not a valid Enum for FHIR Resource ["+getKey()+"]");
				}
				if (entry.getValue().getDefaultValue() != null && !EnumUtils.isValidEnumIgnoreCase((Class) childEnum.getBoundEnumType(), entry.getValue().getDefaultValue())) {
					throw new CodeSystemException("Code attribute defaultValue ["+entry.getValue().getDefaultValue()+"] is not a valid Enum for FHIR Resource ["+getKey()+"], use valueOf "+Arrays.toString(childEnum.getBoundEnumType().getEnumConstants()));
				}
			}
		}
		
	}
	
}
