/*
 * Concrete subtype of ANY with no fields, bound with the three classes listed below.
 */
package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for EN complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EN")
@XmlSeeAlso({
    // JAXB adds these classes to its context whenever EN is bound.
    ON.class,
    PN.class,
    TN.class
})
public class EN
    extends ANY
{


}
