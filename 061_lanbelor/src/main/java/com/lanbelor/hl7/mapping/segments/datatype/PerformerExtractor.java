/*
 * Builds a FHIR Practitioner for a performer from one repetition of an HL7 v2 field. It pairs an
 * identifier from IdentifierExtractor with a name from NameExtractor, both read from the same
 * field and repetition. Each method returns null when neither part is found, and otherwise a
 * Practitioner holding only the parts that exist. The configuration supplies the academic degree
 * prefixes for the name and must be non-null, because it is dereferenced before any check.
 */
package com.lanbelor.hl7.mapping.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.messages.HL7v2FhirConfiguration;

import org.hl7.fhir.dstu3.model.HumanName;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Practitioner;

public class PerformerExtractor {

    /**
     * Extract performer Practitioner from xpn
     *
     * @param seg
     * @param fieldIndex
     * @param repetition
     * @param configuration
     * @return
     * @throws ca.uhn.hl7v2.HL7Exception
     */
    public static Practitioner extractXPNPractitioner(Segment seg, int fieldIndex, int repetition, HL7v2FhirConfiguration configuration) throws HL7Exception {
        Practitioner ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractXPNIdentifier(seg, fieldIndex, repetition);
        HumanName performerName = NameExtractor.extractXPNName(seg, fieldIndex, repetition, configuration.getAcademicDegreePrefixes());
        // An identifier alone or a name alone is enough to create the Practitioner. When both are
        // missing the result is null, which callers must handle.
        if (performerIdentifier != null || performerName != null) {
            ret = new Practitioner();
            if (performerIdentifier != null) {
                ret.addIdentifier(performerIdentifier);
            }
            if (performerName != null) {
                ret.addName(performerName);
            }
        }
        return ret;
    }

    /**
     * Extract performer Practitioner from cnn
     *
     * @param sourceSegment
     * @param fieldIndex
     * @param componentIndex
     * @param repetition
     * @param configuration
     * @return
     * @throws ca.uhn.hl7v2.HL7Exception
     */
    public static Practitioner extractCNNPractitioner(Segment sourceSegment, int fieldIndex, int componentIndex, int repetition, HL7v2FhirConfiguration configuration) throws HL7Exception {
        Practitioner ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractSubCNNIdentifier(sourceSegment, fieldIndex, componentIndex, repetition);
        // Reads the name from sub-components of one component, so fieldIndex, componentIndex and
        // repetition must point at the same place as the identifier call above.
        HumanName performerName = NameExtractor.extractSubCNNName(sourceSegment, fieldIndex, componentIndex, repetition, configuration.getAcademicDegreePrefixes());
        if (performerIdentifier != null || performerName != null) {
            ret = new Practitioner();
            if (performerIdentifier != null) {
                ret.addIdentifier(performerIdentifier);
            }
            if (performerName != null) {
                ret.addName(performerName);
            }
        }
        return ret;
    }

}
