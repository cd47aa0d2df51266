package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TS.NHS.TimestampType4 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TS.NHS.TimestampType4")
public class TSNHSTimestampType4
    extends TS
{


}
