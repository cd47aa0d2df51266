/*
 * Wraps the reply of the "delete" operation in a "deleteResponse" element, and its only value has
 * the type XdsSrcSubmitRsp, which DeprecateResponse also uses.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class DeleteResponse {

    /**
     * This field becomes an unqualified "return" child, and when _return is null on marshal, JAXB
     * leaves the element out instead of writing an empty one.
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
