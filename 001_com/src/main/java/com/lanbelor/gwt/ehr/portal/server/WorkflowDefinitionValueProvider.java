/*
 * Supplies the workflow definition codes of the XDW code system as [display, code] pairs for a
 * multi-value field, labelled in the session user's language. The overload that takes a parameter
 * ignores it and delegates to the no-argument version.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

public class WorkflowDefinitionValueProvider extends MultiValueClass {
	
	public String[][] getLabeledMultiValues() {
		
		try {
			
			// The session is looked up by the id the base class provides; if no session or user is
			// found, the failure is caught below and the method returns null.
			EhrSessionBase session = EhrApplication.getInstance().getEhrSession(getSessionId());				
			SchemeSet ss = ((SchemeSetSystem)new SchemeSetAccess(CodeSystemDef.XDW,session.getUsr().getLocale().getLanguage()).cs()).schemeSetNN(SchemeSetDefinition.WorkflowDefinition);
			IteratorCOB<Code> codes = (IteratorCOBImpl<Code>) new IteratorCOBImpl<Code>(ss.getChilds());
			// The array is sized from calculateCount before iterating, and each code then fills
			// one row in order; for example, three codes give a 3x2 array.
			String[][] labeledValues = new String[codes.calculateCount()][2];
			int counter = 0;
			
			while(codes.hasNext()) {
				
				Code code = codes.next();
				labeledValues[counter++] = new String[]{code.getDisplay(), code.getCode()};
			}
			
			return labeledValues;
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Any failure in the lookup is printed and reported to the caller as null, not as an empty
		// array.
		return null;
	}

	@Override
	public String[][] getLabeledMultiValues(String parameter) {
		
		return getLabeledMultiValues();
	}	
}
