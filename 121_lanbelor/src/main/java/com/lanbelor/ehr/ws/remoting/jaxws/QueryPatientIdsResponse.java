/*
 * JAXB binding for the queryPatientIdsResponse root element, holding the EhrPatIdRsp result of a
 * queryPatientIds request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPatientIdsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPatientIdsResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPatientIdsResponse {
    /**
     * Unqualified child return, where the underscore only dodges the Java keyword. JAXB marshals
     * this field directly and leaves the element out when it is null.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrPatIdRsp _return;

    public EhrPatIdRsp getReturn() {
        return _return;
    }

    public void setReturn(EhrPatIdRsp rsp) {
        _return = rsp;
    }
}
