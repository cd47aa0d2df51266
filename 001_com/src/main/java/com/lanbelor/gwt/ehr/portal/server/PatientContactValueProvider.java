/*
 * Returns four fixed contact fields, two phone numbers and two mail addresses, as label-key and
 * field-id pairs. Both overloads give the same pairs, rebuilt from an emptied list on each call.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;

import java.util.ArrayList;
import java.util.List;

public class PatientContactValueProvider extends MultiValueClass {
    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {

        // Emptied first so repeated calls do not accumulate entries.
        attributes.clear();
        attributes.add(new String[] { "patient.data.phone.private", "29" });
        attributes.add(new String[] { "patient.data.phone.business", "30" });
        attributes.add(new String[] { "patient.data.mail.home", "48" });
        attributes.add(new String[] { "patient.data.mail.business", "49" });

        return attributes.toArray(new String[][] { new String[] {} });
    }

    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues();
    }
}
