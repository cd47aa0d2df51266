/*
 * JAXB binding for a patient identifier set. Field access lets the XML layer fill both lists
 * directly, and propOrder writes every patientIds element before any personNames element.
 */
package com.lanbelor.ipack.ws.document;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "patientIds",
    "personNames"
})
public class IdentifierCT {

    protected List<PatientIdCT> patientIds;
    protected List<PersonNameCT> personNames;

    // Creates the list on first call and returns that same live list, so callers add entries to it
    // rather than use a setter. It never returns null.
    public List<PatientIdCT> getPatientIds() {
        if (patientIds == null) {
            patientIds = new ArrayList<PatientIdCT>();
        }
        return this.patientIds;
    }

    public List<PersonNameCT> getPersonNames() {
        if (personNames == null) {
            personNames = new ArrayList<PersonNameCT>();
        }
        return this.personNames;
    }

}
