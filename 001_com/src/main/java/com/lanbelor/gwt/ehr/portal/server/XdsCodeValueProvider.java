/*
 * Builds [display, code] pairs from one scheme set of the XDS code system, in the requested
 * language, for value pickers. Subclasses choose the scheme set by implementing the two-string
 * overload. The parameter-only and no-argument overloads both lead into that overload with a null
 * language.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.configuration.abstrac.ValueProviderTranslated;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;
import java.util.List;

public abstract class XdsCodeValueProvider extends ValueProviderTranslated {
	
	
	/**
	 * Rows keep the iteration order; a failure anywhere is printed and returns null instead of a
	 * partial list.
	 */
	public String[][] getLabeledMultiValues(SchemeSetDefinition schemeSetDefinition, String selectedLanguage) {
		try {
			SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.XdsCodes, selectedLanguage);
			SchemeSet schemeSet = ((SchemeSetSystem)access.cs()).schemeSetNN(schemeSetDefinition);
			List<String[]> labeledValues = new ArrayList<>();
			IteratorCOB<Code> codes = new IteratorCOBImpl<Code>(schemeSet.getChilds());
			for (Code code : codes) {
				String[] labeledValue = new String[] { code.getDisplay(), code.getCode() };
				labeledValues.add(labeledValue);
			}
			return labeledValues.toArray(new String[0][]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String[][] getLabeledMultiValues() {
		// The cast selects the String overload, so a call with no arguments reaches the subclass's
		// scheme-set choice with both parameter and language null.
		return getLabeledMultiValues((String)null);
	}

	@Override
	public String[][] getLabeledMultiValues(String parameter) {
		return getLabeledMultiValues(parameter, null);
	}
}
