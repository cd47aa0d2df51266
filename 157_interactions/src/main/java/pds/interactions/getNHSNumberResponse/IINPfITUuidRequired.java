/*
 * Binds the II.NPfIT.uuid.required schema type for JAXB; it declares nothing beyond what it
 * inherits from II.
 */
package pds.interactions.getNHSNumberResponse;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for II.NPfIT.uuid.required complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "II.NPfIT.uuid.required")
@XmlSeeAlso({
    // Listed so JAXB binds both subtypes along with this class.
    IINHSIdentifierType2 .class,
    IINPfITUuidMandatory.class
})
public class IINPfITUuidRequired
    extends II
{


}
