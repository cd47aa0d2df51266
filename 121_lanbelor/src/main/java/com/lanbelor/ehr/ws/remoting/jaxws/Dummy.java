/*
 * Wraps an EhrRequestBase as the one argument of the "dummy" operation, so that request travels as
 * the "arg0" child of a "dummy" element.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "dummy", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dummy", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class Dummy {

    /**
     * This is declared as the base request type and written as an unqualified element through the
     * field, because access is FIELD.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrRequestBase arg0;

    /**
     * 
     * @return
     *     returns EhrRequestBase
     */
    public EhrRequestBase getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(EhrRequestBase arg0) {
        this.arg0 = arg0;
    }

}
