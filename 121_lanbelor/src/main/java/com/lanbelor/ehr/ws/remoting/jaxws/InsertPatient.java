/*
 * JAXB wrapper for an insertPatient request: a qualified root element whose only child carries an
 * EhrPatientRq, bound through the private field under FIELD access.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "insertPatient",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "insertPatient",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class InsertPatient {

    /**
     * Unqualified child arg0. The element name comes from this annotation, so a field rename would
     * not change the XML.
     */
    @XmlElement(
        name = "arg0",
        namespace = "")
    private com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq arg0;

    /**
     * 
     * @return
     *     returns EhrPatientRq
     */
    public com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq arg0) {
        // Replaces any earlier value, with no check for null.
        this.arg0 = arg0;
    }

}
