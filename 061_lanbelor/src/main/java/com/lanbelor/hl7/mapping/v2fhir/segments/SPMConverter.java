/*
 * Fills a caller-supplied FHIR R4 Specimen from an HL7 v2 SPM segment, writing identifiers, type,
 * additives, collection details and received time directly into that object. Codes, identifiers
 * and dates come from the shared datatype extractors, while the Substance, processing and
 * collection parts are built here and attached only when they hold data.
 */
package com.lanbelor.hl7.mapping.v2fhir.segments;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.mapping.v2fhir.messages.HL7v2FhirConfiguration;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.CodeExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.DateExtractor;
import com.lanbelor.hl7.mapping.v2fhir.segments.datatype.IdentifierExtractor;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.SimpleQuantity;
import org.hl7.fhir.r4.model.Specimen;
import org.hl7.fhir.r4.model.Specimen.SpecimenCollectionComponent;
import org.hl7.fhir.r4.model.Specimen.SpecimenProcessingComponent;
import org.hl7.fhir.r4.model.Substance;

public class SPMConverter {

	public static void convert(Segment seg, Specimen specimen,
			HL7v2FhirConfiguration configuration) throws HL7Exception {
		// Both arguments are checked before any write, so a null never leaves a half-filled
		// Specimen.
		if (specimen == null || seg == null)
			throw new IllegalArgumentException(
					"Specimen and SPM should not be NULL!");

		// SPM-2 Specimen ID, component 1
		specimen.addIdentifier(IdentifierExtractor
				.extractSubEIIdentifier(seg, 2, 1, 0));
		// SPM-2 Specimen ID, component 2
		specimen.addIdentifier(IdentifierExtractor
				.extractSubEIIdentifier(seg, 2, 2, 0));

		// SPM-4 Specimen Type
		specimen.setType(CodeExtractor.extractCode(seg, 4, 0));

		// SPM-6 Specimen Additives
		CodeableConcept additives = CodeExtractor.extractCodes(seg, 6);
		// An absent SPM-6 adds no processing step. A present one becomes a Substance referenced as
		// the single additive of one new processing entry.
		if (additives != null) {
			Substance additiveCode = new Substance();
			additiveCode.setCode(additives);

			SpecimenProcessingComponent processing = new SpecimenProcessingComponent();
			processing.addAdditive(new Reference(additiveCode));

			specimen.addProcessing(processing);
		}

		// SPM-7 Specimen Collection Method
		SpecimenCollectionComponent collectionComponent = new SpecimenCollectionComponent();
		collectionComponent.setMethod(CodeExtractor.extractCode(seg, 7, 0));

		// SPM-8 Specimen Source Site
		collectionComponent.setBodySite(CodeExtractor.extractCode(seg, 8, 0));
		// SPM-9 used as body site when SPM-8 is absent
		if (!collectionComponent.hasBodySite())
			collectionComponent.setBodySite(CodeExtractor.extractCode(seg, 9, 0));

		// SPM-12 Specimen Collection Amount
		if (Terser.get(seg, 12, 0, 1, 1) != null) {
			SimpleQuantity quantity = new SimpleQuantity();
			// Double.parseDouble throws NumberFormatException when component 1 is not a plain
			// number, for instance "5 mL", which aborts the conversion after the earlier fields
			// are written.
			quantity.setValue(Double.parseDouble(Terser.get(seg, 12, 0, 1, 1)));
			// The unit comes from component 2 and may be null.
			quantity.setUnit(Terser.get(seg, 12, 0, 2, 1));

			collectionComponent.setQuantity(quantity);
		}

		// SPM-17 Specimen Collection Date/Time
		Period period = new Period();
		// Start comes from component 1 of SPM-17 and end from component 2.
		period.setStartElement(DateExtractor.extractSubDateTime(seg, 17, 1, 0));
		period.setEndElement(DateExtractor.extractSubDateTime(seg, 17, 2, 0));

		// The period is attached only when at least one of its bounds was found.
		if (!period.isEmpty()) {
			collectionComponent.setCollected(period);
		}

		// The collection is attached only when a method, body site, quantity or period was set, so
		// an SPM without these leaves the Specimen's collection unset.
		if (!collectionComponent.isEmpty())
			specimen.setCollection(collectionComponent);

		// SPM-18 Specimen Received Date/Time
		specimen.setReceivedTimeElement(DateExtractor.extractDateTime(seg, 18,
				0));
	}

}
