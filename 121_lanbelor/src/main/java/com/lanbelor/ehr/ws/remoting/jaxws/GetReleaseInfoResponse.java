/*
 * Holds the String result of "getReleaseInfo" as the text of an unqualified "return" child inside
 * a "getReleaseInfoResponse" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getReleaseInfoResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getReleaseInfoResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetReleaseInfoResponse {

    /**
     * A null value leaves the element out, while an empty string writes an empty "return" element,
     * so a reply without the element gives null from getReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    /**
     * 
     * @return
     *     returns String
     */
    public String getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(String _return) {
        this._return = _return;
    }

}
