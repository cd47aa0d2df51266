/*
 * Maps a qualified listSessionPropertiesResponse element onto an object carrying one
 * SessionPropRsp. JAXB binds the private field directly rather than the getter and setter.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the listSessionProperties operation.
 */
@XmlRootElement(
    name = "listSessionPropertiesResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "listSessionPropertiesResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ListSessionPropertiesResponse {

    /**
     * Called _return because return is reserved in Java. The XML child is still return,
     * unqualified because of its empty namespace.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp _return;

    /**
     * 
     * @return
     *     returns SessionPropRsp
     */
    public com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp getReturn() {
        // Null until set or read from a message containing a return element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp _return) {
        this._return = _return;
    }

}
