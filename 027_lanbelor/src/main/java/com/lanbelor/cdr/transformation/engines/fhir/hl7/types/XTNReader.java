/*
 * Parses an HL7 v2.5 XTN telecom value and reads its equipment type from component 3 and its email
 * address from component 4.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.XTN;

public class XTNReader extends Reader<XTN> {

  public XTNReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected XTN _createType() {
    return new XTN(null);
  }

  public String getTelecommunicationType() {
    return getType().getXtn3_TelecommunicationEquipmentType().getValue();
  }

  public String getEmailAddress() {
    return getType().getXtn4_EmailAddress().getValue();
  }

}
