/*
 * Holds the EhrWsVersionRsp answering a validateBuild call as the only child of the root element
 * validateBuildResponse, which JAXB converts between XML and this object.
 */
package com.lanbelor.ehr.ws.remoting.jaxws;

import com.lanbelor.ehr.ws.base.data.EhrWsVersionRsp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ValidateBuildResponse
 *
 */

@XmlRootElement(name = "validateBuildResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "validateBuildResponse", namespace = "http://remoting.ws.ehr.lanbelor.com/")
public class ValidateBuildResponse
{
    /**
     * The leading underscore avoids the reserved word return, and the annotation maps the field to
     * the element return with no namespace. JAXB binds the field itself rather than the accessors
     * below.
     */
    @XmlElement(name = "return", namespace = "")
    private EhrWsVersionRsp _return;

    public EhrWsVersionRsp getReturn() { return _return; }
    public void setReturn(EhrWsVersionRsp _return) { this._return = _return; }
}
