package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NPfIT.uuid.mandatory complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NPfIT.uuid.mandatory")
public class IINPfITUuidMandatory
    extends IINPfITUuidRequired
{


}
