/*
 * Parses an HL7 v2.5 XCN person identifier. It reads the ID (component 1), the family name's
 * surname (component 2), the given name (3), the suffix (5), the prefix (6) and the assigning
 * authority's universal ID (component 9).
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.XCN;

public class XCNReader extends Reader<XCN> {

  public XCNReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected XCN _createType() {
    return new XCN(null);
  }

  public String getID() {
    return getType().getXcn1_IDNumber().getValue();
  }

  public String getAssigningAuthorityOID() {
    // Here the authority sits in component 9, whereas `CXReader` reads it from component 4.
    return getType().getXcn9_AssigningAuthority().getHd2_UniversalID().getValue();
  }

  public String getFamilyName() {
    return getType().getXcn2_FamilyName().getFn1_Surname().getValue();
  }

  public String getGivenName() {
    return getType().getXcn3_GivenName().getValue();
  }
  public String getSuffix() {
    return getType().getXcn5_SuffixEgJRorIII().getValue();
  }
  public String getPrefix() {
    return getType().getXcn6_PrefixEgDR().getValue();
  }

}
