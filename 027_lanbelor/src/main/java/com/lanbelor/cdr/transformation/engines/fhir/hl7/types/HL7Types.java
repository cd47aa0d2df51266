/*
 * Provides one factory method per HL7 v2.5 composite type. Each builds the matching reader, which
 * parses the value in its constructor, so malformed input surfaces as an `HL7Exception` at the
 * call site.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;

public class HL7Types {

  public HL7Types() {
    super();
  }

  public XCNReader getAsXCN(String value) throws HL7Exception {
    return new XCNReader(value);
  }

  public XONReader getAsXON(String value) throws HL7Exception {
    return new XONReader(value);
  }

  public XTNReader getAsXTN(String value) throws HL7Exception {
    return new XTNReader(value);
  }

  public CXReader getAsCX(String value) throws HL7Exception {
    return new CXReader(value);
  }

  /**
   * Unlike `getAsCX`, the returned reader also exposes the identifier type code.
   */
  public CXiReader getAsCXi(String value) throws HL7Exception {
    return new CXiReader(value);
  }

  public XPNReader getAsXPN(String value) throws HL7Exception {
    return new XPNReader(value);
  }

  public XADReader getAsXAD(String value) throws HL7Exception {
    return new XADReader(value);
  }

}
