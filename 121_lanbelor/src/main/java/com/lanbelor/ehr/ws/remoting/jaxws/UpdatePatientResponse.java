/*
 * Holds the EhrPatientRsp answering an updatePatient call as the only child of the root element
 * updatePatientResponse, which JAXB converts to and from XML.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UpdatePatientResponse
 *
 */

@XmlRootElement(name = "updatePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updatePatientResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/" )
public class UpdatePatientResponse
{
    /**
     * The leading underscore avoids the Java keyword return, and the annotation restores return as
     * the element name with no namespace. JAXB binds this field directly rather than through the
     * accessors.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrPatientRsp _return;

    public EhrPatientRsp getReturn() { return _return; }
    public void setReturn(EhrPatientRsp _return) { this._return = _return; }
}
