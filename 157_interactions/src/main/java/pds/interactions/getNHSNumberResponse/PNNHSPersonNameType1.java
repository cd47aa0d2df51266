package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PN.NHS.PersonNameType1 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PN.NHS.PersonNameType1")
public class PNNHSPersonNameType1
    extends PNNHSInternal
{


}
