/*
 * Binds the II.NPfIT.oid.required schema type for JAXB; it adds no fields, so it carries only what
 * it inherits from II.
 */
package pds.interactions.getNHSNumberResponse;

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
    // JAXB also binds these subclasses whenever this class is bound.
    IINPfITOidMandatory.class,
    IINHSIdentifierType3 .class,
    IINHSIdentifierType1 .class
})
public class IINPfITOidRequired
    extends II
{


}
