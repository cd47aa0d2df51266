package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing an array of structured patients which were found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"patients"}, name = "FindPatientsResultCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindPatientsResultCT extends AdapterResponseCT {

    /**
     * List of structured patients.
     */
    protected List<PatientCT> patients;

    /**
     * Gets the value of the patients property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the patients property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPatients().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PatientCT }
     *
     * @return List of structured patients.
     */
    public List<PatientCT> getPatients() {
        // JAXB sets patients directly. With no patient elements, the field stays null until this
        // getter stores an empty list.
        if (this.patients == null) {
            this.patients = new ArrayList<PatientCT>();
        }
        // This is the live list, in insertion order. An empty result and a missing element both
        // read as empty here.
        return this.patients;
    }

}
