/*
 * Builds FHIR Identifiers from several HL7 v2 identifier layouts. Each variant picks where the
 * value and the system sit, then passes both to createIdentifier, which prefixes the system with
 * urn:oid:. The layouts differ only in which component or subcomponent holds the system and
 * whether the value is checked first.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.dstu3.datatype.IdentifierCreator;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.Identifier;

public class IdentifierExtractor {

    /**
     * CX - extended composite id with check digit
     */
    public static List<Identifier> extractIdentifiers(Segment seg, int identifierIndex) throws HL7Exception {
        // Null results are skipped, so the list has at most one entry per repetition and may be
        // empty.
        List<Identifier> ret = new ArrayList<>();
        for (int i = 0; i < seg.getField(identifierIndex).length; i++) {
            Identifier id = extractIdentifier(seg, identifierIndex, i);
            if (id != null) {
                ret.add(id);
            }
        }
        return ret;
    }

    /**
     * The value comes from component 1 and the system from component 9, subcomponent 2;
     * IdentifierCreator is not called when the value is null.
     */
    public static Identifier extractXPNIdentifier(Segment seg, int xpnIndex, int repetition) throws HL7Exception {
        Identifier ret = null;
        if (Terser.get(seg, xpnIndex, repetition, 1, 1) != null) {
            ret = createIdentifier(Terser.get(seg, xpnIndex, repetition, 9, 2), Terser.get(seg, xpnIndex, repetition, 1, 1));
        }
        return ret;
    }

    /**
     * The system comes from component 4, subcomponent 2, and the value from component 1.
     */
    public static Identifier extractIdentifier(Segment seg, int identifierIndex, int repetition) throws HL7Exception {
        return createIdentifier(Terser.get(seg, identifierIndex, repetition, 4, 2), Terser.get(seg, identifierIndex, repetition, 1, 1));
    }

    /**
     * The system comes from component 3 and the value from component 1.
     */
    public static Identifier extractEIIdentifier(Segment seg, int identifierIndex, int repetition) throws HL7Exception {
        return createIdentifier(Terser.get(seg, identifierIndex, repetition, 3, 1), Terser.get(seg, identifierIndex, repetition, 1, 1));
    }

    /**
     * The whole identifier sits inside one component, so subcomponent 1 is the value and
     * subcomponent 3 the system.
     */
    public static Identifier extractSubEIIdentifier(Segment seg, int fieldIndex, int componentIndex, int repetition) throws HL7Exception {
        return createIdentifier(Terser.get(seg, fieldIndex, repetition, componentIndex, 3), Terser.get(seg, fieldIndex, repetition, componentIndex, 1));
    }

    /**
     * For example, system "1.2.3" and value "A7" give system urn:oid:1.2.3 and value A7; a null
     * system stays null rather than becoming the bare prefix.
     */
    public static Identifier createIdentifier(String system, String value) throws HL7Exception {
        return IdentifierCreator.createIdentifier(system != null ? "urn:oid:" + system : null, value);
    }

    public static Identifier extractSubCNNIdentifier(Segment seg, int fieldIndex, int componentIndex, int repetition) throws HL7Exception {
        Identifier ret = null;
        // Returns null without calling IdentifierCreator when subcomponent 1 is null; the system
        // comes from subcomponent 9.
        if (Terser.get(seg, fieldIndex, repetition, componentIndex, 1) != null) {
            ret = createIdentifier(Terser.get(seg, fieldIndex, repetition, componentIndex, 9), Terser.get(seg, fieldIndex, repetition, componentIndex, 1));
        }
        return ret;
    }
}
