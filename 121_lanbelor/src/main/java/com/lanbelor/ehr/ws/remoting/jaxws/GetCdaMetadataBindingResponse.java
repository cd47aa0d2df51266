/*
 * Holds the CdaMetadataBindingRsp returned by "getCdaMetadataBinding" as the unqualified "return"
 * child of a "getCdaMetadataBindingResponse" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root and type names both add "Response" to the operation name, and JAXB uses the root name
 * to pick this class on unmarshal.
 */
@XmlRootElement(name = "getCdaMetadataBindingResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCdaMetadataBindingResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetCdaMetadataBindingResponse {

    /**
     * The XML name is the keyword "return", so the Java field uses an underscore, and a null value
     * leaves the element out.
     */
    @XmlElement(name = "return", namespace = "")
    private CdaMetadataBindingRsp _return;

    /**
     * 
     * @return
     *     returns CdaMetadataBindingRsp
     */
    public CdaMetadataBindingRsp getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(CdaMetadataBindingRsp _return) {
        this._return = _return;
    }

}
