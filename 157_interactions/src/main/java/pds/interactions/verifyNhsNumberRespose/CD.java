/*
 * Empty JAXB binding of the HL7 CD type, adding nothing to ANY.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CD complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CD")
@XmlSeeAlso({
    // Pulls CE into any context that knows CD.
    CE.class
})
public class CD
    extends ANY
{


}
