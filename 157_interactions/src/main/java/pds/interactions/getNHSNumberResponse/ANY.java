/*
 * Abstract JAXB base type with no fields of its own; BIN, II, EN and URL are shown extending it.
 */
package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ANY complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ANY")
@XmlSeeAlso({
    // Listing these classes makes JAXB add them to any context that binds ANY.
    BIN.class,
    QTY.class,
    II.class,
    EN.class,
    URL.class
})
public abstract class ANY {


}
