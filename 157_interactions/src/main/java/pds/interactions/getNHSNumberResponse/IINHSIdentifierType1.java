package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NHS.IdentifierType1 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NHS.IdentifierType1")
public class IINHSIdentifierType1
    extends IINPfITOidRequired
{


}
