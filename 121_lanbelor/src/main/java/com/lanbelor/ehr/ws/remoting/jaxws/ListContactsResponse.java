/*
 * Maps the qualified listContactsResponse element onto an object holding one
 * TrsClientListContactsRsp, with JAXB binding the private field instead of calling the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the listContacts operation.
 */
@XmlRootElement(
    name = "listContactsResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "listContactsResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ListContactsResponse {

    /**
     * The leading underscore avoids the keyword return, and the annotation restores that element
     * name. The empty namespace leaves the child unqualified within the qualified wrapper.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp _return;

    /**
     * 
     * @return
     *     returns TrsClientListContactsRsp
     */
    public com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp getReturn() {
        // Null if no return element was read.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.trsclient.response.TrsClientListContactsRsp _return) {
        this._return = _return;
    }

}
