/*
 * Binds the AD.NHS.internal schema type as an AD subtype with no fields of its own, so it keeps
 * AD's mixed address parts and use codes.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AD.NHS.internal complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AD.NHS.internal")
@XmlSeeAlso({
    // Listing the subtype here brings it into any JAXB context built from this class.
    ADNHSAddressType2.class
})
public class ADNHSInternal
    extends AD
{


}
