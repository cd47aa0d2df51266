/*
 * Supplies a fixed table of label and value pairs for document report attributes as a
 * MultiValueClass. It reads no configuration or session, so every call returns the same twenty-one
 * pairs in the same order.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;

import java.util.ArrayList;
import java.util.List;

public class DocumentAttributeValueProvider extends MultiValueClass {
    public DocumentAttributeValueProvider() {
    }
    
    /**
     * Each pair puts the label first and the value second. The order of adding is the order of the
     * returned array.
     */
    public String[][] getLabeledMultiValues() {
        List<String[]>attributes = new ArrayList<String[]>();
        attributes.add(new String[] {"report.document.author.person", "c.0.0"});
        attributes.add(new String[] {"report.document.author.institution", "c.0.1"});
        attributes.add(new String[] {"report.document.author.role", "c.0.2"});
        attributes.add(new String[] {"report.document.author.speciality", "c.0.3"});
        attributes.add(new String[] {"report.document.author.telecommunication", "c.0.4"});
        attributes.add(new String[] {"report.document.legal.authenticator", "20"});
        attributes.add(new String[] {"report.document.title", "5"});
        attributes.add(new String[] {"report.document.description", "6"});
        attributes.add(new String[] {"report.document.class.code", "c.3"});
        attributes.add(new String[] {"report.document.confidentiality.code", "c.6"});
        attributes.add(new String[] {"report.document.healthcare.facility.type.code", "c.7"});
        attributes.add(new String[] {"report.document.practice.setting.code", "c.5"});
        attributes.add(new String[] {"report.document.type.code", "c.4"});
        attributes.add(new String[] {"report.document.creation.time", "19"});
        attributes.add(new String[] {"report.document.size", "11"});
        attributes.add(new String[] {"report.document.version", "30"});
        attributes.add(new String[] {"report.document.lid", "29"});
        attributes.add(new String[] {"RepositoryUID", "14"});
        attributes.add(new String[] {"HomeCommunityID", "13"});
        attributes.add(new String[] {"UniqueID", "7"});
        attributes.add(new String[] {"UUID", "8"});
        // With twenty-one pairs, the one-slot array passed to toArray is too small, so a new array
        // of exactly twenty-one rows is returned.
        return attributes.toArray(new String[][] {{}});
    }
    
    /**
     * The parameter is ignored; the result is the same as the no-argument form.
     */
    public String[][] getLabeledMultiValues(final String parameter) {
        return getLabeledMultiValues();
    }
}
