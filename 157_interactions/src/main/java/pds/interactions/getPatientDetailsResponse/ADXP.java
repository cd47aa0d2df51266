/*
 * Binds ADXP, the address part type, as an ST subtype without fields of its own; AD's
 * StreetAddressLine and PostalCode classes extend it.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ADXP complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP")
@XmlSeeAlso({
    AD.StreetAddressLine.class,
    AD.PostalCode.class
})
public class ADXP
    extends ST
{


}
