/*
 * Parses a pipe-encoded HL7 v2.5 CX identifier and reads the same ID number and assigning
 * authority universal ID as `CXReader`. It also reads the identifier type code from component 5,
 * and its getter names carry the component number.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.CX;

public class CXiReader extends Reader<CX> {

  public CXiReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected CX _createType() {
    return new CX(null);
  }

  public String getID_1() {
    return getType().getCx1_IDNumber().getValue();
  }

  public String getAssigningAuthorityOID_4() {
    return getType().getCx4_AssigningAuthority().getHd2_UniversalID().getValue();
  }

  /**
   * Returns component 5, the identifier type code.
   */
  public String getdentifierTypeCode_5() {
    return getType().getCx5_IdentifierTypeCode().getValue();
  }

}
