package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NHS.IdentifierType3 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NHS.IdentifierType3")
public class IINHSIdentifierType3
    extends IINPfITOidRequired
{


}
