package com.lanbelor.fhir.creator.r4.datatype;

import java.util.List;

import org.hl7.fhir.r4.model.HumanName;

/**
 * Builds FHIR R4 {@link HumanName}s.
 */
public class NameCreator {

	/**
	 * Creates a name with one given name.
	 * @see #createName(String, String[], String, String, String, String, String, List, HumanName.NameUse)
	 */
	public static HumanName createName(String family, String given, String middle, String suffix, String prefix, String degree,
			String text, List<String> academicDegreePrefixes, HumanName.NameUse use) {
		return createName(family, given != null ? new String[] { given } : null, middle, suffix, prefix, degree, text, academicDegreePrefixes, use);
	}

	/**
	 * Creates a name. The given names come first, then the middle name as a further given name. An
	 * academic degree listed in academicDegreePrefixes is written before the name (a prefix, as
	 * "Dr."), any other degree after it (a suffix, as "MD").
	 * @return the name, or null when no argument holds a value.
	 */
	public static HumanName createName(String family, String[] given, String middle, String suffix, String prefix, String degree,
			String text, List<String> academicDegreePrefixes, HumanName.NameUse use) {
		HumanName ret = new HumanName();
		ret.setFamily(family);
		if (given != null) {
			for (String name : given) {
				if (name != null && name.length() > 0)
					ret.addGiven(name);
			}
		}
		if (middle != null && middle.length() > 0)
			ret.addGiven(middle);
		if (prefix != null && prefix.length() > 0)
			ret.addPrefix(prefix);
		if (suffix != null && suffix.length() > 0)
			ret.addSuffix(suffix);
		if (degree != null && degree.length() > 0) {
			if (academicDegreePrefixes != null && academicDegreePrefixes.contains(degree))
				ret.addPrefix(degree);
			else
				ret.addSuffix(degree);
		}
		ret.setText(text);
		if (use != null)
			ret.setUse(use);
		return ret.isEmpty() ? null : ret;
	}
}
