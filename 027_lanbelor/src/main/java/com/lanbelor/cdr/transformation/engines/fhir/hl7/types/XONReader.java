/*
 * Parses an HL7 v2.5 XON organization name. It reads the name from component 1, the assigning
 * authority's universal ID and its type from component 6 (sub-components 2 and 3), and the
 * organization identifier from component 10.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.XON;

public class XONReader extends Reader<XON> {

  public XONReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected XON _createType() {
    return new XON(null);
  }

  public String getName() {
    return getType().getXon1_OrganizationName().getValue();
  }

  public String getAssigningAuthorityUniversalID() {
    return getType().getXon6_AssigningAuthority().getHd2_UniversalID().getValue();
  }
  public String getAssigningAuthorityUniversalIDType() {
    return getType().getXon6_AssigningAuthority().getHd3_UniversalIDType().getValue();
  }

  public String getIdentifier() {
    return getType().getXon10_OrganizationIdentifier().getValue();
  }


}
