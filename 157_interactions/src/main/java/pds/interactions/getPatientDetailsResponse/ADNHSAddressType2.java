package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AD.NHS.AddressType2 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AD.NHS.AddressType2")
public class ADNHSAddressType2
    extends ADNHSInternal
{


}
