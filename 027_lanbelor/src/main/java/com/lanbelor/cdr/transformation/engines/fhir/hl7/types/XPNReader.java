/*
 * Parses an HL7 v2.5 XPN person name and reads the surname (component 1), given name (2), suffix
 * (4) and prefix (5).
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.XPN;

public class XPNReader extends Reader<XPN> {

  public XPNReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected XPN _createType() {
    return new XPN(null);
  }

  public String getFamilyName() {
    return getType().getXpn1_FamilyName().getFn1_Surname().getValue();
  }

  public String getGivenName() {
    return getType().getXpn2_GivenName().getValue();
  }
  public String getSuffix() {
    // These positions sit one lower than in `XCNReader` because XPN has no leading ID component.
    return getType().getXpn4_SuffixEgJRorIII().getValue();
  }
  public String getPrefix() {
    return getType().getXpn5_PrefixEgDR().getValue();
  }

}
