package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PN.NHS.PersonNameType2 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PN.NHS.PersonNameType2")
public class PNNHSPersonNameType2
    extends PNNHSInternal
{


}
