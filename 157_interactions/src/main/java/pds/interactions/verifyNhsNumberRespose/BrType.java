/*
 * Binds brType in the xhtml:NPfIT:PresentationText namespace with no fields, so JAXB keeps no
 * content for it.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "brType", namespace = "xhtml:NPfIT:PresentationText")
public class BrType {

	
}
