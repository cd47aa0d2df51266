/*
 * Turns HL7 v2 person-name fields into FHIR HumanName objects by reading components with Terser
 * and passing the six name parts, with the configured academic degree prefixes, to
 * NameCreator.createName. The patient-name path and the XCN path then add a name use and a
 * representation extension, both read from later components of the same repetition. The
 * sub-component path returns the bare name. When createName gives null, no additions are made and
 * null is returned; only the list method drops such nulls. The representation table is static and
 * is filled once when the class loads.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.fhir.creator.dstu3.datatype.ExtensionCreator;
import com.lanbelor.fhir.creator.dstu3.datatype.NameCreator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.hl7.fhir.dstu3.model.HumanName;

public class NameExtractor {

    /**
     * Maps a representation code to the value stored in the extension. A code not listed adds no
     * extension, and lookup uses the raw string, so case and surrounding spaces must match
     * exactly.
     */
    private static Hashtable<String, String> representation_code_mapping = new Hashtable<>();

    static {
        representation_code_mapping.put("A", "ABC");
        representation_code_mapping.put("I", "IDE");
        representation_code_mapping.put("P", "SYL");
    }

    /**
     * XPN - extended person name
     */
    public static List<HumanName> extractPatientNames(Segment seg, int nameIndex, List<String> academicDegreePrefixes) throws HL7Exception {
        // Holds one entry for each repetition of the name field that yields a name. A field with
        // no repetitions gives an empty list, never null.
        List<HumanName> ret = new ArrayList<>();
        for (int i = 0; i < seg.getField(nameIndex).length; i++) {
            HumanName name = extractPatientName(seg, nameIndex, i, academicDegreePrefixes);
            if (name != null) {
                ret.add(name);
            }
        }
        return ret;
    }

    /**
     * Reads components 1 to 6 of the given repetition as the name parts. Component 7 supplies the
     * use and component 8 the representation code.
     */
    public static HumanName extractPatientName(Segment seg, int nameIndex, int repetition, List<String> academicDegreePrefixes) throws HL7Exception {
        HumanName ret = NameCreator.createName(Terser.get(seg, nameIndex, repetition, 1, 1),
                Terser.get(seg, nameIndex, repetition, 2, 1),
                Terser.get(seg, nameIndex, repetition, 3, 1),
                Terser.get(seg, nameIndex, repetition, 4, 1),
                Terser.get(seg, nameIndex, repetition, 5, 1),
                Terser.get(seg, nameIndex, repetition, 6, 1),
                null,
                academicDegreePrefixes,
                null);
        if (ret != null) {
            if (Terser.get(seg, nameIndex, repetition, 7, 1) != null) {
                // Splits component 7 on single spaces, looks up each token in NAME_USE_MAPPING and
                // drops tokens without an entry; one remaining match becomes the use. For example,
                // a value of "X L" where only L is mapped sets the use for L, and no match leaves
                // the use unset.
                Stream.of(Terser.get(seg, nameIndex, repetition, 7, 1).trim().split(" "))
                        .map(CodeMapping.NAME_USE_MAPPING::get)
                        .filter(Objects::nonNull)
                        .findAny()
                        .ifPresent(ret::setUse);
            }

            String representationCode = Terser.get(seg, nameIndex, repetition, 8, 1);
            if (representationCode != null && representation_code_mapping.containsKey(representationCode)) {
                ret.addExtension(ExtensionCreator.createStringExtension(
                        "http://hl7.org/fhir/StructureDefinition/iso21090-EN-representation",
                        representation_code_mapping.get(representationCode)));
            }
        }
        return ret;
    }

    /**
     * XCN - extended composite id number and name for persons
     */
    public static HumanName extractXPNName(Segment seg, int xcnIndex, int repetition, List<String> academicDegreePrefixes) throws HL7Exception {
        // Follows the same steps as the patient path but on the XCN layout. Component 1 is
        // skipped, components 2 to 7 are the name parts, component 10 gives the use and component
        // 15 the representation code.
        HumanName ret = NameCreator.createName(Terser.get(seg, xcnIndex, repetition, 2, 1),
                Terser.get(seg, xcnIndex, repetition, 3, 1),
                Terser.get(seg, xcnIndex, repetition, 4, 1),
                Terser.get(seg, xcnIndex, repetition, 5, 1),
                Terser.get(seg, xcnIndex, repetition, 6, 1),
                Terser.get(seg, xcnIndex, repetition, 7, 1),
                null,
                academicDegreePrefixes,
                null);

        if (ret != null) {
            if (Terser.get(seg, xcnIndex, repetition, 10, 1) != null) {
                Stream.of(Terser.get(seg, xcnIndex, repetition, 10, 1).trim().split(" "))
                        .map(CodeMapping.NAME_USE_MAPPING::get)
                        .filter(Objects::nonNull)
                        .findAny()
                        .ifPresent(ret::setUse);
            }

            String representationCode = Terser.get(seg, xcnIndex, repetition, 15, 1);
            if (representationCode != null && representation_code_mapping.containsKey(representationCode)) {
                ret.addExtension(ExtensionCreator.createStringExtension(
                        "http://hl7.org/fhir/StructureDefinition/iso21090-EN-representation",
                        representation_code_mapping.get(representationCode)));
            }
        }
        return ret;
    }

    /**
     * Reads sub-components 2 to 7 of one component instead of whole components, with no use or
     * representation step. Whatever createName returns, null included, goes back unchanged.
     */
    public static HumanName extractSubCNNName(Segment seg, int fieldIndex, int componentIndex, int repetition, List<String> academicDegreePrefixes) throws HL7Exception {
        return NameCreator.createName(Terser.get(seg, fieldIndex, repetition, componentIndex, 2),
                Terser.get(seg, fieldIndex, repetition, componentIndex, 3),
                Terser.get(seg, fieldIndex, repetition, componentIndex, 4),
                Terser.get(seg, fieldIndex, repetition, componentIndex, 5),
                Terser.get(seg, fieldIndex, repetition, componentIndex, 6),
                Terser.get(seg, fieldIndex, repetition, componentIndex, 7),
                null,
                academicDegreePrefixes,
                null);
    }


}
