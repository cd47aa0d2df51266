/*
 * Base type of all address parts: a string value with an optional partType attribute. XmlSeeAlso
 * names every subclass, so putting ADXP in a JAXB context also brings in each concrete part type.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Address part (xsd type ADXP); its subclasses are the parts of an AD.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP")
@XmlSeeAlso({ AdxpAdditionalLocator.class, AdxpBuildingNumberSuffix.class, AdxpCareOf.class, AdxpCensusTract.class, AdxpCity.class,
    AdxpCountry.class, AdxpCounty.class, AdxpDelimiter.class, AdxpDeliveryAddressLine.class, AdxpDeliveryInstallationArea.class,
    AdxpDeliveryInstallationQualifier.class, AdxpDeliveryInstallationType.class, AdxpDeliveryMode.class, AdxpDeliveryModeIdentifier.class,
    AdxpDirection.class, AdxpHouseNumber.class, AdxpHouseNumberNumeric.class, AdxpPostBox.class, AdxpPostalCode.class, AdxpPrecinct.class,
    AdxpState.class, AdxpStreetAddressLine.class, AdxpStreetName.class, AdxpStreetNameBase.class, AdxpStreetNameType.class,
    AdxpUnitID.class, AdxpUnitType.class })
public class ADXP extends ST {

    // Optional partType attribute; the creators shown never set it.
    @XmlAttribute(name = "partType")
    protected String partType;

    public String getPartType() {
        return partType;
    }

    public void setPartType(String value) {
        this.partType = value;
    }
}
