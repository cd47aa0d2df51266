/*
 * JAXB response wrapper for a patient merge, with one mandatory result element holding an
 * UpdatePatientResultCT. The field is bound directly, so the accessors serve Java callers.
 */
package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mergePatients_OutputCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", propOrder = {
    "result"
})
public class MergePatientsOutputCT {

    @XmlElement(required = true)
    protected UpdatePatientResultCT result;

    public UpdatePatientResultCT getResult() {
        return result;
    }

    public void setResult(UpdatePatientResultCT value) {
        this.result = value;
    }

}
