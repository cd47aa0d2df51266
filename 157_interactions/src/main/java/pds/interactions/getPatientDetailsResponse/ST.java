/*
 * Binds the ST complex type as an ED subtype that adds no fields.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ST complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ST")
@XmlSeeAlso({
    // Brings both listed subtypes into the JAXB context too.
    ADXP.class,
    ENXP.class
})
public class ST
    extends ED
{


}
