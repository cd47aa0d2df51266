package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex type containing the identifiers found for a patient.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"identifier"}, name = "FindIdentifiersResultCT", namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema")
public class FindIdentifiersResultCT extends AdapterResponseCT {

    /**
     * Identifiers extended by the audit attributes.
     */
    protected IdentifierCT identifier;

    /**
     * Gets the value of the identifier property.
     *
     * @return possible object is {@link IdentifierCT }
     */
    public IdentifierCT getIdentifier() {
        // This holds a single identifier, not a list, and is null when nothing was returned.
        // Inherited AdapterResponseCT elements come before it in the XML.
        return this.identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value allowed object is {@link IdentifierCT }
     */
    public void setIdentifier(IdentifierCT value) {
        // Stores the reference without copying it.
        this.identifier = value;
    }

}
