/*
 * Converts between value-set codes and the CDA data objects ConceptDescriptor and Value, either
 * through three shared converters handed to value-set data providers or through static map
 * helpers. Each direction copies code, display, code-system code and code-system name. The reverse
 * direction rebuilds a code with SingleCodeReCreateImpl and rewraps its CodeSystemException in a
 * plain Exception. Each helper tags its Value with a data type: ST and ED for text, BL for
 * booleans, CD for coded values and CO for coded ordinals.
 */
package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.gwt.valueset.client.access.VSAccessClient;
import com.lanbelor.gwt.valueset.client.dataprov.DataProviderCustomSelectionConverter;
import com.lanbelor.valueset.model.impl.SingleCodeReCreateImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

public class FormsMapper {
	/**
	 * Also used by getCode below to convert codes looked up from the value-set service.
	 */
	public static DataProviderCustomSelectionConverter<Code, ConceptDescriptor> codeConceptDescriptorConverter = new DataProviderCustomSelectionConverter<Code, ConceptDescriptor>() {
		public ConceptDescriptor toCustom(Code orgSelected)throws Exception {
			return new ConceptDescriptor(
					orgSelected.getCode(), 
					orgSelected.getDisplay(), 
					orgSelected.codeSystem().code(), 
					orgSelected.codeSystem().name());
		}
		public Code fromCustom(ConceptDescriptor customSelected)throws Exception {
			try {
				return new SingleCodeReCreateImpl(
						customSelected.getCodeSystem(),
						customSelected.getCodeSystemName(), 
						customSelected.getCode(), 
						customSelected.getDisplay());
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};
	/**
	 * Same as codeValueConverter except for the CO tag; fromCustom ignores the tag and reads only
	 * the wrapped descriptor.
	 */
	public static DataProviderCustomSelectionConverter<Code, Value> codedOrdinalConverter = new DataProviderCustomSelectionConverter<Code, Value>() {
		public Value toCustom(Code orgSelected) throws Exception {
			return new Value(
					"CO",
					new ConceptDescriptor(
							orgSelected.getCode(), 
							orgSelected.getDisplay(), 
							orgSelected.codeSystem().code(), 
							orgSelected.codeSystem().name()));
		}
		public Code fromCustom(Value customSelected)throws Exception {
			try {
				return new SingleCodeReCreateImpl(
						customSelected.getValue().getCodeSystem(),
						customSelected.getValue().getCodeSystemName(), 
						customSelected.getValue().getCode(), 
						customSelected.getValue().getDisplay());
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};
	public static DataProviderCustomSelectionConverter<Code, Value> codeValueConverter = new DataProviderCustomSelectionConverter<Code, Value>() {
		public Value toCustom(Code orgSelected) throws Exception {
			return new Value(
					"CD",
					new ConceptDescriptor(
							orgSelected.getCode(), 
							orgSelected.getDisplay(), 
							orgSelected.codeSystem().code(), 
							orgSelected.codeSystem().name()));
		}
		public Code fromCustom(Value customSelected)throws Exception {
			try {
				return new SingleCodeReCreateImpl(
						customSelected.getValue().getCodeSystem(),
						customSelected.getValue().getCodeSystemName(), 
						customSelected.getValue().getCode(), 
						customSelected.getValue().getDisplay());
			} catch (CodeSystemException e) {
				throw new Exception(e);
			}
		}
	};

	/*
	 * Value
	 */
	public static Value mapValue(String strValue) throws Exception {
		// Null or empty text yields null rather than a value.
		if(strValue == null || strValue.equals(""))
			return null;
		return new Value("ST", new ConceptDescriptor("", strValue));
	}
	
	/*
	 * Code
	 */
	public static Value mapCode(Code objCode){
		if(objCode == null)
			return null;
		
		return new Value(
				"CD", 
				new ConceptDescriptor(
						objCode.getCode(), 
						objCode.getDisplay(), 
						objCode.codeSystem().code(), 
						objCode.codeSystem().name()));
	}
	public static ConceptDescriptor mapConceptDescriptor(Code objCode){
		if(objCode == null)
			return null;
		
		return new ConceptDescriptor(
				objCode.getCode(), 
				objCode.getDisplay(), 
				objCode.codeSystem().code(), 
				objCode.codeSystem().name());
	}
	
	public static Value mapEDValue(String strValue) throws Exception {
		if(strValue == null || strValue.equals(""))
			return null;
		// The text fills both descriptor fields.
		return new Value("ED", new ConceptDescriptor(strValue, strValue));
	}
		
	public static Value mapBLValue(boolean bolValue) throws Exception {
		// String concatenation stores true or false as both code and display, which
		// mapBLValue(Value) parses back.
		String strValue = "" + bolValue;
		return new Value("BL", new ConceptDescriptor(strValue, strValue));
	}

	public static boolean mapBLValue(Value objValue) throws Exception {
		if(objValue != null && 
				objValue.getDataType() != null && 
				objValue.getDataType().equals("BL") &&
				objValue.getValue() != null &&
				objValue.getValue().getCode() != null){
				
			// Only a BL value with a code is read here. Boolean.parseBoolean gives true only for
			// 'true', ignoring case, so any other code gives false, as do non-BL or incomplete
			// values.
			return Boolean.parseBoolean(objValue.getValue().getCode());
		}
		return false;
	}
	public static Value mapValue(ConceptDescriptor objCode) throws Exception {
		// A descriptor without a value maps to null, like a null one.
		if(objCode == null || 
				!objCode.hasValue())
			return null;
		return new Value("CD", objCode);
	}
	
	public static ConceptDescriptor getCode(SchemeSetDefinition objSchemeSetDefinition, String strCode) throws Exception{
		try{
			// Looks up the scheme set under the CDA code system and the code within it, then
			// converts the result; a CodeSystemException is rewrapped.
			return (ConceptDescriptor)codeConceptDescriptorConverter.toCustom(
					VSAccessClient.intance()
						.geSchemeSetNN(CSDefinition.CDA, objSchemeSetDefinition).getCodeNN(strCode));
		} catch (CodeSystemException e) {
			throw new Exception(e);
		}	
	}
}
