/*
 * Builds a FHIR performer resource from one repetition of an HL7 v2 segment field, read either as
 * an XPN or as a CNN found at a given component. Each method asks IdentifierExtractor for an
 * Identifier and NameExtractor for a HumanName (passing the configuration's academic degree
 * prefixes) and creates a resource only if at least one of the two is non-null. The Practitioner
 * variants build a Practitioner directly. The generic variants take a supplier that creates any
 * Resource type and two consumers that decide where the identifier and name are stored. All
 * methods are static and share no state.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Resource;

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
        // Stays null when neither part is found, so callers must check for null before using the
        // result.
        Practitioner ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractXPNIdentifier(seg, fieldIndex, repetition);
        // The configuration must not be null, because its degree prefixes are read even when the
        // identifier lookup already succeeded.
        HumanName performerName = NameExtractor.extractXPNName(seg, fieldIndex, repetition, configuration.getAcademicDegreePrefixes());
        // For example, an identifier with a null name yields a Practitioner holding one identifier
        // and no name.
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
     * The supplier is called at most once, and only after something was extracted, so no empty
     * resource is ever created. Each consumer runs only for its non-null part.
     */
    public static <T extends Resource> T extractXPNPerformer(Segment seg, int fieldIndex, int repetition, HL7v2FhirConfiguration configuration, Supplier<T> resourceSupplier, BiConsumer<T, Identifier> idConsumer, BiConsumer<T, HumanName> nameConsumer) throws HL7Exception {
        T ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractXPNIdentifier(seg, fieldIndex,  repetition);
        HumanName performerName = NameExtractor.extractXPNName(seg, fieldIndex, repetition, configuration.getAcademicDegreePrefixes());
        if (performerIdentifier != null || performerName != null) {
            // The supplier's result is used as returned, so a null from it would fail inside the
            // consumer calls below.
            ret = resourceSupplier.get();
            if (performerIdentifier != null) {
                idConsumer.accept(ret, performerIdentifier);
            }
            if (performerName != null) {
                nameConsumer.accept(ret, performerName);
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
        // Like the XPN variant, but componentIndex is passed on to both extractors alongside
        // fieldIndex and repetition to locate the CNN value.
        Practitioner ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractSubCNNIdentifier(sourceSegment, fieldIndex, componentIndex, repetition);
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

    /**
     * A generic form of the CNN extraction with the same null rules as extractXPNPerformer: one
     * supplier call at most, and consumers only for the parts that were found.
     */
    public static <T extends Resource> T extractCNNPerformer(Segment sourceSegment, int fieldIndex, int componentIndex, int repetition, HL7v2FhirConfiguration configuration, Supplier<T> resourceSupplier, BiConsumer<T, Identifier> idConsumer, BiConsumer<T, HumanName> nameConsumer) throws HL7Exception {
        T ret = null;
        Identifier performerIdentifier = IdentifierExtractor.extractSubCNNIdentifier(sourceSegment, fieldIndex, componentIndex, repetition);
        HumanName performerName = NameExtractor.extractSubCNNName(sourceSegment, fieldIndex, componentIndex, repetition, configuration.getAcademicDegreePrefixes());
        if (performerIdentifier != null || performerName != null) {
            ret = resourceSupplier.get();
            if (performerIdentifier != null) {
                idConsumer.accept(ret, performerIdentifier);
            }
            if (performerName != null) {
                nameConsumer.accept(ret, performerName);
            }
        }
        return ret;
    }

}
