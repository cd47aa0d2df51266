/*
 * Builds FHIR CodeableConcepts from coded HL7 v2 fields, taking code, display and system from
 * components 1, 2 and 3 of a repetition.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import org.hl7.fhir.dstu3.model.CodeableConcept;
import org.hl7.fhir.dstu3.model.Coding;

public class CodeExtractor {

    /**
     * Returns null unless component 1 of the given repetition is non-null; otherwise the concept
     * holds exactly one Coding.
     */
    public static CodeableConcept extractCode(Segment seg, int index, int repetition) throws HL7Exception {
        CodeableConcept ret = null;
        if (Terser.get(seg, index, repetition, 1, 1) != null) {
            ret = new CodeableConcept();
            setCodeAttributes(seg, index, repetition, ret.addCoding());
        }
        return ret;
    }

    /**
     * Puts every repetition into one concept as separate Codings and returns null only when the
     * field has no repetitions.
     */
    public static CodeableConcept extractCodes(Segment seg, int index) throws HL7Exception {
        CodeableConcept ret = null;
        if (seg.getField(index).length > 0) {
            ret = new CodeableConcept();
            for (int i = 0; i < seg.getField(index).length; i++) {
                setCodeAttributes(seg, index, i, ret.addCoding());
            }
        }
        return ret;
    }

    /**
     * Leaves the Coding blank when component 1 is null, so extractCodes still adds an empty Coding
     * for such a repetition.
     */
    private static void setCodeAttributes(Segment seg, int index, int repetition, Coding code) throws HL7Exception {
        if (code != null && Terser.get(seg, index, repetition, 1, 1) != null) {
            code.setCode(Terser.get(seg, index, repetition, 1, 1));
            code.setDisplay(Terser.get(seg, index, repetition, 2, 1));
            code.setSystem(Terser.get(seg, index, repetition, 3, 1));
        }
    }
}
