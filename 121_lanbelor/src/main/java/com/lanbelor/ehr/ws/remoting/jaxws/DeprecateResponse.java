/*
 * Holds the XdsSrcSubmitRsp returned by "deprecate" and serializes it as the single "return" child
 * of a "deprecateResponse" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root and type names are both "deprecateResponse", and JAXB picks this class by that root
 * name when it reads a reply.
 */
@XmlRootElement(name = "deprecateResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deprecateResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class DeprecateResponse {

    /**
     * The underscore avoids the keyword, while the XML name stays "return" with no namespace.
     */
    @XmlElement(name = "return", namespace = "")
    private XdsSrcSubmitRsp _return;

    /**
     * 
     * @return
     *     returns XdsSrcSubmitRsp
     */
    public XdsSrcSubmitRsp getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(XdsSrcSubmitRsp _return) {
        this._return = _return;
    }

}
