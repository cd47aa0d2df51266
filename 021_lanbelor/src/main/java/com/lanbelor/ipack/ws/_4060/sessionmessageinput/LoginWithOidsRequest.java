package com.lanbelor.ipack.ws._4060.sessionmessageinput;

import com.lanbelor.ipack.ws._4060.sessionmodel.OidLoginContext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginWithOidsRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="loginWithOidsRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="oidContext" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}oidLoginContext"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginWithOidsRequest", propOrder = {
    "oidContext"
})
public class LoginWithOidsRequest {

    // The schema requires oidContext, but the setter accepts null, and JAXB only rejects a missing
    // element when schema validation is turned on. A null value is simply left out of the request.
    @XmlElement(required = true)
    protected OidLoginContext oidContext;

    /**
     * Gets the value of the oidContext property.
     * 
     * @return
     *     possible object is
     *     {@link OidLoginContext }
     *     
     */
    public OidLoginContext getOidContext() {
        return oidContext;
    }

    /**
     * Sets the value of the oidContext property.
     * 
     * @param value
     *     allowed object is
     *     {@link OidLoginContext }
     *     
     */
    public void setOidContext(OidLoginContext value) {
        // The OID context is stored as given, with no copy or check.
        this.oidContext = value;
    }

}
