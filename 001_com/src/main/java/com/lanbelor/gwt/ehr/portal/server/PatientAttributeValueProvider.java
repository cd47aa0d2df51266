/*
 * Builds the patient attributes offered for selection as pairs of label and value. Identifier
 * types read from the server's patient registration configuration come first, followed by a fixed
 * set of demographic and identifier fields. Subclasses add their own pairs to the shared list
 * before calling getLabeledMultiValues, so those pairs appear at the very front. The list is
 * emptied only after the array is built.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.util.ArrayList;
import java.util.List;

public class PatientAttributeValueProvider extends MultiValueClass {
    /**
     * Staging list shared with subclasses; it is empty again after each completed call to
     * getLabeledMultiValues.
     */
    protected List<String[]> attributes = new ArrayList<String[]>();

    public String[][] getLabeledMultiValues() {

        try {
            ConfigurationManager2 configMgr = new ConfigurationManager2();
            ConfigurationData ps = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ps = configMgr.getServerConfiguration(ps);
            Configuration pc = ps.getSpiritConfigurationData();
            // Any failure in loading or reading the configuration is caught below, and the result
            // then holds only the fixed pairs.
            ConfigEntry[] configEntries = pc.getConfigEntriesContainingConfigElementWithKey(new String[] { "Patient Registration", "Patient ID Classification" }, "ID Name");
            for (int i = 0; i < configEntries.length; i++) {
                String idName = configEntries[i].getStringValue("ID Name");
                // An entry is used only when both its ID Name and its ID are non-empty.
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

        attributes.add(new String[] { "patient.data.title", "6" });
        attributes.add(new String[] { "patient.data.surname", "1" });
        attributes.add(new String[] { "patient.data.givenname", "2" });
        attributes.add(new String[] { "patient.data.father.givenname", "64" });
        attributes.add(new String[] { "patient.data.middlename", "3" });
        attributes.add(new String[] { "patient.data.maidenname", "8" });
        attributes.add(new String[] { "patient.data.birth.date", "20" });
        attributes.add(new String[] { "patient.data.country", "28" });
        attributes.add(new String[] { "patient.data.state", "26" });
        attributes.add(new String[] { "patient.data.city", "25" });
        attributes.add(new String[] { "patient.data.street.address", "24" });
        attributes.add(new String[] { "patient.data.code", "27" });
        attributes.add(new String[] { "patient.data.birth.place", "38" });
        attributes.add(new String[] { "patient.data.patient.id", "ID" });
        attributes.add(new String[] { "Regional ID", "REGIONAL.ID" });

        attributes.add(new String[] { "patient.data.age", "patient.age" });

        // The list holds at least sixteen pairs here, so toArray allocates a new array of exact
        // size rather than filling the one-element seed.
        String[][] result = attributes.toArray(new String[][] { new String[] {} });
        // Clearing after, not before, building the array keeps pairs staged by a subclass. With no
        // configured IDs, a plain call returns 16 pairs.
        attributes.clear();
        return result;
    }

    public String[][] getLabeledMultiValues(String parameter) {
        return getLabeledMultiValues();
    }
}
