/*
 * Adds sex and identity domain in front of the inherited attribute pairs, giving 18 pairs when no
 * IDs are configured.
 */
package com.lanbelor.gwt.ehr.portal.server;

public class PatientSearchAttributeValueProvider extends PatientAttributeValueProvider {

    @Override
    public String[][] getLabeledMultiValues() {
        attributes.add(new String[] { "patient.data.sex", "21" });
        attributes.add(new String[] { "Patient Identity Domain", "IDENTITY.DOMAIN" });
        return super.getLabeledMultiValues();
    }
}
