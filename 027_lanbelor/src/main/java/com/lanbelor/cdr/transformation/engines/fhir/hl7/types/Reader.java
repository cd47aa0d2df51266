/*
 * Base class that parses a single HL7 v2 composite string into a HAPI datatype inside its
 * constructor. Subclasses supply an empty instance through `_createType` and read components
 * through `getType`.
 */
package com.lanbelor.cdr.transformation.engines.fhir.hl7.types;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.AbstractType;
import ca.uhn.hl7v2.parser.EncodingCharacters;
import ca.uhn.hl7v2.parser.PipeParser;

public abstract class Reader<T extends AbstractType> {
  private final static PipeParser parser = new PipeParser();
  /**
   * These are the standard HL7 v2 delimiters: "|" separates fields, "^" components, "~"
   * repetitions, "\" escapes and "&" sub-components.
   */
  private final static EncodingCharacters encChars = new EncodingCharacters('|', "^~\\&");
  protected T myType;

  protected abstract T _createType();

  protected Reader(String value) throws HL7Exception {
    super();
    _parse(value);
  }

  protected void _parse(String value) throws HL7Exception {
    // Each parse starts from a fresh instance, replacing any earlier result.
    myType = _createType();
    parser.parse(myType, value, encChars);
  }

  protected T getType() {
    return myType;
  }

  public static String[] split(String composite, String delim) {
    return PipeParser.split(composite, delim);
  }

}
