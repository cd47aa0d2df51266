/*
 * Subtype of PN with no fields of its own.
 */
package pds.interactions.getNHSNumberResponse;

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
    // JAXB adds these three person-name classes to its context whenever PNNHSInternal is bound.
    PNNHSPersonNameType1.class,
    PNNHSPersonNameType2.class,
    PNNHSPersonNameType3.class
})
public class PNNHSInternal
    extends PN
{


}
