/*
 * Abstract JAXB binding of the QTY schema type with no fields of its own, so instances come only
 * from subclasses.
 */
package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for QTY complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QTY")
@XmlSeeAlso({
    // JAXB binds these subclasses with QTY, including the nested RTOQTYQTY classes.
    MO.class,
    REAL.class,
    PQ.class,
    RTOQTYQTY.Numerator.class,
    RTOQTYQTY.Denominator.class,
    RTOQTYQTY.class,
    TS.class,
    INT.class
})
public abstract class QTY
    extends ANY
{


}
