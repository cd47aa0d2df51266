/*
 * Binds ADXP.NPfIT.NotAny as an ST subclass with no added fields; @XmlSeeAlso registers
 * ADXPNPfITCoded so that input can resolve to it.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ADXP.NPfIT.NotAny")
@XmlSeeAlso({
    ADXPNPfITCoded.class
})
public class ADXPNPfITNotAny
    extends ST
{


}
