/*
 * Binds ENXP, the name part type, as an ST subtype without fields of its own; EnFamily, EnGiven
 * and EnPrefix extend it for EN's content.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ENXP complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ENXP")
@XmlSeeAlso({
    EnFamily.class,
    EnGiven.class,
    EnPrefix.class
})
public class ENXP
    extends ST
{


}
