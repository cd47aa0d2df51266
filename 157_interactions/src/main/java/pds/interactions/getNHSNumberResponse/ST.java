/*
 * Binds the ST schema type to ED for JAXB, adding no fields.
 */
package pds.interactions.getNHSNumberResponse;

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
    // JAXB binds these subclasses whenever ST is bound.
    ADXP.class,
    SC.class,
    ADXPNPfITNotAny.class,
    ENXP.class
})
public class ST
    extends ED
{


}
