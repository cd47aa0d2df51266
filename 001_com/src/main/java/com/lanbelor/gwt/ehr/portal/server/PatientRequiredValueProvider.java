/*
 * Yields the choices for required patient fields as label and value pairs. Identifier types
 * configured under patient registration come first, followed by fourteen fixed fields covering
 * name, sex, birth and address. The list is reset at the start of each call, and both overloads
 * return the same result.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.util.ArrayList;
import java.util.List;

public class PatientRequiredValueProvider extends MultiValueClass {
    /**
     * Per-instance working list, refilled from empty by every call.
     */
    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {
        attributes.clear();
        try {
            ConfigurationManager2 configMgr = new ConfigurationManager2();
            ConfigurationData ps = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ps = configMgr.getServerConfiguration(ps);
            Configuration pc = ps.getSpiritConfigurationData();
            // If the configuration cannot be loaded or read, the exception is printed and the
            // method still returns the fourteen fixed fields.
            ConfigEntry[] configEntries = pc.getConfigEntriesContainingConfigElementWithKey(new String[] { "Patient Registration",
                    "Patient ID Classification" }, "ID Name");
            // An entry contributes only when both its ID Name and its ID are non-empty; for
            // example, an entry with an ID Name but a blank ID is dropped.
            for (int i = 0; i < configEntries.length; i++) {
                String idName = configEntries[i].getStringValue("ID Name");
                if (idName == null || idName.length() == 0) {
                    continue;
                }
                String id = configEntries[i].getStringValue("ID");
                if (id == null || id.length() == 0) {
                    continue;
                }
                attributes.add(new String[] { idName, id });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each fixed pair maps a label key to a field id; with three configured identifiers the
        // result has 3 + 14 = 17 pairs.
        attributes.add(new String[] { "patient.data.title", "6" });
        attributes.add(new String[] { "patient.data.surname", "1" });
        attributes.add(new String[] { "patient.data.givenname", "2" });
        attributes.add(new String[] { "patient.data.father.givenname", "64" });
        attributes.add(new String[] { "patient.data.middlename", "3" });
        attributes.add(new String[] { "patient.data.maidenname", "8" });
        attributes.add(new String[] { "patient.data.sex", "21" });
        attributes.add(new String[] { "patient.data.birth.date", "20" });
        attributes.add(new String[] { "patient.data.birth.place", "38" });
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
