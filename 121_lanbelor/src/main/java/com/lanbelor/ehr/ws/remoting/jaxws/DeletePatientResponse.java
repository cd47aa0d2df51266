/*
 * Holds the EhrPatientRsp result of "deletePatient" inside a "deletePatientResponse" element, as
 * the reply partner of the DeletePatient wrapper.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deletePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deletePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class DeletePatientResponse {

    /**
     * The XML name is "return", a Java keyword, so the field takes a leading underscore while the
     * element stays "return" and unqualified.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrPatientRsp _return;

    /**
     * 
     * @return
     *     returns EhrPatientRsp
     */
    public EhrPatientRsp getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(EhrPatientRsp _return) {
        // The reference is stored as given, with no copy or check, and JAXB marshals that same
        // object.
        this._return = _return;
    }

}
