/*
 * JAXB binding for the queryDocHistory root element, wrapping one EhrXdsQDocHistoryRq. The reply
 * comes back as queryDocHistoryResponse holding an EhrXdsQRsp.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocHistoryRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryDocHistory", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryDocHistory", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryDocHistory {
    /**
     * The empty namespace keeps arg0 unqualified inside the namespaced root. XML that qualifies
     * arg0 with the remoting namespace would leave this field null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrXdsQDocHistoryRq arg0;

    public EhrXdsQDocHistoryRq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQDocHistoryRq arg0) {
        this.arg0 = arg0;
    }
}
