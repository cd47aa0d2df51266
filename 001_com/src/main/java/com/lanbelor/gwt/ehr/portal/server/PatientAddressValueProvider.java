/*
 * Supplies a fixed list of five address fields as label-key and field-id pairs, such as
 * patient.data.country with 28. The one-argument overload ignores its argument and returns the
 * same pairs.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;

import java.util.ArrayList;
import java.util.List;

public class PatientAddressValueProvider extends MultiValueClass{

    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {
        // Clearing first keeps repeated calls from piling up, so each call returns exactly five
        // pairs.
        attributes.clear();
        attributes.add(new String[] { "patient.data.country", "28" });
        attributes.add(new String[] { "patient.data.state", "26" });
        attributes.add(new String[] { "patient.data.street.address", "24" });
        attributes.add(new String[] { "patient.data.city", "25" });
        attributes.add(new String[] { "patient.data.code", "27" });

        return attributes.toArray(new String[][] { new String[] {} });
    }

    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues();
    }
}
