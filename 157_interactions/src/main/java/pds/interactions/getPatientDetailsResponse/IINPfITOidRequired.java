/*
 * Binds II.NPfIT.oid.required as an II subtype that adds nothing, so instances keep only the root
 * and extension attributes; IINHSIdentifierType3 extends it.
 */
package pds.interactions.getPatientDetailsResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NPfIT.oid.required complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NPfIT.oid.required")
@XmlSeeAlso({
    IINHSIdentifierType3.class
})
public class IINPfITOidRequired
    extends II
{


}
