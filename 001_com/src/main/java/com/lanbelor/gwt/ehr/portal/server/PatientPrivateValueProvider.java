/*
 * Returns six fixed pairs of private patient details: nationality, citizenship, religion,
 * ethnicity, family status and the protection indicator, each as a label and a field id. The
 * parameter overload ignores its argument.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;

import java.util.ArrayList;
import java.util.List;

public class PatientPrivateValueProvider extends MultiValueClass {
    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {

        attributes.clear();
        attributes.add(new String[] { "patient.data.nationality", "43" });
        attributes.add(new String[] { "patient.data.citizen.ship", "41" });
        attributes.add(new String[] { "patient.data.religion", "33" });
        attributes.add(new String[] { "patient.data.ethnicity", "37" });
        attributes.add(new String[] { "patient.data.family.status", "32" });
        // Unlike the other pairs, this label and value are plain names rather than a message key
        // and a numeric field id.
        attributes.add(new String[] { "Protection Indicator", "ProtectionIndicator" });

        return attributes.toArray(new String[][] { new String[] {} });
    }

    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues();
    }
}
