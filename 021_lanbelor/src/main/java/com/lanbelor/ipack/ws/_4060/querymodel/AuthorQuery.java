package com.lanbelor.ipack.ws._4060.querymodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthorQuery complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthorQuery">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="authorPerson" type="{urn:cgm:ihe:ipack:ws:queryModel:4060}AuthorPerson" minOccurs="0"/>
 *         &lt;element name="authorInstitution" type="{urn:cgm:ihe:ipack:ws:queryModel:4060}AuthorInstitution" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorQuery", propOrder = {
    "authorPerson",
    "authorInstitution"
})
public class AuthorQuery {

    // XML order comes from propOrder, not from field order. Renaming this field requires the same
    // change in propOrder, or building the JAXB context fails.
    protected AuthorPerson authorPerson;
    // Both parts are optional and a null part is omitted, so an instance with both null marshals
    // as an empty element.
    protected AuthorInstitution authorInstitution;

    /**
     * Gets the value of the authorPerson property.
     * 
     * @return
     *     possible object is
     *     {@link AuthorPerson }
     *     
     */
    public AuthorPerson getAuthorPerson() {
        return authorPerson;
    }

    /**
     * Sets the value of the authorPerson property.
     * 
     * @param value
     *     allowed object is
     *     {@link AuthorPerson }
     *     
     */
    public void setAuthorPerson(AuthorPerson value) {
        this.authorPerson = value;
    }

    /**
     * Gets the value of the authorInstitution property.
     * 
     * @return
     *     possible object is
     *     {@link AuthorInstitution }
     *     
     */
    public AuthorInstitution getAuthorInstitution() {
        return authorInstitution;
    }

    /**
     * Sets the value of the authorInstitution property.
     * 
     * @param value
     *     allowed object is
     *     {@link AuthorInstitution }
     *     
     */
    public void setAuthorInstitution(AuthorInstitution value) {
        this.authorInstitution = value;
    }

}
