/*
 * Wraps a CdaMetadataBindingRq as the only argument of "getCdaMetadataBinding", so JAXB can carry
 * it as "arg0" inside an element named after the operation.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.base.plugin.cda.data.CdaMetadataBindingRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds arg0 directly, and the root name lets JAXB pick this class when it reads the
 * request.
 */
@XmlRootElement(name = "getCdaMetadataBinding", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCdaMetadataBinding", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class GetCdaMetadataBinding {

    /**
     * The element is unqualified, and if it is missing from a received message the field stays
     * null.
     */
    @XmlElement(name = "arg0", namespace = "")
    private CdaMetadataBindingRq arg0;

    /**
     * 
     * @return
     *     returns CdaMetadataBindingRq
     */
    public CdaMetadataBindingRq getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(CdaMetadataBindingRq arg0) {
        this.arg0 = arg0;
    }

}
