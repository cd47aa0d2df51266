/*
 * Wraps a single EhrWsVersionRq as the only child of the root element validateBuild in the service
 * namespace, for JAXB to marshal and unmarshal.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.ws.base.data.EhrWsVersionRq;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ValidateBuild
 *
 */

@XmlRootElement(name = "validateBuild", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validateBuild", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ValidateBuild
{
    /**
     * Element arg0 is unqualified because its namespace is empty. Under FIELD access JAXB binds
     * this field directly, and a null value means no arg0 element is written.
     */
    @XmlElement(name = "arg0", namespace = "")
    private EhrWsVersionRq arg0;

    public EhrWsVersionRq getArg0() { return arg0; }
    public void setArg0(EhrWsVersionRq arg0) { this.arg0 = arg0; }
}
