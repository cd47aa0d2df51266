/*
 * Binds the schema type ADXP as an ST subclass that adds an optional partType attribute. Through
 * @XmlSeeAlso it also brings the nested part classes of AD and ADNPfITCodedCountry into any JAXB
 * context built from it.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP")
@XmlSeeAlso({
    // Listing these lets JAXB know the subclasses when only ADXP is named, so an xsi:type on input
    // can resolve to one of them; a part subclass left out here and not known to the context some
    // other way is not bound.
    AD.Delimiter.class,
    AD.Country.class,
    AD.State.class,
    AD.County.class,
    AD.City.class,
    AD.PostalCode.class,
    AD.StreetAddressLine.class,
    AD.HouseNumber.class,
    AD.HouseNumberNumeric.class,
    AD.Direction.class,
    AD.StreetName.class,
    AD.StreetNameBase.class,
    AD.StreetNameType.class,
    AD.AdditionalLocator.class,
    AD.UnitID.class,
    AD.UnitType.class,
    AD.Carrier.class,
    AD.CensusTract.class,
    ADNPfITCodedCountry.Delimiter.class,
    ADNPfITCodedCountry.State.class,
    ADNPfITCodedCountry.County.class,
    ADNPfITCodedCountry.City.class,
    ADNPfITCodedCountry.PostalCode.class,
    ADNPfITCodedCountry.StreetAddressLine.class,
    ADNPfITCodedCountry.HouseNumber.class,
    ADNPfITCodedCountry.HouseNumberNumeric.class,
    ADNPfITCodedCountry.Direction.class,
    ADNPfITCodedCountry.StreetName.class,
    ADNPfITCodedCountry.StreetNameBase.class,
    ADNPfITCodedCountry.StreetNameType.class,
    ADNPfITCodedCountry.AdditionalLocator.class,
    ADNPfITCodedCountry.UnitID.class,
    ADNPfITCodedCountry.UnitType.class,
    ADNPfITCodedCountry.Carrier.class,
    ADNPfITCodedCountry.CensusTract.class
})
public class ADXP
    extends ST
{

    // With no name given, the attribute is written as partType; a null value means the attribute
    // is absent from the XML.
    @XmlAttribute
    protected CsAddressPartType partType;

    /**
     * Gets the value of the partType property.
     * 
     * @return
     *     possible object is
     *     {@link CsAddressPartType }
     *     
     */
    public CsAddressPartType getPartType() {
        // Returns null when the attribute was absent; no default value is substituted.
        return partType;
    }

    /**
     * Sets the value of the partType property.
     * 
     * @param value
     *     allowed object is
     *     {@link CsAddressPartType }
     *     
     */
    public void setPartType(CsAddressPartType value) {
        this.partType = value;
    }

}
