/*
 * Maps a qualified mergeCDAsResponse element onto an object holding one CdaMergeRsp. JAXB reads
 * and writes the private field directly, bypassing the accessors.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAX-WS response wrapper for the mergeCDAs operation.
 */
@XmlRootElement(
    name = "mergeCDAsResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "mergeCDAsResponse",
    namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class MergeCDAsResponse {

    /**
     * Named _return because return is a Java keyword. The annotation keeps the element name
     * return, unqualified through its empty namespace.
     */
    @XmlElement(
        name = "return",
        namespace = "")
    private com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp _return;

    /**
     * 
     * @return
     *     returns CdaMergeRsp
     */
    public com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp getReturn() {
        // Null if the reply held no return element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(com.lanbelor.ehr.base.plugin.cda.data.CdaMergeRsp _return) {
        this._return = _return;
    }

}
