/*
 * Empty binding of TS, the concrete step between abstract QTY and IVLTS.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TS complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TS")
@XmlSeeAlso({
    // Registers IVLTS for xsi:type reads.
    IVLTS.class
})
public class TS
    extends QTY
{


}
