/*
 * Lists the nationality codes from the patient demographics code system as display and code pairs,
 * translated into the requested language. Both shorter overloads delegate to the two-argument form
 * and pass null for anything they do not receive.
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

public class PatientNationalityValueProvider extends ValueProviderTranslated {

    public String[][] getLabeledMultiValues() {
        return getLabeledMultiValues(null, null);
    }

    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues(parameter, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String[][] getLabeledMultiValues(String parameter, String selectedLanguage) {

        try {
            // The language, possibly null, is handed straight to the scheme set access; the
            // parameter argument is never used.
            SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.PatientDemographics, selectedLanguage);
            SchemeSet ss = ((SchemeSetSystem) schemeSetAccess.cs()).schemeSetNN(SchemeSetDefinition.Nationality);

            List<String[]> labeledValues = new ArrayList<String[]>();
            IteratorCOB<Code> codes = (IteratorCOB) new IteratorCOBImpl(ss.getChilds());
            // Each child code becomes one pair with its display text first, matching the
            // label-then-value order of the other providers.
            for (Code code : codes) {
                String[] labeledValue = new String[] { code.getDisplay(), code.getCode() };
                labeledValues.add(labeledValue);
            }

            return labeledValues.toArray(new String[0][]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception was caught, so on failure callers get null rather than
        // an empty array.
        return null;
    }
}
