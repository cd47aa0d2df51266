package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NHS.IdentifierType2 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NHS.IdentifierType2")
public class IINHSIdentifierType2
    extends IINPfITUuidRequired
{


}
