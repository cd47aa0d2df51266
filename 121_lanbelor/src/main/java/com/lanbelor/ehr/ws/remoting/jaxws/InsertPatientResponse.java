/*
 * JAXB wrapper for the insertPatient reply: a qualified insertPatientResponse element holding one
 * EhrPatientRsp, bound through the private field rather than the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "insertPatientResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "insertPatientResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class InsertPatientResponse {

    /**
     * Called _return since return is a Java keyword. The XML child is still return and, with an
     * empty namespace, unqualified.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp _return;

    /**
     * 
     * @return
     *     returns EhrPatientRsp
     */
    public com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp getReturn() {
        // Null when no return element arrived.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp _return) {
        this._return = _return;
    }

}
