/*
 * Maps the schema type AD.NHS.AddressType2 onto ADNHSInternal without adding any fields of its
 * own.
 */
package pds.interactions.verifyNhsNumberRespose;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AD.NHS.AddressType2")

public class ADNHSAddressType2 extends ADNHSInternal {


}
