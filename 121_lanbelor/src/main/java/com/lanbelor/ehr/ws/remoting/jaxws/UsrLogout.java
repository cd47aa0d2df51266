/*
 * Wraps an EhrWsEmptyReq as the only child of the root element usrLogout in the service namespace.
 * The empty usrLogoutResponse type answers this request.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.ws.base.data.EhrWsEmptyReq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * UsrLogout
 *
 */

@XmlRootElement(name = "usrLogout", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "usrLogout", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class UsrLogout
{
    /**
     * Element arg0 has an empty namespace, so it is unqualified. FIELD access makes JAXB bind this
     * field directly, and a null value leaves arg0 out of the XML.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrWsEmptyReq arg0;

    public EhrWsEmptyReq getArg0() { return arg0; }
    public void setArg0(EhrWsEmptyReq arg0) { this.arg0 = arg0; }
}
