/*
 * Empty JAXB binding of Cda.NPfIT.Url under ANY, acting as the parent of AnyNPfITUrl.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Cda.NPfIT.Url complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cda.NPfIT.Url")
@XmlSeeAlso({
    // Listing the subclass lets xsi:type name it on read.
    AnyNPfITUrl.class
})
public class CdaNPfITUrl
    extends ANY
{


}
