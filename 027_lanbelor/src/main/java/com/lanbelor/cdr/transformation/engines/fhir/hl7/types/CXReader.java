/*
 * Parses a pipe-encoded HL7 v2.5 CX identifier and reads its ID number (component 1) and its
 * assigning authority's universal ID (component 4, sub-component 2).
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.CX;

public class CXReader extends Reader<CX> {

  public CXReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected CX _createType() {
    // The type is created empty; `Reader` fills it by parsing.
    return new CX(null);
  }

  public String getID() {
    return getType().getCx1_IDNumber().getValue();
  }

  public String getAssigningAuthorityOID() {
    return getType().getCx4_AssigningAuthority().getHd2_UniversalID().getValue();
  }

}
