package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CD.NPfIT.CDA.Url complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CD.NPfIT.CDA.Url")
public class CDNPfITCDAUrl
    extends ANY
{


}
