package com.lanbelor.ipack.ws._4060.sessionmessageinput;

import com.lanbelor.ipack.ws._4060.sessionmodel.LoginContext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for loginRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="loginRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="context" type="{urn:cgm:ihe:ipack:ws:sessionModel:4060}loginContext"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginRequest", propOrder = {
    "context"
})
public class LoginRequest {

    // The schema requires context, but the setter accepts null, and JAXB does not reject a missing
    // element unless schema validation is turned on. A null context is simply left out when
    // marshalled.
    @XmlElement(required = true)
    protected LoginContext context;

    /**
     * Gets the value of the context property.
     * 
     * @return
     *     possible object is
     *     {@link LoginContext }
     *     
     */
    public LoginContext getContext() {
        return context;
    }

    /**
     * Sets the value of the context property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginContext }
     *     
     */
    public void setContext(LoginContext value) {
        // The context is stored as given, with no copy or check.
        this.context = value;
    }

}
