/*
 * Produces name-related choices as label and value pairs. Identifier types from the patient
 * registration configuration come first, followed by nine fixed name, sex and birth fields. The
 * list is emptied at the start of each call, so results never carry entries from earlier calls.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.util.ArrayList;
import java.util.List;

public class PatientNameValueProvider extends MultiValueClass {
    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {
        attributes.clear();
        try {
            ConfigurationManager2 configMgr = new ConfigurationManager2();
            ConfigurationData ps = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ps = configMgr.getServerConfiguration(ps);
            Configuration pc = ps.getSpiritConfigurationData();
            // Entries without a non-empty ID Name or ID are skipped. If loading the configuration
            // throws, the stack trace is printed and only the fixed fields are returned.
            ConfigEntry[] configEntries = pc.getConfigEntriesContainingConfigElementWithKey(new String[] { "Patient Registration", "Patient ID Classification" }, "ID Name");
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

        // Each fixed pair maps a label key to a field id; with two configured identifier types the
        // result holds 2 + 9 = 11 pairs.
        attributes.add(new String[] { "patient.data.title", "6" });
        attributes.add(new String[] { "patient.data.surname", "1" });
        attributes.add(new String[] { "patient.data.givenname", "2" });
        attributes.add(new String[] { "patient.data.father.givenname", "64" });
        attributes.add(new String[] { "patient.data.middlename", "3" });
        attributes.add(new String[] { "patient.data.maidenname", "8" });
        attributes.add(new String[] { "patient.data.sex", "21" });
        attributes.add(new String[] { "patient.data.birth.date", "20" });
        attributes.add(new String[] { "patient.data.birth.place", "38" });

        // With at least nine pairs present, toArray returns a new array of exact size.
        return attributes.toArray(new String[][] { new String[] {} });
    }

    /**
     * The argument is ignored.
     */
    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues();
    }
}
