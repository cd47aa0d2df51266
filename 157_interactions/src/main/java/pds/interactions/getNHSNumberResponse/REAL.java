package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for REAL complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "REAL")
public class REAL
    extends QTY
{


}
