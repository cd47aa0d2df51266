package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IVL_TS complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IVL_TS")
public class IVLTS
    extends TS
{


}
