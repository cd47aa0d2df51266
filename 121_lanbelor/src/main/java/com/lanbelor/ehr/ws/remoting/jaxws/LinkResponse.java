/*
 * Maps a qualified linkResponse element to an object whose single payload is an XdsSrcSubmitRsp,
 * bound by JAXB through the private field rather than the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the link operation.
 */
@XmlRootElement(
    name = "linkResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "linkResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class LinkResponse {

    /**
     * Because return is a Java keyword, the field is _return. The XML child keeps the name return
     * and, with an empty namespace, is unqualified.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp _return;

    /**
     * 
     * @return
     *     returns XdsSrcSubmitRsp
     */
    public com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp getReturn() {
        // Null when absent from the reply.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp _return) {
        this._return = _return;
    }

}
