package com.lanbelor.generalpurpose.utils.hl7;

/**
 * A patient id read from its HL7 CX form ("id^^^namespace&amp;domain&amp;domainType").
 */
public interface PatIDCX extends PatID {
}
