/*
 * JAXB binding for the queryPharmacy root element, carrying one EhrXdsQArgsReq.
 * queryPharmacyResponse returns an EhrXdsQRsp.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queryPharmacy", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPharmacy", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class QueryPharmacy {
    /**
     * The fully qualified type names the same class as the import. JAXB binds it as the
     * unqualified child arg0 and leaves it null when that element is absent.
     */
    @XmlElement(name = "arg0", namespace = "")
    private com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq arg0;

    public EhrXdsQArgsReq getArg0() {
        return arg0;
    }

    public void setArg0(EhrXdsQArgsReq arg0) {
        this.arg0 = arg0;
    }
}
