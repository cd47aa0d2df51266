/*
 * Binds the PN.NHS.internal complex type as a PN subtype with no fields of its own.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PN.NHS.internal complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PN.NHS.internal")
@XmlSeeAlso({
    // Pulls the subtype into the JAXB context.
    PNNHSPersonNameType2.class
})
public class PNNHSInternal
    extends PN
{


}
