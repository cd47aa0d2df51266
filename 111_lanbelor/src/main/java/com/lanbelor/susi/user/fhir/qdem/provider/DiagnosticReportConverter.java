/*
 * Turns a DocumentReference carrying test data into a DiagnosticReport whose single result is an
 * Observation, which may in turn point to a Device and a Specimen. Most input comes from one
 * extension found by the custom-slot URL; its nested extensions hold string or code values keyed
 * by further URLs. The rest comes from the reference's content, type, category, context, author
 * and authenticator. The subject is either given at construction or taken from the first converted
 * reference, then reused for every later conversion by the same instance.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import com.lanbelor.fhir.creator.r4.DeviceCreator;
import com.lanbelor.fhir.creator.r4.DiagnosticReportCreator;
import com.lanbelor.fhir.creator.r4.ObservationCreator;
import com.lanbelor.fhir.creator.r4.OrganizationCreator;
import com.lanbelor.fhir.creator.r4.SpecimenCreator;
import com.lanbelor.fhir.creator.r4.datatype.IdentifierCreator;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;

import java.util.Optional;

import org.hl7.fhir.r4.model.CodeType;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.Device;
import org.hl7.fhir.r4.model.DiagnosticReport;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Observation;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.Specimen;
import org.hl7.fhir.r4.model.StringType;

public class DiagnosticReportConverter {

	/**
	 * Once set it is never replaced, so one instance ties the report, observation and specimen of
	 * all its conversions to the same subject.
	 */
	private Reference	subject	= null;

	public DiagnosticReportConverter() {
	}

	public DiagnosticReportConverter(Patient patient) {
		subject = new Reference(patient);
	}

	/**
	 * Returns null for a null reference. Otherwise the observation is built first and linked as
	 * the report's only result, and the report reuses the id part of the document reference's id.
	 */
	public DiagnosticReport fromDocumentReference(DocumentReference reference, String referenceFullUrl) {
		DiagnosticReport ret = null;
		if (reference != null) {
			if (subject == null) {
				subject = reference.getSubject();
			}
			DiagnosticReportCreator creator = new DiagnosticReportCreator();
			Extension customSlots = reference.getExtensionByUrl(ExtensionUrl.CUSTOM_SLOT.url);
			Device device = extractDevice(reference, customSlots);
			Specimen specimen = extractSpecimen(reference, customSlots);
			Observation observation = extractObservation(reference, customSlots, referenceFullUrl);
			observation.setSubject(subject);
			if (device != null) {
				observation.setDevice(new Reference(device));
			}
			if (specimen != null) {
				specimen.setSubject(subject);
				observation.setSpecimen(new Reference(specimen));
			}

			setDiagnosticReportAttributes(creator, reference, customSlots);
			ret = creator.getResource();
			ret.setSubject(subject);
			ret.addResult(new Reference(observation));
			ret.setId(reference.getIdElement().getIdPart());
		}
		return ret;
	}

	private void setDiagnosticReportAttributes(DiagnosticReportCreator creator, DocumentReference reference, Extension customSlots) {
		if (creator != null && reference != null) {
			if (reference.hasContent() && reference.getContentFirstRep().getAttachment() != null && reference.getContentFirstRep().getAttachment().getCreation() != null) {
				creator.getResource().setEffective(new DateType(reference.getContentFirstRep().getAttachment().getCreation()));
			}

			if (reference.hasType()) {
				creator.setCode(reference.getType());
			}
			if (reference.hasCategory()) {
				reference.getCategory().forEach(creator::addCategory);
			}
			Coding conclusionCode = extractCode(customSlots, ExtensionUrl.RNA);
			if (conclusionCode != null) {
				// A slot value of NN becomes the SNOMED "Not detected" coding, while an unknown
				// code such as XYZ keeps the incoming coding unchanged.
				creator.addConclusionCode(CodeConverter.TEST_RESULT.getOrDefault(conclusionCode.getCode(), conclusionCode));
			}

			// status comes from the first known event code, final if none matches
			if (reference.getContext() != null && reference.getContext().hasEvent()) {
				// With events whose first codes are X and PRLMN the status becomes PRELIMINARY;
				// with only X it falls back to F and so FINAL. Without any event this block is
				// skipped and no status is set here.
				String status = reference.getContext().getEvent().stream().filter(x -> x.getCodingFirstRep().getCode() != null && CodeConverter.DOC_STATUS.containsKey(x.getCodingFirstRep().getCode()))
						.map(x -> x.getCodingFirstRep().getCode()).findAny().orElse(null);
				if (status == null) {
					status = "F";
				}
				creator.getResource().setStatus(CodeConverter.DOC_STATUS.get(status));
			}

			if (reference.getAuthenticator() != null) {
				creator.getResource().addResultsInterpreter(reference.getAuthenticator());
			}
		}
	}

	/**
	 * Never returns null for a non-null reference, which fromDocumentReference relies on when it
	 * sets the observation's subject.
	 */
	private Observation extractObservation(DocumentReference reference, Extension customSlots, String referenceFullUrl) {
		Observation ret = null;
		if (reference != null) {
			ObservationCreator creator = new ObservationCreator();
			String probability = extractValue(customSlots, ExtensionUrl.RNA_PROBABILITY);
			// A probability slot wins over a CT value, so only one of them becomes the value.
			// Probability is bounded 0 to 100, while the CT value gets no bounds. A non-numeric
			// string makes Double.parseDouble throw NumberFormatException, which aborts the whole
			// conversion.
			if (probability != null) {
				creator.setValue(Double.parseDouble(probability), "probability", 0d, 100d);
			} else {
				String ctWert = extractValue(customSlots, ExtensionUrl.CT_WERT);
				if (ctWert != null) {
					creator.setValue(Double.parseDouble(ctWert), "CT", null, null);
				}
			}
			Coding category = extractCode(customSlots, ExtensionUrl.TEST_TYPE);
			if (category != null) {
				creator.addCategory(category);
			}
			if (reference.getContext() != null && reference.getContext().hasEvent()) {
				// The observation code is the first context event, the same list the report status
				// is taken from.
				creator.setCode(reference.getContext().getEventFirstRep());
			}
			if (reference.hasAuthor()) {
				reference.getAuthor().forEach(creator.getResource()::addPerformer);
			}
			creator.setDerivedFrom(new Reference(referenceFullUrl));

			ret = creator.getResource();
		}
		return ret;
	}

	private Organization extractOrganization(DocumentReference reference) {
		Organization ret = null;
		if (reference != null) {
			OrganizationCreator creator = new OrganizationCreator();
			ret = creator.getResource();
		}
		return ret;
	}

	/**
	 * Returns a device only when custom slots exist and at least one of manufacturer or model is
	 * given; the other may stay null.
	 */
	private Device extractDevice(DocumentReference reference, Extension customSlots) {
		Device ret = null;
		if (reference != null && customSlots != null) {
			String manufacturer = extractValue(customSlots, ExtensionUrl.TEST_MANUFACTURER);
			String model = extractValue(customSlots, ExtensionUrl.TEST_MODEL);
			if (manufacturer != null || model != null) {
				DeviceCreator creator = new DeviceCreator();
				creator.setManufacturer(manufacturer);
				creator.setModel(model);

				ret = creator.getResource();
			}
		}
		return ret;
	}

	/**
	 * A specimen is created only when at least one of material, collection period or test
	 * identifier is found; otherwise null, and the observation then gets no specimen reference.
	 */
	private Specimen extractSpecimen(DocumentReference reference, Extension customSlots) {
		Specimen ret = null;
		if (reference != null) {
			Coding material = extractCode(customSlots, ExtensionUrl.MATERIAL);
			Period collectionDate = null;
			Identifier identifier = null;
			if (reference.getContext() != null) {
				if (reference.getContext().getPeriod() != null) {
					collectionDate = reference.getContext().getPeriod();
				}

				// the test id is a related identifier whose value ends with "^" and the test id url
				if (reference.getContext().hasRelated()) {
					// A related identifier ending in "^" plus the test-id URL keeps only the part
					// before it, which PatIdImpl then splits into root and extension for the
					// specimen identifier.
					Optional<String> value = reference.getContext().getRelated().stream()
							.filter(x -> x.getIdentifier() != null && x.getIdentifier().getValue() != null && x.getIdentifier().getValue().endsWith(ExtensionUrl.TEST_ID.url))
							.map(x -> x.getIdentifier().getValue().replace("^" + ExtensionUrl.TEST_ID.url, "")).findAny();

					if (value.isPresent()) {
						try {
							PatIdImpl patId = new PatIdImpl(value.get());
							identifier = IdentifierCreator.createIdentifier(patId.getRoot(), patId.getExtension());
						} catch (Exception e) {
							throw new IllegalArgumentException("Can not Parse Patient ID", e);
						}
					}
				}
			}
			if (material != null || collectionDate != null || identifier != null) {
				SpecimenCreator creator = new SpecimenCreator();
				creator.addIdentifier(identifier);
				creator.setType(material);
				creator.setCollectionPeriod(collectionDate);
				ret = creator.getResource();
			}
		}
		return ret;
	}

	/**
	 * Only string values are read; a slot holding a code or any other type yields null, as does a
	 * missing slot.
	 */
	private String extractValue(Extension customSlots, ExtensionUrl extensionUrl) {
		String ret = null;
		if (customSlots != null && extensionUrl != null) {
			Extension extension = customSlots.getExtensionByUrl(extensionUrl.url);

			if (extension != null && extension.getValue() instanceof StringType) {
				ret = ((StringType) extension.getValue()).getValue();
			}
		}
		return ret;
	}

	/**
	 * Accepts either a code value, copied into system, code and display, or a string in the caret
	 * form read by toCode; other value types give null.
	 */
	private Coding extractCode(Extension customSlots, ExtensionUrl extensionUrl) {
		Coding ret = null;
		if (customSlots != null && extensionUrl != null) {
			Extension extension = customSlots.getExtensionByUrl(extensionUrl.url);

			if (extension != null) {
				if (extension.getValue() instanceof CodeType) {
					CodeType codeType = (CodeType) extension.getValue();
					ret = new Coding(codeType.getSystem(), codeType.getCode(), codeType.getDisplay());
				} else if (extension.getValue() instanceof StringType) {
					ret = toCode(((StringType) extension.getValue()).getValue());
				}
			}
		}
		return ret;
	}

	// parses "code^display^system"
	private Coding toCode(String value) {
		// "THROATSWAB^Throat swab" gives code and display with no system, and "NN" gives only the
		// code. Split drops trailing empty parts, so "NN^" also yields one token.
		Coding ret = null;
		if (value != null) {
			ret = new Coding();
			String[] tokens = value.split("\\^");
			ret.setCode(tokens[0]);
			if (tokens.length > 1) {
				ret.setDisplay(tokens[1]);
			}
			if (tokens.length > 2) {
				ret.setSystem(tokens[2]);
			}
		}
		return ret;
	}
}
