package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ADXP.NPfIT.NotAny complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP.NPfIT.NotAny")
public class ADXPNPfITNotAny
    extends ST
{


}
