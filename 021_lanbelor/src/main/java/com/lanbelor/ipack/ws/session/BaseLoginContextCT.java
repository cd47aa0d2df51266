package com.lanbelor.ipack.ws.session;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base for both login contexts. propOrder fixes the order of elements in the XML. Every
 * mapped field must appear in it, or JAXB rejects the class when the context is built.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BaseLoginContextCT", propOrder = {
        "additionalLoginParams",
        "operatorDegree",
        "operatorFamilyName",
        "operatorGivenName",
        "operatorMiddleNames",
        "operatorNamePrefix",
        "operatorNameSuffix",
        "userAssertion",
        "userId",
        "userPassword"
})
@XmlSeeAlso({
        // Registers the subclasses with JAXB when only this base type is referenced, so xsi:type
        // can select the concrete class on unmarshal.
        OidLoginContextCT.class,
        LoginContextCT.class
})
public abstract class BaseLoginContextCT {

    // None of these fields carries @XmlElement, so each is an optional element. A null value is
    // omitted from the output rather than sent empty.
    protected String additionalLoginParams;
    protected String operatorDegree;
    protected String operatorFamilyName;
    protected String operatorGivenName;
    protected String operatorMiddleNames;
    protected String operatorNamePrefix;
    protected String operatorNameSuffix;
    // userAssertion and userPassword are plain Strings, written to the XML exactly as set.
    protected String userAssertion;
    protected String userId;
    protected String userPassword;

    /**
     * Gets the value of the additionalLoginParams property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAdditionalLoginParams() {
        // Getters return null when the element was absent from the parsed message.
        return additionalLoginParams;
    }

    /**
     * Sets the value of the additionalLoginParams property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAdditionalLoginParams(String value) {
        // Setters store the reference as given. Passing null removes the element from the next
        // marshalled output.
        this.additionalLoginParams = value;
    }

    /**
     * Gets the value of the operatorDegree property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorDegree() {
        return operatorDegree;
    }

    /**
     * Sets the value of the operatorDegree property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorDegree(String value) {
        this.operatorDegree = value;
    }

    /**
     * Gets the value of the operatorFamilyName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorFamilyName() {
        return operatorFamilyName;
    }

    /**
     * Sets the value of the operatorFamilyName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorFamilyName(String value) {
        this.operatorFamilyName = value;
    }

    /**
     * Gets the value of the operatorGivenName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorGivenName() {
        return operatorGivenName;
    }

    /**
     * Sets the value of the operatorGivenName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorGivenName(String value) {
        this.operatorGivenName = value;
    }

    /**
     * Gets the value of the operatorMiddleNames property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorMiddleNames() {
        return operatorMiddleNames;
    }

    /**
     * Sets the value of the operatorMiddleNames property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorMiddleNames(String value) {
        this.operatorMiddleNames = value;
    }

    /**
     * Gets the value of the operatorNamePrefix property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorNamePrefix() {
        return operatorNamePrefix;
    }

    /**
     * Sets the value of the operatorNamePrefix property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorNamePrefix(String value) {
        this.operatorNamePrefix = value;
    }

    /**
     * Gets the value of the operatorNameSuffix property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOperatorNameSuffix() {
        return operatorNameSuffix;
    }

    /**
     * Sets the value of the operatorNameSuffix property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOperatorNameSuffix(String value) {
        this.operatorNameSuffix = value;
    }

    /**
     * Gets the value of the userAssertion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserAssertion() {
        return userAssertion;
    }

    /**
     * Sets the value of the userAssertion property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserAssertion(String value) {
        this.userAssertion = value;
    }

    /**
     * Gets the value of the userId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the value of the userId property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserId(String value) {
        this.userId = value;
    }

    /**
     * Gets the value of the userPassword property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Sets the value of the userPassword property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setUserPassword(String value) {
        this.userPassword = value;
    }

}
