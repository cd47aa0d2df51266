package com.lanbelor.fhir.extractor.r4.datatype;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.StringType;

import com.lanbelor.fhir.creator.r4.PatientCreator;

/**
 * Reads a FHIR R4 {@link HumanName} in the flat form of an HL7 v2 XPN. Prefixes and suffixes
 * qualified AC (EN qualifier extension) are the academic degree; the first given name is the given
 * name, the further ones the middle name. Several values of one kind are joined with a space; a
 * missing kind gives null.
 */
public class NameExtractor {

	private final HumanName name;

	public NameExtractor(HumanName name) {
		this.name = name;
	}

	private static boolean isAcademic(StringType part) {
		for (Extension extension : part.getExtensionsByUrl(PatientCreator.EXT_EN_QUALIFIER)) {
			if (extension.getValue() != null && PatientCreator.QUALIFIER_ACADEMIC.equals(extension.getValue().primitiveValue()))
				return true;
		}
		return false;
	}

	private static String join(List<StringType> parts, boolean academic) {
		List<String> values = new ArrayList<String>();
		for (StringType part : parts) {
			if (isAcademic(part) == academic && part.getValue() != null)
				values.add(part.getValue());
		}
		return values.isEmpty() ? null : String.join(" ", values);
	}

	public String extractFamilyName() {
		return name.getFamily();
	}

	public String extractGivenName() {
		return name.hasGiven() ? name.getGiven().get(0).getValue() : null;
	}

	public String extractMiddleName() {
		return name.getGiven().size() > 1 ? join(name.getGiven().subList(1, name.getGiven().size()), false) : null;
	}

	public String extractPrefix() {
		return join(name.getPrefix(), false);
	}

	public String extractSuffix() {
		return join(name.getSuffix(), false);
	}

	public String extractDegree() {
		List<StringType> parts = new ArrayList<StringType>(name.getPrefix());
		parts.addAll(name.getSuffix());
		return join(parts, true);
	}
}
