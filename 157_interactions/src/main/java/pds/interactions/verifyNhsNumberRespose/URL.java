package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for URL complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URL")
public abstract class URL
    extends ANY
{


}
