/*
 * Puts an XDS ID pair in front of the inherited attribute pairs, giving 17 pairs when no IDs are
 * configured.
 */
package com.lanbelor.gwt.ehr.portal.server;

public class PatientTableAttributeValueProvider extends PatientAttributeValueProvider {

    @Override
    public String[][] getLabeledMultiValues() {
        attributes.add(new String[] { "XDS ID", "XDS.ID" });
        return super.getLabeledMultiValues();
    }
}
