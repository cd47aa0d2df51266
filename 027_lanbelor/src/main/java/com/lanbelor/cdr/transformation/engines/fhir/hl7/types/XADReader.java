/*
 * Parses an HL7 v2.5 XAD address and reads the street from component 1 (first sub-component), the
 * city from component 3, the postal code from component 5 and the country from component 6.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.v25.datatype.XAD;

public class XADReader extends Reader<XAD> {

  public XADReader(String value) throws HL7Exception {
    super(value);
  }

  @Override
  protected XAD _createType() {
    return new XAD(null);
  }

  public String getStreetName() {
    // The street comes from the first sub-component of component 1, not the whole component.
    return getType().getXad1_StreetAddress().getSad1_StreetOrMailingAddress().getValue();
  }
  public String getCity() {
    return getType().getXad3_City().getValue();
  }
  public String getZipOrPostalCode() {
    return getType().getXad5_ZipOrPostalCode().getValue();
  }
  public String getCountry() {
    return getType().getXad6_Country().getValue();
  }

}
