/*
 * Empty JAXB binding of ED, placed under BIN and above ST.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ED complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ED")
@XmlSeeAlso({
    // Lets an ST instance be read where ED is declared.
    ST.class
})
public class ED
    extends BIN
{


}
