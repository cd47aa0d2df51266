/*
 * Builds a CodeableConcept config in afterInitCS from its child coding configs and its isMandatory
 * and schemeSet attributes, and exposes them through getters.
 */
package com.lanbelor.hl7fhir.configuration.datatype;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Description: 
 *	Config FHIR CodeableConcept DataType
 */
public class CodeableConceptDataTypeCfgImpl extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private List<CodingDataTypeCfgImpl> codings;
	private boolean isMandatory;
	private SchemeSet schemeSet;

	
	@Override
	public void afterInitCS() throws CodeSystemException {

		List<? extends CodeObject> codingList = getChilds();
		if (codingList != null) {
			// Only CodingDataTypeCfgImpl children are kept, in their original order; if getChilds
			// returns null, codings stays null rather than empty.
			codings = codingList.stream().filter(CodingDataTypeCfgImpl.class::isInstance).map(CodingDataTypeCfgImpl.class::cast).collect(Collectors.toList());
		}
		
		this.isMandatory = getAttrValBool("isMandatory");
		
		String ss = getAttrVal("schemeSet");
		// As in the code config, lang defaults to en, and the scheme set is looked up through the
		// CDA code system only when a name is set.
		String lang = getAttrVal("lang", "en");
		if (ss != null) {
			SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.CDA, lang);
			this.schemeSet = ((SchemeSetSystem)schemeSetAccess.cs()).schemeSetNN(ss);
		}
		
	}

	
	
	public List<CodingDataTypeCfgImpl> getCodings() {
		return codings;
	}
	
	public boolean isMandatory() {
		return isMandatory;
	}

	public SchemeSet getSchemeSet() {
		return schemeSet;
	}
	
}
