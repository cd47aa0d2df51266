package com.lanbelor.ipack.ws.document;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CodedValueCT complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType name="CodedValueCT">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="codeDisplayName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="codingScheme" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CodedValueCT", propOrder = {
        "code",
        "codeDisplayName",
        "codingScheme"
})
public class CodedValueCT {

    // The three strings are optional and independent, and any of them may be null. This class has
    // no equals or hashCode, so two instances with the same code, display name and scheme are
    // different keys in sets and maps.
    protected String code;
    protected String codeDisplayName;
    // Nothing here checks that code and codingScheme are set together.
    protected String codingScheme;

    /**
     * Gets the value of the code property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the codeDisplayName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCodeDisplayName() {
        return codeDisplayName;
    }

    /**
     * Sets the value of the codeDisplayName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCodeDisplayName(String value) {
        this.codeDisplayName = value;
    }

    /**
     * Gets the value of the codingScheme property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCodingScheme() {
        return codingScheme;
    }

    /**
     * Sets the value of the codingScheme property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCodingScheme(String value) {
        this.codingScheme = value;
    }

}
