/*
 * Binds the PN complex type, adding nothing to what EN maps.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PN complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PN")
@XmlSeeAlso({
    // Lets the JAXB context also bind this subtype.
    PNNHSInternal.class
})
public class PN
    extends EN
{


}
