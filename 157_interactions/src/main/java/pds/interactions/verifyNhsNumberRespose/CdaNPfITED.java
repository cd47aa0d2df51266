package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Cda.NPfIT.ED complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cda.NPfIT.ED")
public class CdaNPfITED
    extends BIN
{


}
